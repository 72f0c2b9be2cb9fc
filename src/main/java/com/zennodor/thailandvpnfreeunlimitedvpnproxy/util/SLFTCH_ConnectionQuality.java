/*
 * Turns a server's speed, ping and session count into a level from 0 to 2, and maps a level to the
 * name of its drawable.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.util;

/**
 * Quality levels of a server: 0 bad, 1 good, 2 excellent, each with its icon.
 */
public class SLFTCH_ConnectionQuality {
    private static final String[] ICONS = {"ic_quality_bad", "ic_quality_good", "ic_quality_excellent"};

    /**
     * Works out the level from the list's numbers: speed in bits per second, ping in ms. A server
     * with more than 100 sessions drops one level. Throws NumberFormatException for a value that
     * is not a number.
     */
    public static int getConnectionQuality(String speed, String sessions, String ping) {
        int mbps = Integer.parseInt(speed) / 1048576;
        int pingMs = Integer.parseInt(ping);
        // Speed 2000000 gives 1 Mbps by integer division, below 2, so the level is 0; speed
        // 12582912 with ping 40 gives 12 Mbps and level 2.
        int level = mbps >= 10 && pingMs <= 50 ? 2 : mbps >= 2 && pingMs <= 150 ? 1 : 0;
        return Integer.parseInt(sessions) > 100 ? Math.max(level - 1, 0) : level;
    }

    /** The name of the level's drawable. */
    public static String getConnectIcon(int level) {
        // A level outside 0 to 2 throws ArrayIndexOutOfBoundsException.
        return ICONS[level];
    }
}
