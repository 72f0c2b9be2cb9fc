/*
 * Shows one server's IP, place, ping, speed and session count through the server_details format
 * string, with its quality icon and its host name as the title. The server comes from the extra
 * keyed by SLFTCH_Server's canonical name, else from SLFTCH_Constant.connectedSLFTCHServer.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.R;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.model.SLFTCH_Server;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_ConnectionQuality;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_Constant;

/**
 * The details of the server in the extra SLFTCH_Server's canonical name, else of the connected
 * server.
 */
public class SLFTCH_ServerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slftch_activity_server);

        SLFTCH_Server server = (SLFTCH_Server) getIntent().getSerializableExtra(SLFTCH_Server.class.getCanonicalName());
        if (server == null) {
            server = SLFTCH_Constant.connectedSLFTCHServer;
        }
        // Speed is stored in bits per second and divided by 1048576.0 for the format, so 2000000
        // gives about 1.907; the arguments must keep the order of the server_details placeholders.
        setTitle(server.getHostName());
        ((TextView) findViewById(R.id.details)).setText(getString(R.string.server_details, server.getIp(),
                server.getCity() + ", " + server.getCountryLong(), server.getPing(),
                Integer.parseInt(server.getSpeed()) / 1048576.0, server.getNumVpnSessions()));
        ((ImageView) findViewById(R.id.quality)).setImageResource(getResources().getIdentifier(
                SLFTCH_ConnectionQuality.getConnectIcon(server.getQuality()), "drawable", getPackageName()));
    }
}
