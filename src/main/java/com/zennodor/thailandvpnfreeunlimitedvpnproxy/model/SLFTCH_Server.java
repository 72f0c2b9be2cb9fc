/*
 * Holds one server as read from SLFTCH_DBHelper's table, with every value kept as text except the
 * quality level. Only city changes after construction, when setIpInfo stores a lookup's answer.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.model;

import java.io.Serializable;

/**
 * One VPN server of the downloaded list, as SLFTCH_DBHelper stores it. Serializable, so it travels
 * in intent extras, alone or in an ArrayList.
 */
public class SLFTCH_Server implements Serializable {
    /**
     * Ping, speed and session count stay the list's text, and the screens parse speed with
     * Integer.parseInt only when they show it.
     */
    private final String hostName, ip, ping, speed, countryLong, countryShort, numVpnSessions, configData;
    private final int quality;
    private String city;

    public SLFTCH_Server(String hostName, String ip, String ping, String speed, String countryLong, String countryShort,
                         String numVpnSessions, String configData, int quality, String city) {
        this.hostName = hostName;
        this.ip = ip;
        this.ping = ping;
        this.speed = speed;
        this.countryLong = countryLong;
        this.countryShort = countryShort;
        this.numVpnSessions = numVpnSessions;
        this.configData = configData;
        this.quality = quality;
        // city may be null, and SLFTCH_ServersListActivity shows the IP in its place until a
        // lookup fills it.
        this.city = city;
    }

    public String getHostName() {
        return hostName;
    }

    public String getIp() {
        return ip;
    }

    public String getPing() {
        return ping;
    }

    /** Bits per second, as the list gives it. */
    public String getSpeed() {
        return speed;
    }

    public String getCountryLong() {
        return countryLong;
    }

    public String getCountryShort() {
        return countryShort;
    }

    public String getNumVpnSessions() {
        return numVpnSessions;
    }

    /** The OpenVPN config, Base64 encoded. */
    public String getConfigData() {
        return configData;
    }

    /** A level of SLFTCH_ConnectionQuality. */
    public int getQuality() {
        return quality;
    }

    /** Null until the IP lookup has found it. */
    public String getCity() {
        return city;
    }

    /**
     * Changes only this object, while setIpInfo updates the table row separately.
     */
    public void setCity(String city) {
        this.city = city;
    }
}
