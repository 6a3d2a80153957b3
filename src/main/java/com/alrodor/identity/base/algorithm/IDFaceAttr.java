package com.alrodor.identity.base.algorithm;

/** Face attributes sent with a face state; no caller reads a member. */
public class IDFaceAttr {
}
