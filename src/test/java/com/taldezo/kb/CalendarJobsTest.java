/*
 * Drives the calendar methods of the channel through Host and checks the replies, the toasts and
 * the rows left in the provider. ambilsuntik answers with a JSON array string that stays "[]"
 * until ijinkal grants permission, so tests grant it before reading shots back. nextsuntik keeps a
 * single event of its own that never appears in that list. One test swaps in a provider whose
 * insert returns null to reach the failure path.
 */
package com.taldezo.kb;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;

import calendar.CalendarProvider;

import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CalendarJobsTest {

    /**
     * JUnit makes a new instance per test, so each test gets its own Host and provider, and event
     * ids start at 1.
     */
    private final Host host = new Host();

    /**
     * Year 2026, 09:30 and the note "klinik" are fixed; only the name, month, day and cycle vary.
     */
    private Host.Reply addShot(String nama, int bulan, int tanggal, int siklus) {
        return host.call("tambahsuntik", Map.of("nama", nama, "catt", "klinik", "tahun", 2026, "bulan", bulan,
                "tanggal", tanggal, "jam", 9, "menit", 30, "siklus", siklus));
    }

    private JSONArray shots() throws Exception {
        // The reply value is JSON text, parsed here into an array.
        return new JSONArray((String) host.call("ambilsuntik", Map.of()).value);
    }

    /** The start (local time) and the end, one hour later, of an event. */
    private static void assertTimes(String dtstart, String dtend, int tahun, int bulan, int tanggal, int jam, int menit) {
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(Long.parseLong(dtstart));
        // bulan is 1-based and Calendar.MONTH is 0-based, so November is compared as 10; all
        // fields are read in the default zone.
        assertEquals(List.of(tahun, bulan - 1, tanggal, jam, menit), List.of(start.get(Calendar.YEAR),
                start.get(Calendar.MONTH), start.get(Calendar.DATE), start.get(Calendar.HOUR_OF_DAY), start.get(Calendar.MINUTE)));
        // The gap in milliseconds divided by 60000 gives minutes: 3600000 ms is the expected 60.
        assertEquals(60, (Long.parseLong(dtend) - start.getTimeInMillis()) / 60000);
    }

    @Test
    public void addedShotsAreListedOnlyOncePermitted() throws Exception {
        assertEquals("success: null", addShot("Suntik 1", 11, 3, 3).toString());
        assertEquals("Data Successfully Added", ShadowToast.getTextOfLatestToast());
        addShot("Suntik 2", 12, 1, 1);
        // Both shots were stored, yet nothing is listed before ijinkal.
        assertEquals("[]", host.call("ambilsuntik", Map.of()).value);

        assertEquals("success: null", host.call("ijinkal", Map.of("isiijin", true)).toString());
        JSONArray shots = shots();
        assertEquals(2, shots.length());
        // Suntik 2 comes first, the reverse of the order in which the shots were added.
        assertEquals("Suntik 2", shots.getJSONObject(0).getString("title"));
        JSONObject first = shots.getJSONObject(1);
        // eventid is the provider's _id as text, and kodeunik is "kabe-" plus siklus, which is 3
        // here.
        assertEquals(List.of("1", "Suntik 1", "klinik", "kabe-3"), List.of(first.getString("eventid"),
                first.getString("title"), first.getString("deskripsi"), first.getString("kodeunik")));
        assertTimes(first.getString("waktuawal"), first.getString("waktuakhir"), 2026, 11, 3, 9, 30);
    }

    @Test
    public void nextShotKeepsOneEventWithTwoReminders() throws Exception {
        assertEquals("success: null", host.call("nextsuntik", Map.of("tahun", 2027, "bulan", 2, "tanggal", 23)).toString());
        SharedPreferences kabe = host.activity.getSharedPreferences("KABE", Context.MODE_PRIVATE);
        // The date is also kept in the KABE preferences, with the month 1-based as given.
        assertEquals(List.of(2027, 2, 23), List.of(kabe.getInt("TAHUN", 0), kabe.getInt("BULAN", 0), kabe.getInt("TANGGAL", 0)));
        host.call("nextsuntik", Map.of("tahun", 2027, "bulan", 3, "tanggal", 10));

        // After a second nextsuntik there is still one event with _id 1; because ids
        // autoincrement, that event was updated rather than replaced.
        assertEquals(List.of("_id=1 uid2445=nextsuntik hasAlarm=1"), host.rows("events", "_id", "uid2445", "hasAlarm"));
        String[] times = host.rows("events", "dtstart", "dtend").get(0).replaceAll("\\w+=", "").split(" ");
        // The event moves to 07:00 on the new day and lasts one hour.
        assertTimes(times[0], times[1], 2027, 3, 10, 7, 0);
        // The reminders are set one hour (60) and one day (1440) before, and the repeated call
        // does not double them.
        assertEquals(List.of("event_id=1 method=1 minutes=60", "event_id=1 method=1 minutes=1440"),
                host.rows("reminders", "event_id", "method", "minutes"));

        host.call("ijinkal", Map.of("isiijin", true));
        assertEquals("[]", host.call("ambilsuntik", Map.of()).value);
    }

    @Test
    public void editKeepsTheTitleAndSpeaksIndonesianOnceChosen() throws Exception {
        addShot("Suntik 1", 11, 3, 3);
        host.call("ijinkal", Map.of("isiijin", true));
        host.call("setIsID", Map.of("isID", true));
        // editsuntik takes no nama, so the title stays while the note, time and cycle change.
        assertEquals("success: null", host.call("editsuntik", Map.of("eventID", "1", "catt", "diubah", "tahun", 2026,
                "bulan", 11, "tanggal", 4, "jam", 8, "menit", 0, "siklus", 2)).toString());
        assertEquals("Data Berhasil Diedit", ShadowToast.getTextOfLatestToast());

        JSONObject shot = shots().getJSONObject(0);
        assertEquals(List.of("Suntik 1", "diubah", "kabe-2"), List.of(shot.getString("title"),
                shot.getString("deskripsi"), shot.getString("kodeunik")));
        assertTimes(shot.getString("waktuawal"), shot.getString("waktuakhir"), 2026, 11, 4, 8, 0);
    }

    /** A calendar provider without the calendar _ID 1: it inserts nothing. */
    public static class NoCalendar extends CalendarProvider {
        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }
    }

    @Test
    public void failedInsertIsAnErrorNotASuccess() {
        // This provider is registered after Host built the activity, so the calls below reach it.
        Robolectric.setupContentProvider(NoCalendar.class, "com.android.calendar");
        assertEquals("INSERT_FAILED", host.call("nextsuntik", Map.of("tahun", 2027, "bulan", 2, "tanggal", 23)).errorCode);
        assertEquals("INSERT_FAILED", addShot("Suntik 1", 11, 3, 3).errorCode);
        // Neither failure shows a toast.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void deletedShotIsGone() throws Exception {
        addShot("Suntik 1", 11, 3, 3);
        addShot("Suntik 2", 12, 1, 1);
        host.call("ijinkal", Map.of("isiijin", true));
        assertEquals("success: null", host.call("hapussuntik", Map.of("eventID", "2")).toString());
        assertEquals("Successfully Deleted", ShadowToast.getTextOfLatestToast());

        JSONArray shots = shots();
        assertEquals(1, shots.length());
        assertEquals("1", shots.getJSONObject(0).getString("eventid"));
    }
}
