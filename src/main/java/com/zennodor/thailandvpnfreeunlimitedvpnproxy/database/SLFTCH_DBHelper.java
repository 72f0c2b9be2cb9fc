/*
 * Keeps the server list in one SQLite table, filled from a downloaded CSV and read back as
 * SLFTCH_Server objects. replaceServers clears and refills the table in one transaction, while
 * setInactive and setIpInfo change rows by IP. Every read goes through getServers, which appends
 * the caller's text after the inactive filter, so that text must continue the WHERE clause.
 */
package com.zennodor.thailandvpnfreeunlimitedvpnproxy.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zennodor.thailandvpnfreeunlimitedvpnproxy.model.SLFTCH_Server;
import com.zennodor.thailandvpnfreeunlimitedvpnproxy.util.SLFTCH_ConnectionQuality;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The stored server list. A server marked inactive is left out of every query until the list is
 * replaced.
 */
public class SLFTCH_DBHelper extends SQLiteOpenHelper {
    private static final String TABLE = "servers";
    // The columns filled from the list, with the field of a CSV line that each takes:
    // #HostName,IP,Score,Ping,Speed,CountryLong,CountryShort,NumVpnSessions,...,OpenVPN_ConfigData_Base64
    private static final String[] COLUMNS = {"hostName", "ip", "ping", "speed", "countryLong", "countryShort",
            "numVpnSessions", "configData"};
    /**
     * CSV_FIELDS[i] is the CSV index for COLUMNS[i], so the two arrays must stay the same length;
     * for example, configData takes field 14.
     */
    private static final int[] CSV_FIELDS = {0, 1, 3, 4, 5, 6, 7, 14};

    public SLFTCH_DBHelper(Context context) {
        // Raising the version makes onUpgrade drop and recreate the table, which loses the stored
        // list and every inactive mark.
        super(context, "servers.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (hostName TEXT, ip TEXT, ping TEXT, speed TEXT, countryLong TEXT,"
                + " countryShort TEXT, numVpnSessions TEXT, configData TEXT, quality INTEGER, city TEXT,"
                + " inactive INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + TABLE);
        onCreate(db);
    }

    /**
     * Replaces the stored list with the servers of the list's CSV. Lines starting with * or # and
     * lines that are not a whole server with numeric ping, speed and sessions are skipped.
     * Returns how many servers were stored.
     */
    public int replaceServers(String csv) {
        SQLiteDatabase db = getWritableDatabase();
        int count = 0;
        db.beginTransaction();
        try {
            // The delete and all inserts share one transaction, so a thrown exception keeps the
            // old list, while a reply with no valid line still commits an empty table.
            db.delete(TABLE, null, null);
            for (String line : csv.split("\n")) {
                // Fields are split at every comma, and a line needs at least 15 of them because
                // the config sits at index 14.
                String[] fields = line.trim().split(",");
                if (line.startsWith("*") || line.startsWith("#") || fields.length < 15) {
                    continue;
                }
                ContentValues values = new ContentValues();
                for (int i = 0; i < COLUMNS.length; i++) {
                    values.put(COLUMNS[i], fields[CSV_FIELDS[i]]);
                }
                try {
                    // The arguments are speed, sessions and ping, from CSV fields 4, 7 and 3. A
                    // non-numeric one throws, and the line is skipped before its insert.
                    values.put("quality", SLFTCH_ConnectionQuality.getConnectionQuality(fields[4], fields[7], fields[3]));
                } catch (NumberFormatException e) {
                    continue;
                }
                db.insert(TABLE, null, values);
                count++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        return count;
    }

    /** One active server of each country. */
    public List<SLFTCH_Server> getUniqueCountries() {
        // SQLite returns one row for each countryShort group, and this query does not fix which
        // server of that country the row holds.
        return getServers(" GROUP BY countryShort ORDER BY countryLong");
    }

    public List<SLFTCH_Server> getServersByCountryCode(String countryShort) {
        return getServers(" AND countryShort = ?", countryShort);
    }

    public void setInactive(String ip) {
        ContentValues values = new ContentValues();
        values.put("inactive", 1);
        // Marks every row with that IP, and the mark lasts until replaceServers deletes all rows.
        getWritableDatabase().update(TABLE, values, "ip = ?", new String[]{ip});
    }

    /**
     * Stores the city of each lookup answer whose status is "success", on its row and on the
     * servers of the list with that IP. Returns true when one was stored.
     */
    public boolean setIpInfo(JSONArray response, List<SLFTCH_Server> servers) {
        boolean stored = false;
        for (int i = 0; i < response.length(); i++) {
            JSONObject info = response.optJSONObject(i);
            if (info == null || !"success".equals(info.optString("status"))) {
                continue;
            }
            String ip = info.optString("query");
            String city = info.optString("city");
            ContentValues values = new ContentValues();
            values.put("city", city);
            getWritableDatabase().update(TABLE, values, "ip = ?", new String[]{ip});
            // The passed servers are changed in place, so screens that hold them see the city
            // without a new query.
            for (SLFTCH_Server server : servers) {
                if (server.getIp().equals(ip)) {
                    server.setCity(city);
                }
            }
            stored = true;
        }
        return stored;
    }

    private List<SLFTCH_Server> getServers(String condition, String... args) {
        List<SLFTCH_Server> servers = new ArrayList<>();
        // args fill the ? placeholders of the appended condition in order, and try-with-resources
        // closes the cursor.
        try (Cursor c = getReadableDatabase().rawQuery("SELECT * FROM " + TABLE + " WHERE inactive = 0" + condition, args)) {
            while (c.moveToNext()) {
                // Columns are read by position in CREATE TABLE order, so quality is at 8 and city
                // at 9, and inactive at 10 is never read.
                servers.add(new SLFTCH_Server(c.getString(0), c.getString(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6), c.getString(7), c.getInt(8), c.getString(9)));
            }
        }
        return servers;
    }
}
