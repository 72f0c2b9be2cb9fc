/*
 * Base class for the Robolectric tests and StartApp. Before each test it starts StandInServer,
 * grants the VPN permission, binds a real OpenVPNService instance, and resets SLFTCH_Constant and
 * VpnStatus so no state carries over between tests. After each test it cancels the connection
 * wait. The helpers drive the app: runVpn delivers queued service intents, waitFor polls while
 * idling the main looper, and home and connectedHome walk from the launcher to the home screen.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity.SLFTCH_LoaderActivity;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity.SLFTCH_MyHome;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_Constant;

import de.blinkt.openvpn.core.OpenVPNService;
import de.blinkt.openvpn.core.VpnStatus;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVpnService;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import standin.StandInServer;

/**
 * Android's part, shared by the start and the tests: the stand-in server, the user's VPN
 * permission, and OpenVPNService bound and started as Android would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppSetup {
    protected Application app;
    protected OpenVPNService vpn;

    @Before
    public void setUp() throws Exception {
        StandInServer.start();
        app = RuntimeEnvironment.getApplication();
        ShadowVpnService.setPrepareResult(null); // the user has granted the VPN permission
        vpn = Robolectric.setupService(OpenVPNService.class);
        // Binding to OpenVPNService's component returns this instance's binder, so the app talks
        // to the same service that runVpn drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, OpenVPNService.class), vpn.onBind(null));
        for (Field field : SLFTCH_Constant.class.getFields()) { // what an earlier test left
            // Only int and boolean fields get a zero value, and every other field type is set to
            // null.
            field.set(null, field.getType() == int.class ? 0 : field.getType() == boolean.class ? false : null);
        }
        // VpnStatus is static, so without this reset it would keep the connection state an earlier
        // test left.
        VpnStatus.updateStateString("NOPROCESS", "", 0, VpnStatus.ConnectionStatus.LEVEL_NOTCONNECTED);
    }

    @After
    public void tearDown() {
        if (SLFTCH_MyHome.waitConnection != null) {
            // The connection-wait task is static, and cancelling it keeps it from running into the
            // next test.
            SLFTCH_MyHome.waitConnection.cancel(true);
        }
    }

    /** Runs each started OpenVPNService command; the intent with START_SERVICE only binds. */
    protected void runVpn() {
        // Each intent is taken off the queue once, and commands started while this loop runs are
        // handled in the same call.
        for (Intent service = shadowOf(app).getNextStartedService(); service != null; service = shadowOf(app).getNextStartedService()) {
            if (!"de.blinkt.openvpn.START_SERVICE".equals(service.getAction())) {
                vpn.onStartCommand(service, 0, 1);
            }
        }
    }

    /**
     * Idles the main looper until the value is there and not false, for up to 25 seconds: the
     * connection timeout's task may wait behind one that a disconnect cancelled without interrupting.
     */
    protected static <T> T waitFor(Callable<T> value) throws Exception {
        // 500 ticks with a 50 ms sleep give the 25 seconds, and a value call that throws ends the
        // wait at once.
        for (int tick = 0; tick < 500; tick++) {
            shadowOf(Looper.getMainLooper()).idle();
            T result = value.call();
            // Only null and Boolean.FALSE mean not yet, so any other object or true counts as
            // ready.
            if (result != null && !Boolean.FALSE.equals(result)) {
                return result;
            }
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    /** The launcher loads the list from the stand-in; this builds the home screen it opens. */
    protected ActivityController<SLFTCH_MyHome> home() throws Exception {
        Robolectric.buildActivity(SLFTCH_LoaderActivity.class).setup();
        // The loader's network reply arrives through the main looper, so waitFor idles until the
        // home intent is started, and that intent builds the home activity.
        return Robolectric.buildActivity(SLFTCH_MyHome.class, waitFor(() -> shadowOf(app).getNextStartedActivity())).setup();
    }

    /** The home screen, connected to its server. */
    protected SLFTCH_MyHome connectedHome() throws Exception {
        SLFTCH_MyHome home = home().get();
        runVpn();
        waitFor(() -> SLFTCH_Constant.isConnected);
        return home;
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
