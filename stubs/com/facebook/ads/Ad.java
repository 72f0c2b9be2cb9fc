package com.facebook.ads;

/** Stand-in for the ad SDK's ad. No ad service is reached here. */
public interface Ad {
}
