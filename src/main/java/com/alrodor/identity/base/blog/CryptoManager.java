package com.alrodor.identity.base.blog;

/** Handle for the face blob's encryption; the presenter only holds one. */
public class CryptoManager {
}
