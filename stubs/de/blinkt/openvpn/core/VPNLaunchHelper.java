package de.blinkt.openvpn.core;

import android.content.Context;
import android.content.Intent;

import de.blinkt.openvpn.VpnProfile;

/** Stand-in for OpenVPN for Android's launcher: it starts OpenVPNService for a profile. */
public class VPNLaunchHelper {
    public static void startOpenVpn(VpnProfile profile, Context context) {
        context.startService(new Intent(context, OpenVPNService.class).putExtra(OpenVPNService.EXTRA_PROFILE, profile.mName));
    }
}
