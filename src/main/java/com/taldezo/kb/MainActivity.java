/*
 * Connects a Flutter screen to Android. Calls on the "kalenderkbsuntik" method channel go to
 * handleMethodCall, whose branches store flags and the next injection date in SharedPreferences,
 * pin the home-screen widget, or insert, update, delete and list events in the device calendar
 * through CalendarContract. Events written here are told apart by their uid2445 value.
 * "nextsuntik" marks the one next-injection event, and a "kabe-" prefix marks history entries,
 * which getKabeEvents returns as a JSON array. The flag stored under "ISID" picks Indonesian or
 * English text throughout. After setIsID and a successful nextsuntik, scheduleWidgetUpdate sets an
 * exact alarm that broadcasts to SimpleAppWidget five seconds later, so the widget redraws from
 * the stored date.
 */
package com.taldezo.kb;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.widget.Toast;

import androidx.annotation.NonNull;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds no fields. Every branch reads what it needs from SharedPreferences or the calendar
 * provider at call time, and SimpleAppWidget opens the same preference files by name.
 */
public class MainActivity extends FlutterActivity {

    /**
     * Dispatches by method name. Only "setIsID" and "nextsuntik" fall through to the end and
     * schedule a widget refresh; every other branch, and a "nextsuntik" whose insert fails, returns
     * first.
     */
    private void handleMethodCall(MethodCall call, MethodChannel.Result result) {
        Context context = getApplicationContext();
        SharedPreferences preferences = context.getSharedPreferences("ISID", Context.MODE_PRIVATE);
        // Read once before dispatch and defaults to false, so English text is used until setIsID
        // stores true.
        boolean isID = preferences.getBoolean("isID", false);

        if (call.method.equals("setIsID")) {
            // Ambil nilai boolean yang diterima dari Flutter
            boolean isID2 = call.argument("isID");

            // Simpan nilai isID di SharedPreferences
            SharedPreferences.Editor editor = preferences.edit();
            // call.argument returns a boxed Boolean that is unboxed on the assignment above, so a
            // missing "isID" argument throws NullPointerException before anything is written.
            editor.putBoolean("isID", isID2);
            editor.apply();
            result.success("Nilai isID disimpan di SharedPreferences di Java");
        } else if (call.method.equals("tambahwidget")) {
            // Pinning a widget from inside the app needs API 26. Older systems only get a toast
            // asking the user to add the widget from the home screen.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                AppWidgetManager appWidgetManager;
                appWidgetManager = getSystemService(AppWidgetManager.class);
                ComponentName myProvider = new ComponentName(this, SimpleAppWidget.class);

                // When the launcher cannot pin, nothing is requested and the call still reports
                // success below.
                if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                    // Callback broadcast to the widget provider once the widget has been pinned.
                    Intent pinnedWidgetCallbackIntent = new Intent(this, SimpleAppWidget.class);

                    int flg;
                    // FLAG_IMMUTABLE exists from API 23. The same flag choice is repeated for each
                    // PendingIntent this code creates.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        flg = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
                    } else {
                        flg = PendingIntent.FLAG_UPDATE_CURRENT;
                    }
                    // Explicit broadcast to SimpleAppWidget with request code 0. The launcher
                    // sends it after pinning, and SimpleAppWidget.onReceive redraws every instance
                    // on any broadcast.
                    PendingIntent successCallback = PendingIntent.getBroadcast(this, 0,
                            pinnedWidgetCallbackIntent, flg);
                    appWidgetManager.requestPinAppWidget(myProvider, null, successCallback);
                }
            } else {
                Toast.makeText(this, isID ? "Versi Android tidak didukung, silakan tambahkan widget lewat halaman depan."
                                : "The Android version is not supported, please add the widget through the home page."
                        , Toast.LENGTH_LONG).show();
            }

            // Returns here, so pinning never schedules the delayed widget refresh.
            result.success(null);
            return;
        } else if (call.method.equals("ijinkal")) {
            // Boxed Boolean that putBoolean unboxes, so a missing argument throws. The stored flag
            // is what getKabeEvents checks before reading the calendar.
            Boolean isiIjin=call.argument("isiijin");

            // Simpan nilai isiijin di SharedPreferences
            SharedPreferences preferences2 = getSharedPreferences("IJINKAL", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences2.edit();
            editor.putBoolean("ISIIJIN", isiIjin);
            editor.apply();
            result.success(null);
            return;
        } else if (call.method.equals("nextsuntik")) {
            int tahun = call.argument("tahun");
            int bulan = call.argument("bulan");
            int tanggal = call.argument("tanggal");

            // Simpan tanggal suntik berikutnya di SharedPreferences
            SharedPreferences preferences2 = getSharedPreferences("KABE", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = preferences2.edit();
            // Stored as received, with the month from 1 to 12. SimpleAppWidget subtracts one when
            // it reads BULAN back.
            editor.putInt("TANGGAL", tanggal);
            editor.putInt("BULAN", bulan);
            editor.putInt("TAHUN", tahun);
            editor.apply();

            Calendar cal = Calendar.getInstance();
            // Calendar months are zero-based, hence bulan - 1. Seconds and milliseconds keep the
            // current time's values because the instance from getInstance is not cleared.
            cal.set(tahun, bulan - 1, tanggal, 7, 0);
            long startMillis = cal.getTimeInMillis();

            Calendar cal2 = Calendar.getInstance();
            // The lenient Calendar rolls minute 60 over to 08:00, which makes a one-hour event.
            cal2.set(tahun, bulan - 1, tanggal, 7, 60);
            long endMillis = cal2.getTimeInMillis();

            String[]projection = new String[] {
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.DESCRIPTION,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.DTEND,
                    CalendarContract.Events.EVENT_LOCATION,
                    CalendarContract.Events.UID_2445};
            ContentResolver cr = getContentResolver();
            // Every non-deleted event across all calendars, newest start first.
            Cursor cursor2 = cr.query(Uri.parse("content://com.android.calendar/events"), projection, CalendarContract.Events.DELETED + " = ?", new String[]{"0"}, CalendarContract.Events.DTSTART+" DESC");
            cursor2.moveToFirst();
            int counter = cursor2.getCount();
            int  idx = 0;
            String pertamaeventid=null;
            // Walks every row. pertamaeventid is overwritten at each match, so with DESC order it
            // ends as the ID of the earliest-starting "nextsuntik" event, and idx counts all
            // matches.
            for (int i = 0; i < counter; i++) {
                // Column 6 is UID_2445, following the projection order.
                String uniqid = cursor2.getString(6);
                if (uniqid != null &&  uniqid.equals("nextsuntik")) {
                    pertamaeventid = cursor2.getString(0);
                    idx = idx + 1;
                }
                cursor2.moveToNext();
            }
            cursor2.close();

            // Insert the event details into the content provider
            String timezone = TimeZone.getDefault().getID();
            ContentValues values2 = new ContentValues();
            values2.put(CalendarContract.Events.DTSTART, startMillis);
            values2.put(CalendarContract.Events.DTEND, endMillis);
            values2.put(CalendarContract.Events.TITLE, isID ? "Suntik KB Berikutnya" : "Next Shot");
            values2.put(CalendarContract.Events.DESCRIPTION, isID ? "Hari ini jadwal suntik ya, Bunda" : "Today is the vaccination schedule");
            // Writes into the calendar whose _ID is 1.
            values2.put(CalendarContract.Events.CALENDAR_ID, 1);
            values2.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);

            // Same column as CalendarContract.Events.UID_2445. This marker is what the lookup
            // above matches, so later calls update the existing event instead of adding another.
            values2.put("uid2445", "nextsuntik");

            values2.put(CalendarContract.Events.HAS_ALARM, 1);

            // The update path rewrites time, texts, timezone and marker of the found event only.
            // Reminders are added only on the insert path, so this path never touches the
            // Reminders table.
            if (idx>0) {
                Uri updateUri2 = null;
                long eventNUM2 = Long.parseLong(pertamaeventid);
                updateUri2 = ContentUris.withAppendedId(Uri.parse(
                        "content://com.android.calendar/events"), eventNUM2);
                cr.update(updateUri2, values2, null, null);

            } else {
                Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values2);
                // insert gives null when no writable calendar has _ID 1.
                if (uri == null) {
                    result.error("INSERT_FAILED", "Event gagal disimpan di kalender.", null);
                    return;
                }
                //simpan event baru
                // Get the event ID that is the last element in the Uri
                long eventID = Long.parseLong(uri.getLastPathSegment());

                // Simpan alarm
                ContentValues values3 = new ContentValues();
                // Two alerts for the new event: 60 minutes and 24 * 60 = 1440 minutes before
                // start, which is 06:00 that day and 07:00 the day before. Both inserts fill the
                // same three columns, the first by literal names and the second by Reminders
                // constants.
                values3.put("event_id", eventID);
                values3.put("method", CalendarContract.Reminders.METHOD_ALERT);
                values3.put("minutes", 60);
                cr.insert(CalendarContract.Reminders.CONTENT_URI, values3);

                values3 = new ContentValues();
                values3.put(CalendarContract.Reminders.EVENT_ID, eventID);
                values3.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                values3.put(CalendarContract.Reminders.MINUTES, 24 * 60);
                cr.insert(CalendarContract.Reminders.CONTENT_URI, values3);

            }
            // Unlike the other success branches this one does not return, so control falls through
            // to the widget refresh scheduling after the if chain.
            result.success(null);
        } else if (call.method.equals("ambilsuntik")) {

            String text = null;
            try {
                // If building the JSON throws, the trace is printed and Flutter receives null.
                // Without the calendar flag it receives "[]".
                text = getKabeEvents(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            result.success(text);

            return;
        } else if (call.method.equals("tambahsuntik")) {
            System.out.println("status HAID");
            String nama = call.argument("nama");
            String catt = call.argument("catt");
            int tahun = call.argument("tahun");
            int bulan = call.argument("bulan");
            int tanggal = call.argument("tanggal");
            int jam = call.argument("jam");
            int menit = call.argument("menit");
            int siklus = call.argument("siklus");

            // The "kabe-" prefix is what getKabeEvents filters on, so entries made here appear in
            // its list. For example, siklus 3 gives "kabe-3".
            String hasilsiklus = "kabe-" + siklus;


            Calendar cal = Calendar.getInstance();
            // Unboxing int arguments throws NullPointerException when any of them is missing.
            cal.set(tahun, bulan - 1, tanggal, jam, menit);
            long startMillis = cal.getTimeInMillis();

            Calendar cal2 = Calendar.getInstance();
            // menit + 60 rolls over through the lenient Calendar. For example, jam 23 and menit 30
            // end at 00:30 the next day.
            cal2.set(tahun, bulan - 1, tanggal, jam, menit + 60);
            long endMillis = cal2.getTimeInMillis();


            // Insert the event details into the content provider
            String timezone = TimeZone.getDefault().getID();
            ContentResolver cr = getContentResolver();
            ContentValues values2 = new ContentValues();
            values2.put(CalendarContract.Events.DTSTART, startMillis);
            values2.put(CalendarContract.Events.DTEND, endMillis);
            values2.put(CalendarContract.Events.TITLE, nama);
            values2.put(CalendarContract.Events.DESCRIPTION, catt);
            values2.put(CalendarContract.Events.CALENDAR_ID, 1);
            values2.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);

            values2.put("uid2445", hasilsiklus);

            // No reminders are created for these entries.
            values2.put(CalendarContract.Events.HAS_ALARM, 0);


            // The returned URI is used only to detect failure.
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values2);
            if (uri == null) {
                result.error("INSERT_FAILED", "Event gagal disimpan di kalender.", null);
                return;
            }

            Toast.makeText(this, isID ? "Data Berhasil Ditambahkan" : "Data Successfully Added", Toast.LENGTH_LONG).show();

            result.success(null);
            return;
        } else if (call.method.equals("editsuntik")) {
            // The ID arrives as a string, such as the "eventid" value from getKabeEvents.
            // Integer.parseInt below throws NumberFormatException on non-numeric text.
            String eventID = call.argument("eventID");
            String catt = call.argument("catt");
            int tahun = call.argument("tahun");
            int bulan = call.argument("bulan");
            int tanggal = call.argument("tanggal");
            int jam = call.argument("jam");
            int menit = call.argument("menit");
            int siklus = call.argument("siklus");

            String hasilsiklus = "kabe-" + siklus;


            Calendar cal = Calendar.getInstance();
            cal.set(tahun, bulan - 1, tanggal, jam, menit);
            long startMillis = cal.getTimeInMillis();

            Calendar cal2 = Calendar.getInstance();
            cal2.set(tahun, bulan - 1, tanggal, jam, menit + 60);
            long endMillis = cal2.getTimeInMillis();


            // Update the event details in the content provider
            String timezone = TimeZone.getDefault().getID();
            ContentResolver cr = getContentResolver();
            ContentValues values2 = new ContentValues();
            values2.put(CalendarContract.Events.DTSTART, startMillis);
            values2.put(CalendarContract.Events.DTEND, endMillis);
            // Title and calendar are left as they were. Only time, description, timezone, marker
            // and alarm flag are rewritten.
            values2.put(CalendarContract.Events.DESCRIPTION, catt);
            values2.put(CalendarContract.Events.EVENT_TIMEZONE, timezone);
            values2.put("uid2445", hasilsiklus);
            values2.put(CalendarContract.Events.HAS_ALARM, 0);
            int eventNUM = Integer.parseInt(eventID);

            Uri updateUri = ContentUris.withAppendedId(Uri.parse("content://com.android.calendar/events"), eventNUM);
            cr.update(updateUri, values2, null, null);


            Toast.makeText(this, isID ? "Data Berhasil Diedit" : "Data Successfully Edited", Toast.LENGTH_LONG).show();

            result.success(null);
            return;
        } else if (call.method.equals("hapussuntik")) {
            String eventID = call.argument("eventID");

            int eventNUM = Integer.parseInt(eventID);
            Uri eventUri = ContentUris.withAppendedId(
                    Uri.parse("content://com.android.calendar/events"), eventNUM);
            ContentResolver cr = getContentResolver();
            // Removes the row through the events URI for that ID.
            cr.delete(eventUri, null, null);

            Toast.makeText(this, isID ? "Berhasil Dihapus" : "Successfully Deleted", Toast.LENGTH_LONG).show();

            result.success(null);
            return;
        } else {
            // Metode tidak valid
            result.error("METHOD_NOT_FOUND", "Metode tidak ditemukan.", null);
            // Unknown method names get an error and no widget refresh.
            return;
        }

        // Perbarui widget 5 detik lagi
        Long waktunya = Calendar.getInstance().getTimeInMillis() + 5000;
        // Panggil scheduleWidgetUpdate di sini
        scheduleWidgetUpdate(waktunya);

    }

    // Method untuk mengambil event suntik KB dari kalender sebagai JSON
    public static String getKabeEvents(MainActivity activity) throws JSONException {
        SharedPreferences preferencex;
        preferencex = activity.getSharedPreferences("IJINKAL", Context.MODE_PRIVATE);
        // Defaults to false, so until Flutter calls "ijinkal" with true this returns "[]".
        boolean isiizin= preferencex.getBoolean("ISIIJIN", false);
        // Kalender hanya dibaca bila izin sudah diberikan
        if (isiizin) {

            JSONObject datakabe = new JSONObject();
            JSONArray arrKabe = new JSONArray();

            String[]projection = new String[] {
                    CalendarContract.Events._ID,
                    CalendarContract.Events.TITLE,
                    CalendarContract.Events.DESCRIPTION,
                    CalendarContract.Events.DTSTART,
                    CalendarContract.Events.DTEND,
                    CalendarContract.Events.EVENT_LOCATION,
                    CalendarContract.Events.UID_2445};
            ContentResolver cr = activity.getContentResolver();
            // Same query as the nextsuntik branch, so the JSON array comes out ordered by newest
            // start first.
            Cursor cursor2 = cr.query(Uri.parse("content://com.android.calendar/events"), projection, CalendarContract.Events.DELETED + " = ?", new String[]{"0"}, CalendarContract.Events.DTSTART+" DESC");
            cursor2.moveToFirst();
            int counter = cursor2.getCount();
            for (int i = 0; i < counter; i++) {
                String uniqid = cursor2.getString(6);
                // The prefix match takes entries from tambahsuntik and editsuntik and leaves out
                // the "nextsuntik" row.
                if (uniqid != null && uniqid.startsWith("kabe")) {
                    datakabe.put("eventid", cursor2.getString(0));
                    datakabe.put("title",cursor2.getString(1));
                    datakabe.put("deskripsi", cursor2.getString(2));
                    // getString on these integer columns yields decimal strings of epoch
                    // milliseconds, not formatted dates.
                    datakabe.put("waktuawal", cursor2.getString(3));
                    datakabe.put("waktuakhir", cursor2.getString(4));
                    datakabe.put("lokasinya", cursor2.getString(5));
                    datakabe.put("kodeunik", cursor2.getString(6));
                    arrKabe.put(datakabe);
                    // A fresh object for the next row. JSONArray.put stores the reference, so
                    // reusing one object would make every entry show the last row written.
                    datakabe = new JSONObject();

                }
                cursor2.moveToNext();
            }
            cursor2.close();
            // Shape:
            // [{"eventid":…,"title":…,"deskripsi":…,"waktuawal":…,"waktuakhir":…,"lokasinya":…,"kodeunik":…},
            // …].
            String gabungan = arrKabe.toString();
            System.out.println("gabungan");
            System.out.println(gabungan);
            return gabungan;

        } else {
            return"[]";

        }

    }

    /**
     * The handler set here runs on the platform main thread, which the Toast calls in the branches
     * rely on.
     */
    @Override
    public void configureFlutterEngine(@NonNull FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);

        // Inisialisasi MethodChannel dengan nama saluran yang sama dengan yang digunakan di sisi Dart
        final MethodChannel channel = new MethodChannel(flutterEngine.getDartExecutor().getBinaryMessenger(), "kalenderkbsuntik");

        // Set handler untuk menangani panggilan metode dari sisi Dart
        channel.setMethodCallHandler((call, result) -> {


            // Panggil handleMethodCall dengan argumen yang diperlukan di sini
            handleMethodCall(call, result);

        });
    }

    // Method untuk menjadwalkan pembaruan
    public void scheduleWidgetUpdate(Long waktunya) {
        // Pastikan Android API level 23 atau yang lebih tinggi untuk menggunakan doze mode
        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        // Explicit intent with no action. SimpleAppWidget.onReceive redraws on any broadcast, so
        // no action is needed.
        Intent updateIntent = new Intent(this, SimpleAppWidget.class);
        PendingIntent pendingIntent = null;
        int flg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flg = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flg = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Request code 4 keeps this apart from the pin callback's code 0. Each call builds a
        // matching PendingIntent, so AlarmManager replaces the earlier alarm, and rapid calls
        // leave only the latest refresh pending.
        pendingIntent = PendingIntent.getBroadcast(this, 4, updateIntent, flg);

        // Jadwalkan pembaruan pada waktu yang diberikan
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // RTC_WAKEUP takes wall-clock milliseconds, matching the Calendar-based time passed
            // in. The AllowWhileIdle variant still fires in Doze.
            alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, waktunya, pendingIntent);
        } else {
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, waktunya, pendingIntent);
        }
    }

}
