/*
 * Builds a plain-text summary of the current connection from the static fields of SLFTCH_Constant
 * and the OpenVPN library's last log message, then picks the quality drawable by name for the
 * stored level.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.R;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_ConnectionQuality;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_Constant;

import de.blinkt.openvpn.core.VpnStatus;

/**
 * The details of the connection that SLFTCH_MyHome saved in SLFTCH_Constant, and the VPN's last
 * message.
 */
public class SLFTCH_DetailsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The text lists host name, IP, city, ping, speed and sessions one per line, then a blank
        // line and the log message; every value is read once, at creation.
        setContentView(R.layout.slftch_activity_server);

        ((TextView) findViewById(R.id.details)).setText(SLFTCH_Constant.textHostName + "\n" + SLFTCH_Constant.serverIP
                + "\n" + SLFTCH_Constant.serverCity + "\nPing" + SLFTCH_Constant.serverPing
                + "\nSpeed" + SLFTCH_Constant.serverSpeed + "\nSessions: " + SLFTCH_Constant.serverSessions
                + "\n\n" + VpnStatus.getLastCleanLogMessage(this));
        ((ImageView) findViewById(R.id.quality)).setImageResource(getResources().getIdentifier(
                SLFTCH_ConnectionQuality.getConnectIcon(SLFTCH_Constant.quality), "drawable", getPackageName()));
    }
}
