package com.facebook.ads;

/** Stand-in for the ad SDK's error: here, always that no ad is available. */
public class AdError {
}
