/*
 * Both settings return constants, so switching is always on with a ten-second limit, and nothing
 * at run time can change either value.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.util;

/**
 * The connection settings. No settings screen exists, so each keeps its default.
 */
public class SLFTCH_PropertiesService {
    /** Whether a server that does not connect in time may be switched for another. */
    public static boolean getAutomaticSwitching() {
        return true;
    }

    /** How long a connection may take before the server counts as not answering. */
    public static int getAutomaticSwitchingSeconds() {
        return 10;
    }
}
