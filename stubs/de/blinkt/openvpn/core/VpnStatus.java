package de.blinkt.openvpn.core;

import android.content.Context;

/** Stand-in for OpenVPN for Android's status: the last state with its level, and the last message. */
public class VpnStatus {
    public enum ConnectionStatus {
        /**
         * The library has more levels, LEVEL_AUTH_FAILED among them.
         */
        LEVEL_CONNECTED, LEVEL_CONNECTING_NO_SERVER_REPLY_YET, LEVEL_WAITING_FOR_USER_INPUT, LEVEL_NOTCONNECTED
    }

    private static ConnectionStatus lastLevel = ConnectionStatus.LEVEL_NOTCONNECTED;
    private static String lastMessage = "";
    private static int lastResource;

    /**
     * Only stores here; the library also tells its registered state listeners.
     */
    public static void updateStateString(String state, String message, int resource, ConnectionStatus level) {
        lastLevel = level;
        lastMessage = message;
        lastResource = resource;
    }

    public static boolean isVPNActive() {
        return lastLevel != ConnectionStatus.LEVEL_NOTCONNECTED;
    }

    public static void logError(int resource) {
        lastMessage = "";
        lastResource = resource;
    }

    /** The last message, or the text of the last string resource given without one. */
    public static String getLastCleanLogMessage(Context context) {
        return lastMessage.isEmpty() && lastResource != 0 ? context.getString(lastResource) : lastMessage;
    }
}
