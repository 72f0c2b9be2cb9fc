package de.blinkt.openvpn;

import java.io.Serializable;

/** Stand-in for OpenVPN for Android's profile: its name and the remote that ConfigParser reads. */
public class VpnProfile implements Serializable {
    public String mName;
    public String mServerName;
    public String mServerPort;
}
