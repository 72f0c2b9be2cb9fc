/*
 * Lists the servers passed as a serialized List in the "arraylist" extra, titled with the display
 * name of the code in EXTRA_COUNTRY. Each server becomes a map holding formatted text and a
 * drawable id, and SimpleAdapter binds those two keys to the details and quality views of each
 * row's layout. A tap starts SLFTCH_ServerActivity with the tapped server and both connection
 * flags set to true.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.R;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.model.SLFTCH_Server;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_ConnectionQuality;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_CountriesNames;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The servers of one country, from the "arraylist" extra. Choosing one opens the server screen
 * with it, as SLFTCH_MyHome.newConnecting does.
 */
public class SLFTCH_ServersListActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pfpe_popupdialog);
        // getCountries builds a new map on every call, and a code that Locale does not know finds
        // no entry, so the title is then null.
        setTitle(SLFTCH_CountriesNames.getCountries().get(getIntent().getStringExtra(SLFTCH_MyHome.EXTRA_COUNTRY)));

        final List<SLFTCH_Server> servers = (List<SLFTCH_Server>) getIntent().getSerializableExtra("arraylist");
        List<Map<String, Object>> rows = new ArrayList<>();
        for (SLFTCH_Server server : servers) {
            Map<String, Object> row = new HashMap<>();
            // Rows reuse server_details but put the host name where the server screen puts the IP,
            // and put the city, or the IP while no lookup has set a city, where it puts city and
            // country.
            row.put("text", getString(R.string.server_details, server.getHostName(),
                    server.getCity() != null ? server.getCity() : server.getIp(), server.getPing(),
                    Integer.parseInt(server.getSpeed()) / 1048576.0, server.getNumVpnSessions()));
            row.put("icon", getResources().getIdentifier(SLFTCH_ConnectionQuality.getConnectIcon(server.getQuality()), "drawable", getPackageName()));
            rows.add(row);
        }

        ListView list = findViewById(R.id.listView1);
        list.setAdapter(new SimpleAdapter(this, rows, R.layout.slftch_activity_server,
                new String[]{"text", "icon"}, new int[]{R.id.details, R.id.quality}));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(SLFTCH_ServersListActivity.this, SLFTCH_ServerActivity.class);
                // The position indexes servers directly because rows was filled from that list in
                // the same order, one row per server.
                intent.putExtra(SLFTCH_Server.class.getCanonicalName(), servers.get(position));
                intent.putExtra("fastConnection", true);
                intent.putExtra("autoConnection", true);
                startActivity(intent);
            }
        });
    }
}
