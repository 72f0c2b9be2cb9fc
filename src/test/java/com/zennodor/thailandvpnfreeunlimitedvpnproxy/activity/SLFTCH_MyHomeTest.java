/*
 * Tests SLFTCH_MyHome on top of AppSetup. home() walks the loader to a home screen that shows a TH
 * server. Each test then drives clicks, permission results, pause and resume, service commands or
 * broadcasts, and checks the labels, SLFTCH_Constant, VpnStatus, the started intents and the
 * table. The VPN permission is granted by default, and tests that must not connect set a prepare
 * intent so nothing starts.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.ListView;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.AppSetup;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.R;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.database.SLFTCH_DBHelper;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.model.SLFTCH_Server;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_Constant;

import de.blinkt.openvpn.core.VpnStatus;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVpnService;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SLFTCH_MyHomeTest extends AppSetup {

    /**
     * With no connection running, the labels hold only the drawn server's values, and the sessions
     * label starts with a colon and a space.
     */
    @Test
    public void homeShowsAThailandServer() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent()); // permission not given, so nothing connects
        SLFTCH_MyHome home = home().get();
        SLFTCH_Server shown = home.randomserver;
        assertEquals("TH", shown.getCountryShort());
        assertEquals(shown.getHostName(), text(home, R.id.textHostName));
        assertEquals(shown.getIp(), text(home, R.id.serverIP));
        assertEquals(": " + shown.getNumVpnSessions(), text(home, R.id.serverSessions));
    }

    @Test // with no server of the app's country: the screen leaves, and the jump still opens the list
    public void homeWithNoServerOfItsCountryLeaves() throws Exception {
        // One valid JP line of 15 fields, with ping 10, speed 2000000 and sessions 5, replaces the
        // list, so no TH server exists.
        new SLFTCH_DBHelper(app).replaceServers("jp-1,203.0.113.98,0,10,2000000,Japan,JP,5,0,0,0,x,x,x,x");
        SLFTCH_MyHome home = Robolectric.buildActivity(SLFTCH_MyHome.class).setup().get();
        assertTrue(home.isFinishing());
        // 100 ms of looper time lets the delayed jump start the list screen after the finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals("JP", shadowOf(app).getNextStartedActivity().getStringExtra(SLFTCH_MyHome.EXTRA_COUNTRY));
    }

    @Test
    public void citiesAreLookedUpInOneBatchAndAloneOnResume() throws Exception {
        ActivityController<SLFTCH_MyHome> controller = home();
        SLFTCH_DBHelper db = new SLFTCH_DBHelper(app);
        // First the batch lookup must give all three TH rows a city.
        waitFor(() -> db.getServersByCountryCode("TH").stream().allMatch(s -> s.getCity() != null));
        // The sleep and idle let late batch replies land before the city is cleared, so the next
        // wait passes only from the resume's lookup.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        SLFTCH_Server shown = controller.get().randomserver;
        // Clearing the shown object's city makes resume look it up again, and waitFor watches that
        // same object, which setIpInfo updates in place.
        shown.setCity(null);
        controller.pause().resume();
        waitFor(() -> shown.getCity() != null);
    }

    @Test
    public void openingConnectsAfterTheVpnPermission() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent());
        SLFTCH_MyHome home = home().get();
        ShadowActivity.IntentForResult ask = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(70, ask.requestCode);
        // The permission intent was started for a result, and RESULT_OK goes back with the same
        // request code, after which queued service commands run.
        shadowOf(home).receiveResult(ask.intent, Activity.RESULT_OK, null);
        runVpn();
        waitFor(() -> SLFTCH_Constant.isConnected);
        assertEquals("Connected", text(home, R.id.serverStatus));
        // Once connected, SLFTCH_Constant holds the IP of the drawn server.
        assertEquals(home.randomserver.getIp(), SLFTCH_Constant.serverIP);
    }

    @Test // the ad is destroyed on pause, and shown on the tap
    public void connectButtonDisconnectsAfterPauseAndResume() throws Exception {
        ActivityController<SLFTCH_MyHome> controller = home();
        runVpn();
        waitFor(() -> SLFTCH_Constant.isConnected);
        // A pause and resume between connecting and tapping checks that the tap still disconnects
        // after the screen's pause handling.
        controller.pause().resume();
        controller.get().findViewById(R.id.iv_connect).performClick();
        // The disconnect clears connectedSLFTCHServer, after which the VPN must be inactive and
        // the status must show the not-connected text.
        waitFor(() -> SLFTCH_Constant.connectedSLFTCHServer == null);
        assertFalse(VpnStatus.isVPNActive());
        assertEquals(app.getString(R.string.server_not_connected), text(controller.get(), R.id.serverStatus));
    }

    @Test
    public void serverThatDoesNotConnectInTimeIsLeftOut() throws Exception {
        SLFTCH_MyHome home = home().get(); // the VPN is never run, so nothing answers
        String ip = home.randomserver.getIp();
        SLFTCH_DBHelper db = new SLFTCH_DBHelper(app);
        // With no answer, the timeout marks the server's IP inactive, so it drops out of the TH
        // query within waitFor's 25 seconds.
        waitFor(() -> db.getServersByCountryCode("TH").stream().noneMatch(s -> s.getIp().equals(ip)));
        waitFor(() -> SLFTCH_Constant.connectedSLFTCHServer == null);
    }

    @Test // after the jump closed the screen: its timeout stops no VPN that came up
    public void closedScreenLeavesItsConnectionUp() throws Exception {
        ActivityController<SLFTCH_MyHome> controller = home();
        // 100 ms lets the screen's startup posts run before it is destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        controller.pause().stop().destroy();
        // The VPN runs only after the screen is gone, so the connection comes up with no home
        // screen alive.
        runVpn();
        waitFor(VpnStatus::isVPNActive);
        // After the timeout task ends, the VPN must still be active and no TH server marked
        // inactive.
        waitFor(() -> SLFTCH_MyHome.waitConnection.getStatus() == AsyncTask.Status.FINISHED);
        assertTrue(VpnStatus.isVPNActive());
        assertEquals(3, new SLFTCH_DBHelper(app).getServersByCountryCode("TH").size());
    }

    @Test // also a config with no remote
    public void configThatDoesNotParseShowsAToast() throws Exception {
        // The config in field 14 of this line cannot be loaded as a profile, so home shows the
        // loading error toast and no VPN becomes active.
        new SLFTCH_DBHelper(app).replaceServers("th-bad,203.0.113.99,0,10,2000000,Thailand,TH,5,0,0,0,x,x,x,"
                + "Y2xpZW50CmRldiB0dW4K"); // "client\ndev tun\n"
        Robolectric.buildActivity(SLFTCH_MyHome.class).setup();
        assertEquals(app.getString(R.string.server_error_loading_profile), ShadowToast.getTextOfLatestToast());
        runVpn();
        assertFalse(VpnStatus.isVPNActive());
    }

    @Test
    public void selectAndTheJumpOpenTheServersList() throws Exception {
        SLFTCH_MyHome home = home().get();
        // Select finishes home, and together with the jump it starts the list screen twice, both
        // times for TH with its three servers.
        home.findViewById(R.id.iv_select).performClick();
        assertTrue(home.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Intent[] opened = {shadowOf(app).getNextStartedActivity(), shadowOf(app).getNextStartedActivity()};
        for (Intent intent : opened) {
            assertEquals(SLFTCH_ServersListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("TH", intent.getStringExtra(SLFTCH_MyHome.EXTRA_COUNTRY));
            assertEquals(3, ((List<?>) intent.getSerializableExtra("arraylist")).size());
        }

        // The second intent builds the list, titled Thailand, with one row for each of the three
        // servers.
        SLFTCH_ServersListActivity list = Robolectric.buildActivity(SLFTCH_ServersListActivity.class, opened[1]).setup().get();
        assertEquals("Thailand", list.getTitle());
        ListView rows = list.findViewById(R.id.listView1);
        assertEquals(3, rows.getAdapter().getCount());
        // Tapping row 1 must hand over the list's server at index 1, and the server screen's text
        // then starts with its IP.
        shadowOf(rows).performItemClick(1);
        Intent chosen = shadowOf(app).getNextStartedActivity();
        SLFTCH_Server server = (SLFTCH_Server) chosen.getSerializableExtra(SLFTCH_Server.class.getCanonicalName());
        assertEquals(((List<SLFTCH_Server>) opened[1].getSerializableExtra("arraylist")).get(1).getIp(), server.getIp());
        SLFTCH_ServerActivity screen = Robolectric.buildActivity(SLFTCH_ServerActivity.class, chosen).setup().get();
        assertTrue(text(screen, R.id.details).startsWith(server.getIp()));
    }

    @Test
    public void statusAndDetailsNeedAConnection() throws Exception {
        ShadowVpnService.setPrepareResult(new Intent()); // permission not given, so nothing connects
        SLFTCH_MyHome home = home().get();
        // Without a connection, status and details show toasts and open no screen.
        home.findViewById(R.id.iv_status).performClick();
        assertEquals("VPN not activated", ShadowToast.getTextOfLatestToast());
        home.findViewById(R.id.btnDetails).performClick();
        assertEquals("Server Not Connected", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void statusAndDetailsShowTheConnection() throws Exception {
        SLFTCH_MyHome home = connectedHome();
        home.findViewById(R.id.iv_status).performClick();
        // Status opens the server screen, whose text must start with the connected server's IP.
        SLFTCH_ServerActivity server = Robolectric.buildActivity(SLFTCH_ServerActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertTrue(text(server, R.id.details).startsWith(home.randomserver.getIp()));
        home.findViewById(R.id.btnDetails).performClick();
        SLFTCH_DetailsActivity details = Robolectric.buildActivity(SLFTCH_DetailsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
        // The details text starts with the host name and IP and ends with the VPN's last message,
        // here Connected.
        assertTrue(text(details, R.id.details).startsWith(home.randomserver.getHostName() + "\n" + home.randomserver.getIp()));
        assertTrue(text(details, R.id.details).endsWith("Connected"));
    }

    @Test
    public void menuSharesOpensMoreAppsAndThePrivacyPolicy() throws Exception {
        SLFTCH_MyHome home = home().get();
        home.findViewById(R.id.popUpMenu).performClick();
        ListView menu = shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.listView1);
        // Menu row 0 shares a text ending with the package name, row 1 opens the moreapps URI, and
        // row 2 opens the privacy policy screen.
        shadowOf(menu).performItemClick(0);
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(((Intent) share.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT)
                .endsWith("details?id=" + app.getPackageName()));
        shadowOf(menu).performItemClick(1);
        assertEquals(Uri.parse(app.getString(R.string.moreapps)), shadowOf(app).getNextStartedActivity().getData());
        shadowOf(menu).performItemClick(2);
        PFPE_PrivacyPolicy policy = Robolectric.buildActivity(PFPE_PrivacyPolicy.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(app.getString(R.string.privacy_policy), text(policy, R.id.details));
    }

    @Test
    public void recreatedHomeBindsAndShowsTheConnectedServer() throws Exception {
        SLFTCH_MyHome home = connectedHome();
        new SLFTCH_DBHelper(app).setInactive(home.randomserver.getIp()); // the new screen draws another server
        SLFTCH_MyHome again = Robolectric.buildActivity(SLFTCH_MyHome.class).setup().get();
        // The recreated screen draws a different server but still shows the connected server's
        // host and IP.
        assertNotEquals(home.randomserver.getIp(), again.randomserver.getIp());
        assertEquals(home.randomserver.getHostName(), text(again, R.id.textHostName));
        assertEquals(home.randomserver.getIp(), text(again, R.id.serverIP));
        // Both home screens stay bound to OpenVPNService, because the first one is never
        // destroyed.
        assertEquals(2, shadowOf(app).getBoundServiceConnections().size());
    }

    @Test
    public void newConnectingHandsTheServerToTheServerScreen() throws Exception {
        SLFTCH_MyHome home = home().get();
        // The flags passed here must reach the intent as fastConnection true and autoConnection
        // false.
        home.newConnecting(home.randomserver, true, false);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(home.randomserver.getIp(), ((SLFTCH_Server) intent.getSerializableExtra(SLFTCH_Server.class.getCanonicalName())).getIp());
        assertTrue(intent.getBooleanExtra("fastConnection", false));
        assertFalse(intent.getBooleanExtra("autoConnection", true));
        assertTrue(home.isFinishing());
    }

    @Test
    public void randomNumberIncludesBothBounds() {
        Set<Integer> seen = new HashSet<>();
        for (int i = 0; i < 300; i++) {
            // 300 draws make it unlikely that a value is missed, and the set must be exactly 2, 3
            // and 4, so both bounds are inclusive.
            seen.add(SLFTCH_MyHome.getRandomNumber(2, 4));
        }
        assertEquals(Set.of(2, 3, 4), seen);
    }

    @Test
    public void statusOfAnotherHostIsIgnored() throws Exception {
        SLFTCH_Constant.connectedSLFTCHServer = new SLFTCH_Server("elsewhere", "192.0.2.1", "1", "1", "Japan", "JP", "1", "", 0, null);
        VpnStatus.updateStateString("CONNECTED", "Connected", 0, VpnStatus.ConnectionStatus.LEVEL_CONNECTED);
        SLFTCH_MyHome home = home().get();
        // The broadcast reports LEVEL_CONNECTED, yet with a connected server of another host the
        // screen must neither show Connected nor set isConnected.
        app.sendBroadcast(new Intent(SLFTCH_MyHome.BROADCAST_ACTION).putExtra("status", "LEVEL_CONNECTED").putExtra("detailstatus", "CONNECTED"));
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals("Connected", text(home, R.id.serverStatus));
        assertFalse(SLFTCH_Constant.isConnected);
    }
}
