/*
 * Fetches the server list as text over HTTP with AndroidNetworking and hands it to
 * SLFTCH_DBHelper.replaceServers. When at least one server is stored, it opens SLFTCH_MyHome and
 * finishes. A reply that stores no server goes down the same error path as a failed request.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.StringRequestListener;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.R;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.database.SLFTCH_DBHelper;

/**
 * The launcher. It downloads the server list, stores it in place of the old one and opens the
 * home screen. When the download fails or holds no server, a toast says so and it stays.
 */
public class SLFTCH_LoaderActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.slftch_activity_server);
        ((TextView) findViewById(R.id.details)).setText(R.string.loading);

        AndroidNetworking.get(getString(R.string.url_server_list))
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsString(new StringRequestListener() {
                    @Override
                    public void onResponse(String response) {
                        // A zero count means no line of the reply was usable, but replaceServers
                        // has already committed its delete, so the stored list is now empty;
                        // onError never reads its argument, so null is accepted.
                        if (new SLFTCH_DBHelper(SLFTCH_LoaderActivity.this).replaceServers(response) == 0) {
                            onError(null);
                            return;
                        }
                        // Finishing keeps the loader out of the back stack, so Back from the home
                        // screen does not return here.
                        startActivity(new Intent(SLFTCH_LoaderActivity.this, SLFTCH_MyHome.class));
                        finish();
                    }

                    @Override
                    public void onError(ANError anError) {
                        Toast.makeText(SLFTCH_LoaderActivity.this, R.string.server_list_error, Toast.LENGTH_LONG).show();
                    }
                });
    }
}
