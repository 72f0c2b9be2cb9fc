/*
 * Tests the launcher against StandInServer's list. A good reply fills the table and opens home,
 * and a refused connection shows the error toast and stays. Refreshing from home runs the loader
 * again and undoes an inactive mark.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.AppSetup;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.R;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.database.SLFTCH_DBHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SLFTCH_LoaderActivityTest extends AppSetup {

    @Test
    public void loaderStoresTheListAndOpensHome() throws Exception {
        SLFTCH_LoaderActivity loader = Robolectric.buildActivity(SLFTCH_LoaderActivity.class).setup().get();
        Intent next = waitFor(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(SLFTCH_MyHome.class.getName(), next.getComponent().getClassName());
        assertTrue(loader.isFinishing());
        // The list served holds servers of two countries, three of them with code TH.
        assertEquals(2, new SLFTCH_DBHelper(app).getUniqueCountries().size());
        assertEquals(3, new SLFTCH_DBHelper(app).getServersByCountryCode("TH").size());
    }

    @Test
    public void failedDownloadShowsAToastAndStays() throws Exception {
        String proxyPort = System.getProperty("http.proxyPort");
        // The request then uses this proxy port, so the download fails and onError shows the
        // toast.
        System.setProperty("http.proxyPort", "11944"); // the stand-in's closed port
        try {
            SLFTCH_LoaderActivity loader = Robolectric.buildActivity(SLFTCH_LoaderActivity.class).setup().get();
            assertEquals(app.getString(R.string.server_list_error), waitFor(ShadowToast::getTextOfLatestToast));
            assertFalse(loader.isFinishing());
            assertNull(shadowOf(app).getNextStartedActivity());
        } finally {
            // Restoring the property keeps the failing proxy out of later tests in the same
            // process.
            System.setProperty("http.proxyPort", proxyPort);
        }
    }

    @Test
    public void refreshReloadsTheListThroughTheLoader() throws Exception {
        SLFTCH_MyHome home = home().get();
        // Hiding the shown server first lets the last check prove that the reload's replaceServers
        // brought it back.
        new SLFTCH_DBHelper(app).setInactive(home.randomserver.getIp());
        home.findViewById(R.id.iv_refresh).performClick();
        // Refresh finishes home and starts the loader, whose intent is then built here by hand.
        assertTrue(home.isFinishing());
        Intent loader = shadowOf(app).getNextStartedActivity();
        Robolectric.buildActivity(SLFTCH_LoaderActivity.class, loader).setup();
        assertEquals(SLFTCH_MyHome.class.getName(), waitFor(() -> shadowOf(app).getNextStartedActivity()).getComponent().getClassName());
        assertEquals(3, new SLFTCH_DBHelper(app).getServersByCountryCode("TH").size());
    }
}
