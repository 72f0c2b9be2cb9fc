/*
 * Runs SLFTCH_DBHelper under Robolectric: each test loads the TH and JP rows through
 * replaceServers into its own helper, then checks what the read methods give back. The two rows
 * differ only in host name, IP and country.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.model.SLFTCH_Server;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SLFTCH_DBHelperTest {
    /**
     * A full row has fifteen fields; the first test breaks copies of it by cutting one to four
     * fields and by putting text in another's fifth field.
     */
    private static final String TH = "th,203.0.113.1,0,10,2000000,Thailand,TH,5,0,0,0,x,x,x,Y2xpZW50\n";
    private static final String JP = "jp,198.51.100.1,0,10,2000000,Japan,JP,5,0,0,0,x,x,x,Y2xpZW50\n";

    @Test
    public void badLinesOfTheListAreSkipped() {
        SLFTCH_DBHelper db = new SLFTCH_DBHelper(RuntimeEnvironment.getApplication());
        // The marker lines starting with *, the # header and both broken rows are expected to be
        // skipped, so only TH counts.
        assertEquals(1, db.replaceServers("*vpn_servers\n#HostName,IP\n" + TH + "short,203.0.113.2,0,10\n"
                + "slow,203.0.113.3,0,10,fast,Thailand,TH,5,0,0,0,x,x,x,Y2xpZW50\n*\n"));
        assertEquals("th", db.getServersByCountryCode("TH").get(0).getHostName());
    }

    @Test
    public void inactiveServerIsLeftOutOfTheCountries() {
        SLFTCH_DBHelper db = new SLFTCH_DBHelper(RuntimeEnvironment.getApplication());
        db.replaceServers(TH + JP);
        // Marked by IP, so only the JP row is affected.
        db.setInactive("198.51.100.1");
        assertEquals(1, db.getUniqueCountries().size());
        assertTrue(db.getServersByCountryCode("JP").isEmpty());
    }

    @Test
    public void failedLookupIsNotStored() throws Exception {
        SLFTCH_DBHelper db = new SLFTCH_DBHelper(RuntimeEnvironment.getApplication());
        db.replaceServers(TH + JP);
        List<SLFTCH_Server> servers = db.getUniqueCountries(); // Japan, Thailand
        String failed = "{\"query\":\"198.51.100.1\",\"status\":\"fail\"}";
        assertFalse(db.setIpInfo(new JSONArray("[" + failed + "]"), servers));
        // One success is enough for true, and the failed JP answer beside it must still leave
        // Japan's city null.
        assertTrue(db.setIpInfo(new JSONArray("[" + failed + ",{\"query\":\"203.0.113.1\",\"status\":\"success\",\"city\":\"Bangkok\"}]"), servers));
        assertNull(servers.get(0).getCity());
        assertEquals("Bangkok", servers.get(1).getCity());
        assertNull(db.getServersByCountryCode("JP").get(0).getCity());
        assertEquals("Bangkok", db.getServersByCountryCode("TH").get(0).getCity());
    }
}
