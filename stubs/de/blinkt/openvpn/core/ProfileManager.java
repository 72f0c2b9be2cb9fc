package de.blinkt.openvpn.core;

import android.content.Context;

import de.blinkt.openvpn.VpnProfile;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for OpenVPN for Android's profile store: the added profiles, by name. */
public class ProfileManager {
    private static ProfileManager instance;
    private final Map<String, VpnProfile> profiles = new HashMap<>();

    public static ProfileManager getInstance(Context context) {
        if (instance == null) {
            instance = new ProfileManager();
        }
        return instance;
    }

    public void addProfile(VpnProfile profile) {
        // Keyed by name, so same names overwrite; the library keys profiles by UUID.
        profiles.put(profile.mName, profile);
    }

    VpnProfile getProfileByName(String name) {
        return profiles.get(name);
    }

    /** Nothing here restarts the last profile on boot, so there is no mark to clear. */
    public static void setConntectedVpnProfileDisconnected(Context context) {
    }
}
