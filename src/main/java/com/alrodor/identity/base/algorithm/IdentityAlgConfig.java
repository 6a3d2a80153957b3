/*
 * Mutable public settings with defaults. The far band runs from 0.2 to 0.4 and the near band from
 * 0.5 to 0.8, which leaves a gap between the two bands.
 */
package com.alrodor.identity.base.algorithm;

/**
 * Settings of the identity face service.
 */
public class IdentityAlgConfig {
    public boolean isOpenQualityCheck = false;
    public String livenessCombinations = "";
    public int detectImageFormat = 0;
    public float maxFarThreshold = 0.4f;
    public float minFarThreshold = 0.2f;
    public float maxNearThreshold = 0.8f;
    public float minNearThreshold = 0.5f;
}
