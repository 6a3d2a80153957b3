/*
 * Plain bean of four float bounds: a minimum and a maximum for the far step and for the near step.
 */
package com.alrodor.identity.platform.config;

/** Far/near thresholds for the identity face service. */
public class IdentityFarNearConfig {
    public float maxFarThreshold;
    public float minFarThreshold;
    public float maxNearThreshold;
    public float minNearThreshold;
}
