/*
 * Main VPN screen. It reads the servers of one configured country from the local database, picks
 * one at random, shows its details and connects to it through the OpenVPN core library, starting
 * as soon as the screen opens when no connection is recorded. Connection state is shared through
 * static fields in SLFTCH_Constant, so other screens and later instances can find the connected
 * server and its cached display strings. A connect runs prepareVpn, loadVpnProfile and startVpn,
 * then the permission result (request 70) in onActivityResult, which launches OpenVPN. Status
 * broadcasts then drive changeServerStatus, while WaitConnectionAsync times out a connection that
 * never reaches the connected level.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.net.VpnService;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.common.Priority;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONArrayRequestListener;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.R;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.database.SLFTCH_DBHelper;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.model.SLFTCH_Server;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_ConnectionQuality;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_Constant;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_CountriesNames;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_PropertiesService;

import de.blinkt.openvpn.VpnProfile;
import de.blinkt.openvpn.core.ConfigParser;
import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.ProfileManager;
import de.blinkt.openvpn.core.VPNLaunchHelper;
import de.blinkt.openvpn.core.VpnStatus;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SLFTCH_MyHome extends Activity {
    Button btnStatus;
    /**
     * Static so the inner timeout task and the IP lookup callback share it; onCreate assigns it
     * twice, and the second instance replaces the first.
     */
    static SLFTCH_DBHelper SLFTCHDbHelper;
    /**
     * Servers of the matched country, filled only when a country matches in onCreate; no other
     * code in this class reads it.
     */
    public static List<SLFTCH_Server> SLFTCHServerList;
    /**
     * A separate query result for the same country, used for the random pick, the batch IP lookup
     * and the list screen. It starts empty rather than null, so a country with no match leaves an
     * empty list.
     */
    List<SLFTCH_Server> SLFTCHServerList2 = new ArrayList<>();
    ImageView btnConnect;
    ImageView btnSelectServer;
    TextView serverCity, serverSessions, serverPing, serverStatus, serverSpeed, serverIP;
    ImageView btnRefresh, popUpMenu;
    TextView lastLog;
    RelativeLayout layProgress;
    ImageView imgConnect;
    /**
     * Server picked at random; initView copies it into currentSLFTCHServer, which all later
     * connect steps read.
     */
    SLFTCH_Server randomserver;


    Map<String, String> localeCountries;
    TextView textHostName;
    ImageView btnDetails;

    private VpnProfile vpnProfile;


    private ProgressBar connectingProgress;

    /**
     * True only after a LEVEL_CONNECTED status; the timeout task and the alert's negative button
     * use it to decide whether the connection failed.
     */
    private boolean statusConnection = false;
    Context mContext;

    /**
     * Both flags are set to true by initView; while fastConnection is true, the timeout stops the
     * VPN instead of reaching the alert branch.
     */
    private boolean autoConnection;
    private boolean fastConnection;

    String speed, ping;

    /**
     * Server shown on screen and used by checkStatus, loadVpnProfile and changeServerStatus; it
     * stays null if initView finds no server.
     */
    private SLFTCH_Server currentSLFTCHServer = null;

    /**
     * Set in onPause; while true, the timeout will not open the try-another-server dialog.
     */
    private boolean inBackground;

    /**
     * Result of getUniqueCountries; sel_pos indexes it to choose the country whose servers are
     * loaded.
     */
    private List<SLFTCH_Server> countryList;

    int sel_pos = 0;

    /**
     * Filled by the service binding; stopVpn can reach the OpenVPN management interface only while
     * it is non-null.
     */
    private static OpenVPNService mVPNService;
    /**
     * Action the status receiver listens for; its intents carry the "status" and "detailstatus"
     * extras read by receiveStatus.
     */
    public static final String BROADCAST_ACTION = "de.blinkt.openvpn.VPN_STATUS";
    public static final String EXTRA_COUNTRY = "country";
    private BroadcastReceiver br;
    /**
     * Static, so each prepareVpn replaces the tracked task and prepareStopVPN and onDestroy can
     * cancel the latest one.
     */
    public static WaitConnectionAsync waitConnection;
    /**
     * Set in startVpn and onResume, each time followed by an options-menu refresh.
     */
    boolean hideCurrentConnection = false;
    /**
     * Bound in onResume and unbound in onPause; the binder's service is kept in mVPNService for
     * stopVpn.
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mVPNService = ((OpenVPNService.LocalBinder) service).getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            mVPNService = null;
        }
    };

    /**
     * Popup menu labels; each index matches a case in openPopupMenu's click switch, so their order
     * must stay in step.
     */
    String[] arr = {"Share App", "More Apps", "Privacy Policy",};

    private InterstitialAd interstitialAd;

    /**
     * Creates and starts loading a new interstitial each call. Its listener ignores every event,
     * the connect button shows it, and onPause destroys it.
     */
    public void loadInterstitial() {

        interstitialAd = new InterstitialAd(getApplicationContext(),
                getResources().getString(R.string.intertial));
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
            }

            @Override
            public void onError(Ad ad, AdError adError) {

            }

            @Override
            public void onAdLoaded(Ad ad) {

            }

            @Override
            public void onAdClicked(Ad ad) {

            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        });

        interstitialAd.loadAd();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        loadInterstitial();
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, or Android throws at runtime.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        setContentView(R.layout.slftch_activity_myhoe);

        // Shortly after start, jump to the server list of the selected country
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // countryList is assigned later in onCreate; posting with a delay makes this run
                // after onCreate returns, when the list exists. onSelectCountry opens the list
                // screen and finishes this one.
                onSelectCountry(countryList.get(sel_pos));
            }
        }, 100);

        popUpMenu = findViewById(R.id.popUpMenu);

        mContext = this;
        // mContext and this refer to the same activity, so the helper created again further down
        // works on the same database context.
        SLFTCHDbHelper = new SLFTCH_DBHelper(this);

        btnConnect = findViewById(R.id.iv_connect);
        btnSelectServer = findViewById(R.id.iv_select);
        btnStatus = findViewById(R.id.iv_status);
        btnRefresh = findViewById(R.id.iv_refresh);
        serverCity = findViewById(R.id.serverCity);
        serverSessions = findViewById(R.id.serverSessions);
        serverPing = findViewById(R.id.serverPing);
        serverStatus = findViewById(R.id.serverStatus);
        serverSpeed = findViewById(R.id.serverSpeed);
        serverIP = findViewById(R.id.serverIP);
        imgConnect = findViewById(R.id.imgConnect);
        textHostName = findViewById(R.id.textHostName);
        // lastLog and serverStatus are bound to the same view id, so both names write to one
        // TextView.
        lastLog = findViewById(R.id.serverStatus);
        layProgress = findViewById(R.id.layProgress);
        btnDetails = findViewById(R.id.btnDetails);

        popUpMenu.setOnClickListener(new View.OnClickListener() {//Open Popup Menu click
            @Override
            public void onClick(View v) {
                openPopupMenu(getApplicationContext(), popUpMenu);
            }
        });

        connectingProgress = findViewById(R.id.serverConnectingProgress);

        countryList = SLFTCHDbHelper.getUniqueCountries();
        localeCountries = SLFTCH_CountriesNames.getCountries();

        // Picks the country whose long name matches the app's country_name string and loads its
        // servers. If nothing matches, sel_pos stays 0 and the list stays empty. The batch IP lookup
        // runs asynchronously and does not hold up the rest of onCreate.
        for (int i = 0; i < countryList.size(); i++) {
            // Exact, case-sensitive comparison of the stored long name with the string resource.
            if (countryList.get(i).getCountryLong().equals(getString(R.string.country_name))) {
                sel_pos = i;
                SLFTCHServerList = SLFTCHDbHelper.getServersByCountryCode(countryList.get(i).getCountryShort());
                // Queried a second time instead of copied, so the two fields hold separate lists.
                SLFTCHServerList2 = SLFTCHDbHelper.getServersByCountryCode(countryList.get(i).getCountryShort());
                getIpInfo(SLFTCHServerList2);
                break;
            }
        }


        // Uniform index over the whole list: with 5 servers, getRandomNumber(0, 4) yields 0 to 4.
        // An empty list picks none, and initView handles the missing server.
        if (!SLFTCHServerList2.isEmpty()) {
            randomserver = SLFTCHServerList2.get(getRandomNumber(0, SLFTCHServerList2.size() - 1));
        }

        SLFTCHDbHelper = new SLFTCH_DBHelper(mContext);
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context c, Intent intent) {
                receiveStatus(c, intent);
            }
        };

        // Registered here and unregistered in onDestroy, so broadcasts reach this screen for its
        // whole life, including while paused.
        registerReceiver(br, new IntentFilter(BROADCAST_ACTION));

        if (SLFTCH_Constant.connectedSLFTCHServer == null) {
            lastLog.setText(R.string.server_not_connected);
        }

        Intent myIntent = getIntent();
        // initView may call onBackPressed and return with currentSLFTCHServer still null; the
        // check below covers that case.
        initView(myIntent);

        // With no connection recorded, opening the screen starts connecting to its server straight
        // away.
        if (SLFTCH_Constant.connectedSLFTCHServer == null && currentSLFTCHServer != null) {
            prepareVpn();
        }

        btnConnect.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The toggle stops the VPN if it is marked connected, or if checkStatus finds this
                // host's tunnel active. Example: during connecting, connectedSLFTCHServer is
                // already set by onActivityResult and the VPN is active, so a second tap stops it.
                // Otherwise it starts a new connection.
                if (SLFTCH_Constant.isConnected == true) {
                    stopVpn();

                } else {
                    if (checkStatus()) {
                        stopVpn();
                    } else {
                        prepareVpn();
                    }
                }

                {
                    try {
                        // The ad is shown only while the screen is not paused, and any exception
                        // from showing it is ignored.
                        if (isPause == false) {
                            interstitialAd.show();

                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        btnSelectServer.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onSelectCountry(countryList.get(sel_pos));
            }
        });

        btnRefresh.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Refresh goes back through the loader activity and closes this screen, so a new
                // instance is built afterwards.
                startActivity(new Intent(mContext, SLFTCH_LoaderActivity.class));
                finish();
            }
        });

        btnStatus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both detail buttons need a recorded connection; otherwise they only show a
                // toast.
                if (SLFTCH_Constant.connectedSLFTCHServer != null) {
                    startActivity(new Intent(mContext, SLFTCH_ServerActivity.class));
                } else {
                    Toast.makeText(mContext, "VPN not activated", Toast.LENGTH_SHORT).show();
                }
            }
        });

        btnDetails.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (SLFTCH_Constant.connectedSLFTCHServer != null) {
                    startActivity(new Intent(mContext, SLFTCH_DetailsActivity.class));
                } else {
                    Toast.makeText(getApplicationContext(), "Server Not Connected", Toast.LENGTH_LONG)
                            .show();

                }

            }
        });


        // Runs last, after every button it resizes has been found.
        setLayout();
    }

    /**
     * Set in onPause and cleared at each exit of onResume; the connect button uses it to gate the
     * ad.
     */
    private boolean isPause = false;

    @Override
    protected void onPause() {
        super.onPause();
        this.inBackground = true;
        // Pairs with the bindService call in onResume.
        unbindService(mConnection);
        isPause = true;

        if (interstitialAd != null) {
            interstitialAd.destroy();

        }

    }

    /**
     * Single-server form of the batch lookup: it wraps the server in a one-element list.
     */
    protected void getIpInfo(SLFTCH_Server server) {
        List<SLFTCH_Server> SLFTCHServers = new ArrayList<>();
        SLFTCHServers.add(server);
        getIpInfo(SLFTCHServers);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(br);
        // Without the receiver this screen never sees the connection, so its timeout must not run.
        if (waitConnection != null) waitConnection.cancel(true);

    }

    /**
     * Passes the server and both flags to the server screen and closes this one; a null server
     * does nothing.
     */
    public void newConnecting(SLFTCH_Server server, boolean fastConnection, boolean autoConnection) {

        if (server != null) {
            Intent intent = new Intent(this, SLFTCH_ServerActivity.class);
            intent.putExtra(SLFTCH_Server.class.getCanonicalName(), server);
            intent.putExtra("fastConnection", fastConnection);
            intent.putExtra("autoConnection", autoConnection);
            startActivity(intent);
            finish();
        }
    }

    // Waits for the automatic switching timeout, then handles a connection that never came up
    public class WaitConnectionAsync extends AsyncTask<Void, Void, Void> {
        /**
         * Private, so only this activity creates timeout tasks.
         */
        private WaitConnectionAsync() {
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Sleeps on the background thread. cancel(true) interrupts the sleep, while
                // cancel(false) lets it finish; either way AsyncTask skips onPostExecute for a
                // cancelled task.
                TimeUnit.SECONDS.sleep(SLFTCH_PropertiesService.getAutomaticSwitchingSeconds());
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the UI thread after the wait. If no connected status arrived, the server is
            // marked inactive in the database, and then the VPN is stopped or the user is offered
            // another server.
            if (!statusConnection) {
                if (currentSLFTCHServer != null) {
                    SLFTCHDbHelper.setInactive(currentSLFTCHServer.getIp());
                }
                if (fastConnection) {
                    stopVpn();
                } else if (SLFTCH_PropertiesService.getAutomaticSwitching() && !SLFTCH_MyHome.this.inBackground) {
                    showAlert();
                }
            }
        }
    }

    /**
     * Both bounds are inclusive: min 2, max 3 gives nextInt(2) + 2, so 2 or 3. If max < min, the
     * bound passed to nextInt is zero or less, and Random throws IllegalArgumentException; an
     * empty list (0, -1) does this.
     */
    public static int getRandomNumber(int min, int max) {
        return (new Random()).nextInt((max - min) + 1) + min;
    }

    /**
     * Copies the server list into an ArrayList for the intent extra, passes the short code of the
     * given server's country, and finishes this screen.
     */
    private void onSelectCountry(SLFTCH_Server server) {
        Intent intent = new Intent(getApplicationContext(),
                SLFTCH_ServersListActivity.class);
        ArrayList<SLFTCH_Server> list = new ArrayList<SLFTCH_Server>();
        list.addAll(SLFTCHServerList2);
        intent.putExtra("arraylist", list);
        intent.putExtra(EXTRA_COUNTRY, server.getCountryShort());
        startActivity(intent);

        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invalidateOptionsMenu();

        // A server without a city has not had its IP lookup yet, so the lookup is requested again.
        if (currentSLFTCHServer != null && currentSLFTCHServer.getCity() == null) {
            getIpInfo(currentSLFTCHServer);
        }

        if (SLFTCH_Constant.connectedSLFTCHServer != null) {
            if (currentSLFTCHServer.getIp().equals(SLFTCH_Constant.connectedSLFTCHServer.getIp())) {
                this.hideCurrentConnection = true;
                invalidateOptionsMenu();
            }
        }
        Intent intent = new Intent(this, OpenVPNService.class);
        intent.setAction("de.blinkt.openvpn.START_SERVICE");
        // BIND_AUTO_CREATE starts the OpenVPN service if it is not running, so the binding always
        // gets a service.
        bindService(intent, mConnection, Context.BIND_AUTO_CREATE);

        // If this host's tunnel seems active, the code waits one second on the UI thread and
        // checks again. If it has dropped by then, the recorded connection is cleared. Both paths
        // return early and skip the display refresh below.
        if (checkStatus()) {
            try {
                TimeUnit.SECONDS.sleep(1);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            if (!checkStatus()) {
                SLFTCH_Constant.connectedSLFTCHServer = null;
                btnConnect.setImageResource(R.drawable.home_connect);
                lastLog.setText(R.string.server_not_connected);
            }
            isPause = false;
            return;
        } else {
            // No active tunnel for this host: the button state follows only whether any connection
            // is recorded.
            if (SLFTCH_Constant.connectedSLFTCHServer != null) {
                btnStatus.setSelected(true);
                btnConnect.setSelected(true);
                btnConnect.setImageResource(R.drawable.home_disconnect);
            } else {
                btnStatus.setSelected(false);
                btnConnect.setSelected(false);
                btnConnect.setImageResource(R.drawable.home_connect);
            }
        }
        // Restores the display from the values changeServerStatus cached, so the connected
        // server's details reappear even when this instance picked a different server.
        if (SLFTCH_Constant.connectedSLFTCHServer != null) {
            serverCity.setText(SLFTCH_Constant.serverCity + "");
            serverIP.setText(SLFTCH_Constant.serverIP + "");
            textHostName.setText(SLFTCH_Constant.textHostName + "");
            serverSpeed.setText(SLFTCH_Constant.serverSpeed + "");
            serverSessions.setText((SLFTCH_Constant.serverSessions) + "");
            serverPing.setText((SLFTCH_Constant.serverPing) + "");
            imgConnect.setImageResource(getResources().getIdentifier(SLFTCH_ConnectionQuality.getConnectIcon(SLFTCH_Constant.quality), "drawable", getPackageName()));
        }

        isPause = false;

    }

    /**
     * Builds one {query, lang} JSON object per server and posts the whole array in a single
     * request. An entry that fails to build is skipped. The DB helper matches the response against
     * the same list, ipInfoResult runs only when it reports success, and network errors are
     * ignored.
     */
    protected void getIpInfo(List<SLFTCH_Server> SLFTCHServerList) {
        JSONArray ipList = new JSONArray();
        for (SLFTCH_Server s : SLFTCHServerList) {
            JSONObject ip = new JSONObject();
            try {
                ip.put("query", s.getIp());
                ip.put("lang", Locale.getDefault().getLanguage());
                ipList.put(ip);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        AndroidNetworking.post(getString(R.string.url_check_ip_batch))
                .addJSONArrayBody(ipList)
                .setTag("getIpInfo")
                .setPriority(Priority.MEDIUM)
                .build()
                .getAsJSONArray(new JSONArrayRequestListener() {
                    @Override
                    public void onResponse(JSONArray response) {
                        if (SLFTCHDbHelper.setIpInfo(response, SLFTCHServerList)) {
                            ipInfoResult();
                        }
                    }

                    @Override
                    public void onError(ANError anError) {

                    }
                });
    }

    /**
     * Empty hook called after a successful IP lookup; being protected, it can be overridden.
     */
    protected void ipInfoResult() {

    }

    void setLayout() {

        // Sizes scale from a 1080x1920 design by integer division. On a 720x1280 screen: width
        // 720*656/1080 = 437 and height 1280*94/1920 = 62, both truncated. The 60 px top margin is
        // not scaled.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 656) / 1080, (getResources().getDisplayMetrics().heightPixels * 94) / 1920);
        params.topMargin = 60;
        btnSelectServer.setLayoutParams(params);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 504) / 1080, (getResources().getDisplayMetrics().heightPixels * 94) / 1920);
        params1.topMargin = 60;
        btnDetails.setLayoutParams(params1);

        // The connect button is 492 by 492 design units, but width and height scale on separate
        // axes, so it is square only on a 9:16 screen.
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 492) / 1080, (getResources().getDisplayMetrics().heightPixels * 492) / 1920);
        params2.topMargin = 60;
        btnConnect.setLayoutParams(params2);

        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams((getResources().getDisplayMetrics().widthPixels * 300) / 1080, (getResources().getDisplayMetrics().heightPixels * 100) / 1920);
        // No margin here, unlike the three buttons above.
        btnRefresh.setLayoutParams(params3);
    }

    /**
     * The UI follows a broadcast only when checkStatus is true. The "status" extra must be a
     * ConnectionStatus constant name, or valueOf throws.
     */
    private void receiveStatus(Context context, Intent intent) {
        if (checkStatus()) {
            changeServerStatus(VpnStatus.ConnectionStatus.valueOf(intent.getStringExtra("status")));
            lastLog.setText(VpnStatus.getLastCleanLogMessage(getApplicationContext()));
        }
        // NOPROCESS means the VPN process is gone; after a one-second wait on the UI thread, an
        // inactive VPN resets the screen to not connected.
        if (intent.getStringExtra("detailstatus").equals("NOPROCESS")) {
            try {
                TimeUnit.SECONDS.sleep(1);
                if (!VpnStatus.isVPNActive()) {
                    prepareStopVPN();
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * LEVEL_CONNECTED caches the display strings in SLFTCH_Constant for onResume,
     * LEVEL_NOTCONNECTED shows placeholders, and any other level shows the progress views as still
     * connecting.
     */
    private void changeServerStatus(VpnStatus.ConnectionStatus status) {
        switch (status) {
            case LEVEL_CONNECTED:
                statusConnection = true;
                connectingProgress.setVisibility(View.GONE);
                layProgress.setVisibility(View.GONE);


                ping = ": " + currentSLFTCHServer.getPing() + " " + getString(R.string.ms);
                // The speed string is parsed as an integer, divided by 1048576 and rounded up to
                // three decimals: "15000000" gives 14.30511... and then 14.306. A value that is
                // not an integer throws NumberFormatException.
                speed = ": " + String.valueOf(new BigDecimal(Integer.parseInt(currentSLFTCHServer.getSpeed()) / 1048576.0).
                        setScale(3, RoundingMode.UP).
                        doubleValue()) + " " + getString(R.string.mbps);

                SLFTCH_Constant.serverIP = currentSLFTCHServer.getIp();
                SLFTCH_Constant.serverCity = currentSLFTCHServer.getCity();
                SLFTCH_Constant.serverSessions = currentSLFTCHServer.getNumVpnSessions();
                SLFTCH_Constant.textHostName = currentSLFTCHServer.getHostName();
                SLFTCH_Constant.serverPing = ping;
                SLFTCH_Constant.serverSpeed = speed;
                SLFTCH_Constant.quality = currentSLFTCHServer.getQuality();


                btnConnect.setImageResource(R.drawable.home_disconnect);
                serverCity.setText(SLFTCH_Constant.serverCity + "");
                serverIP.setText(SLFTCH_Constant.serverIP + "");
                textHostName.setText(SLFTCH_Constant.textHostName + "");

                serverSpeed.setText(SLFTCH_Constant.serverSpeed + "");
                serverSessions.setText((SLFTCH_Constant.serverSessions) + "");
                serverPing.setText((SLFTCH_Constant.serverPing) + "");
                lastLog.setText("Connected");
                imgConnect.setImageResource(getResources().getIdentifier(SLFTCH_ConnectionQuality.getConnectIcon(SLFTCH_Constant.quality), "drawable", getPackageName()));
                SLFTCH_Constant.isConnected = true;
                break;


            // Unlike prepareStopVPN, this branch leaves connectedSLFTCHServer and statusConnection
            // unchanged.
            case LEVEL_NOTCONNECTED:
                serverCity.setText("NOT CONNECTED");
                textHostName.setText("null");
                serverIP.setText("null");
                serverSpeed.setText("null");
                serverSessions.setText("null");
                serverPing.setText("null");
                lastLog.setText("null");
                SLFTCH_Constant.isConnected = false;
                btnConnect.setImageResource(R.drawable.home_connect);
                break;

            default:
                btnConnect.setImageResource(R.drawable.home_disconnect);
                statusConnection = false;
                connectingProgress.setVisibility(View.VISIBLE);
                layProgress.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Resets the UI and the shared connection state. cancel(false) lets the sleep run out, but
     * AsyncTask then skips onPostExecute, so the timeout takes no action.
     */
    private void prepareStopVPN() {

        statusConnection = false;
        if (SLFTCH_MyHome.waitConnection != null)
            SLFTCH_MyHome.waitConnection.cancel(false);
        connectingProgress.setVisibility(View.GONE);
        layProgress.setVisibility(View.GONE);

        lastLog.setText(R.string.server_not_connected);
        serverCity.setText("NOT CONNECTED");
        textHostName.setText("null");
        serverIP.setText("null");
        serverSpeed.setText("null");
        serverSessions.setText("null");
        serverPing.setText("null");
        btnConnect.setImageResource(R.drawable.home_connect);
        SLFTCH_Constant.isConnected = false;
        SLFTCH_Constant.connectedSLFTCHServer = null;
    }

    /**
     * Yes stops the current attempt, picks a new random server and reconnects. No starts a new
     * timeout round if the connection is still down, so the question can come back.
     */
    private void showAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.try_another_server_text))
                .setPositiveButton(getString(R.string.try_another_server_ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        dialog.cancel();
                        stopVpn();
                        randomserver = SLFTCHServerList2.get(getRandomNumber(0, SLFTCHServerList2.size() - 1));
                        prepareVpn();

                    }
                })
                .setNegativeButton(getString(R.string.try_another_server_no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if (!statusConnection) {
                            waitConnection = new WaitConnectionAsync();
                            waitConnection.execute();

                        }
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Uses the random server, or else the recorded connection. If neither exists it goes back,
     * which finishes the activity by default, and leaves currentSLFTCHServer null.
     */
    private void initView(Intent intent) {

        autoConnection = true;
        fastConnection = true;


        currentSLFTCHServer = randomserver;
        if (currentSLFTCHServer == null) {
            if (SLFTCH_Constant.connectedSLFTCHServer == null) {
                onBackPressed();
                return;
            } else {
                currentSLFTCHServer = SLFTCH_Constant.connectedSLFTCHServer;
            }
        }

        boolean svIsDonationFlag = currentSLFTCHServer.getCountryShort().toLowerCase().equals("do");
        String serverCountryLong = "";
        if (localeCountries.get(currentSLFTCHServer.getCountryShort()) != null) {
            serverCountryLong = localeCountries.get(currentSLFTCHServer.getCountryShort());
        } else {
            serverCountryLong = currentSLFTCHServer.getCountryLong();
        }


        ping = ": " + currentSLFTCHServer.getPing() + " " + getString(R.string.ms);
        speed = ": " + String.valueOf(new BigDecimal(Integer.parseInt(currentSLFTCHServer.getSpeed()) / 1048576.0).
                setScale(3, RoundingMode.UP).
                doubleValue()) + " " + getString(R.string.mbps);


        serverIP.setText(currentSLFTCHServer.getIp());
        // The city is underlined through HTML; a null city appears as the text "null".
        serverCity.setText(Html.fromHtml("<u>" + currentSLFTCHServer.getCity() + "</u>"));
        serverSessions.setText(": " + currentSLFTCHServer.getNumVpnSessions());
        textHostName.setText(currentSLFTCHServer.getHostName() + "");
        imgConnect.setImageResource(getResources().getIdentifier(SLFTCH_ConnectionQuality.getConnectIcon(currentSLFTCHServer.getQuality()), "drawable", getPackageName()));

        serverPing.setText(ping);
        serverSpeed.setText(speed);


        // The button shows disconnect only when this host's tunnel is active, and in that case the
        // last log line is shown too.
        if (checkStatus()) {
            btnConnect.setImageResource(R.drawable.home_disconnect);
            serverStatus.setText(VpnStatus.getLastCleanLogMessage(getApplicationContext()));
        } else {
            btnConnect.setImageResource(R.drawable.home_connect);

        }


    }

    /**
     * Example: connected to host A while this screen shows host B gives false, so a tap connects B
     * instead of stopping A. It throws if a connection is recorded while currentSLFTCHServer is
     * null.
     */
    private boolean checkStatus() {
        if (SLFTCH_Constant.connectedSLFTCHServer != null && SLFTCH_Constant.connectedSLFTCHServer.getHostName().equals(currentSLFTCHServer.getHostName())) {
            return VpnStatus.isVPNActive();
        }
        return false;
    }

    /**
     * Marks the profile disconnected first. The management stop runs only while the service is
     * bound, and the UI is reset later by the NOPROCESS broadcast.
     */
    private void stopVpn() {
        ProfileManager.setConntectedVpnProfileDisconnected(this);
        if (mVPNService != null && mVPNService.getManagement() != null) {

            mVPNService.getManagement().stopVPN(false);
        }
    }

    /**
     * The timeout starts before startVpn, so time spent in the permission dialog counts toward it.
     * On a failed profile load the progress views are hidden again.
     */
    private void prepareVpn() {
        connectingProgress.setVisibility(View.VISIBLE);
        layProgress.setVisibility(View.VISIBLE);
        if (loadVpnProfile()) {
            waitConnection = new WaitConnectionAsync();
            waitConnection.execute();
            btnConnect.setImageResource(R.drawable.home_disconnect);

            startVpn();

        } else {


            connectingProgress.setVisibility(View.GONE);
            layProgress.setVisibility(View.GONE);
            Toast.makeText(this, getString(R.string.server_error_loading_profile), Toast.LENGTH_SHORT).show();
        }
    }

    private boolean loadVpnProfile() {
        // The config is Base64 text. Only IOException and ConfigParseError are caught, so bad
        // Base64 throws IllegalArgumentException out of this method.
        byte[] data = Base64.decode(currentSLFTCHServer.getConfigData(), Base64.DEFAULT);

        ConfigParser cp = new ConfigParser();
        InputStreamReader isr = new InputStreamReader(new ByteArrayInputStream(data));
        try {
            cp.parseConfig(isr);
            vpnProfile = cp.convertProfile();
            // Names the profile after the country and registers it with ProfileManager, which
            // startOpenVpn later uses.
            vpnProfile.mName = currentSLFTCHServer.getCountryLong();
            ProfileManager.getInstance(this).addProfile(vpnProfile);
        } catch (IOException | ConfigParser.ConfigParseError e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 70 matches startVpn. Recording the server before the launch lets checkStatus and
        // receiveStatus treat it as current; a refused permission changes nothing here.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 70:
                    SLFTCH_Constant.connectedSLFTCHServer = currentSLFTCHServer;
                    VPNLaunchHelper.startOpenVpn(vpnProfile, getBaseContext());
                    break;

            }
        }
    }

    private void startVpn() {
        hideCurrentConnection = true;
        // prepare returns null when permission is already granted; the result step is then called
        // directly with RESULT_OK and no data.
        Intent intent = VpnService.prepare(this);
        if (intent != null) {
            VpnStatus.updateStateString("USER_VPN_PERMISSION", "", R.string.state_user_vpn_permission, VpnStatus.ConnectionStatus.LEVEL_WAITING_FOR_USER_INPUT);
            // Ask the user for VPN permission
            try {
                startActivityForResult(intent, 70);
            } catch (ActivityNotFoundException ane) {
                VpnStatus.logError(R.string.no_vpn_support_image);
            }
        } else {
            onActivityResult(70, Activity.RESULT_OK, null);
        }
    }


    @SuppressLint("NewApi")
    public void openPopupMenu(Context context, ImageView displayPopupMenu) {


        LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);


        View popupView = inflater.inflate(R.layout.pfpe_popupdialog, null);
        ListView lv = popupView.findViewById(R.id.listView1);

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getApplicationContext(), R.layout.
                pfpe_menu_list_items, R.id.textdata, arr);

        lv.setAdapter(adapter);


        final PopupWindow mDropdown = new PopupWindow(popupView,
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                true);

        // An empty background drawable lets taps outside the popup dismiss it.
        mDropdown.setBackgroundDrawable(new BitmapDrawable());
        mDropdown.setAnimationStyle(R.style.PauseDialogAnimation);
        mDropdown.showAtLocation(displayPopupMenu, Gravity.TOP | Gravity.RIGHT,
                0, (int) getResources().getDimension(R.dimen.checkbox_popup_y));


        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                switch (position) {
                    case 0:
                        try {
                            Intent sendIntent = new Intent();
                            sendIntent.setAction(Intent.ACTION_SEND);
                            // Shares a store link built from the app's package name.
                            sendIntent.putExtra(Intent.EXTRA_TEXT, "Download " + getResources().getString(R.string.app_name) +
                                    " " + "http://play.google.com/store/apps/" + "details?id=" + getPackageName());
                            sendIntent.setType("text/plain");
                            startActivity(Intent.createChooser(sendIntent, "Share Using"));
                        } catch (Exception e) {
                        }
                        mDropdown.dismiss();
                        break;
                    case 1:
                        // Opens the URL from the moreapps string; unlike the share case, this
                        // start is not wrapped in a try.
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getResources().getString(R.string.moreapps)));
                        startActivity(intent);
                        mDropdown.dismiss();
                        break;

                    case 2:
                        Intent intent1 = new Intent(SLFTCH_MyHome.this, PFPE_PrivacyPolicy.class);
                        startActivity(intent1);
                        mDropdown.dismiss();
                        break;
                    default:
                        break;
                }

            }
        });

    }


}
