/*
 * Public static fields that keep the connection state for the whole process, so any screen can
 * read them without intent extras.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.util;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.model.SLFTCH_Server;

/**
 * Connection state shared by the screens. SLFTCH_MyHome saves the connected server's details here
 * when the VPN connects, and restores them when it is recreated.
 */
public class SLFTCH_Constant {
    /**
     * SLFTCH_ServerActivity also falls back to this server when its intent has no server extra.
     */
    public static SLFTCH_Server connectedSLFTCHServer;
    public static boolean isConnected;
    public static String serverIP, serverCity, serverSessions, textHostName, serverPing, serverSpeed;
    public static int quality;
}
