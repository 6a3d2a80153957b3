package com.alrodor.identity.platform.config;

/** Far/near thresholds: face sizes relative to the frame. */
public class IdentityFarNearConfig {
    public float maxFarThreshold = 0.4f;
    public float minFarThreshold = 0.2f;
    public float maxNearThreshold = 0.8f;
    public float minNearThreshold = 0.5f;
}
