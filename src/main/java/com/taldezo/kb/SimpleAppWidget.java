/*
 * Draws a home-screen widget that counts the days to the next injection date and, on certain days,
 * posts a reminder notification. Any broadcast reaching onReceive redraws every instance through
 * onUpdate. updateWidget then reads the date that MainActivity's nextsuntik branch stored under
 * "KABE" and the language flag under "ISID". It computes the signed day difference, fills the
 * RemoteViews texts and sets a tap target that opens MainActivity. The "KABE" file also holds the
 * tag of the last reminder shown under "IDKB", which keeps each reminder to one notification, and
 * showNotification builds that notification with a back stack into MainActivity.
 */
package com.taldezo.kb;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.RemoteViews;

import java.util.Calendar;
import java.util.Date;

/**
 * Implementation of App Widget functionality.
 */
public class SimpleAppWidget extends AppWidgetProvider {

    /**
     * Rebuilds one widget instance from stored state. With several instances the reminder check
     * runs once per instance, but the IDKB tag lets only the first of them post.
     */
    private void updateWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {

        SharedPreferences preferencex;
        int tanggal,bulan,tahun;
        preferencex = context.getSharedPreferences("KABE", Context.MODE_PRIVATE);

        // Before any nextsuntik call all three read 0, so bulan becomes -1 and the month switch
        // below falls to its default.
        tanggal = preferencex.getInt("TANGGAL", 0);
        bulan = preferencex.getInt("BULAN", 0);
        // Converts the stored 1-based month to Calendar's zero-based one.
        bulan=bulan-1;
        tahun = preferencex.getInt("TAHUN", 0);



        // Ambil SharedPreferences untuk membaca isID
        SharedPreferences preferences = context.getSharedPreferences("ISID", Context.MODE_PRIVATE);
        boolean isID = preferences.getBoolean("isID", false);

// waktu sekarang
        Calendar cal = Calendar.getInstance();

        // The current instant is captured before the fields change. cal keeps this time of day, so
        // the difference is a whole number of days apart from DST shifts.
        Date d= cal.getTime();

        // Only the date fields move. For example, a stored date two days ahead gives 48 hours,
        // which is 2, and yesterday's gives -1.
        cal.set(Calendar.DATE, tanggal);
        cal.set(Calendar.MONTH, bulan);
        cal.set(Calendar.YEAR, tahun);

        // Rounded to whole days, so a 23- or 25-hour gap across a DST change still counts as 1.
        long diffInDays = Math.round(( ( cal.getTime() ).getTime() - d.getTime() ) / 1000.0 / 60 / 60 / 24);

        String tx="";
        // Zero counts as remaining, so on the day itself the widget shows 0 with the remaining
        // text.
        if (diffInDays<0) {
            tx=isID ? "hari lewat" : "days\npassed";
        } else {
            tx=isID ? "hari lagi" : "days\nremaining";
        }

        String hasilharinya = null,hasilbulannya;
        // Weekday of the stored target date, not of today.
        int kalender_hari = cal.get(Calendar.DAY_OF_WEEK);
        switch (kalender_hari) {
            case Calendar.SUNDAY:
                hasilharinya=isID ? "Minggu" : "Sunday";
                break;
            case Calendar.MONDAY:
                hasilharinya=isID ? "Senin" : "Monday";
                break;
            case Calendar.TUESDAY:
                hasilharinya=isID ? "Selasa" : "Tuesday";
                break;
            case Calendar.WEDNESDAY:
                hasilharinya=isID ? "Rabu" : "Wednesday";
                break;
            case Calendar.THURSDAY:
                hasilharinya=isID ? "Kamis" : "Thursday";
                break;
            case Calendar.FRIDAY:
                hasilharinya=isID ? "Jumat" : "Friday";
                break;
            case Calendar.SATURDAY:
                hasilharinya=isID ? "Sabtu" : "Saturday";
                break;
        }

        // bulan is zero-based here, matching Calendar.JANUARY = 0 through DECEMBER = 11.
        switch (bulan) {
            case Calendar.JANUARY:
                hasilbulannya = isID ? "Januari" : "January";
                break;
            case Calendar.FEBRUARY:
                hasilbulannya = isID ? "Februari" : "February";
                break;
            case Calendar.MARCH:
                hasilbulannya = isID ? "Maret" : "March";
                break;
            case Calendar.APRIL:
                hasilbulannya = isID ? "April" : "April";
                break;
            case Calendar.MAY:
                hasilbulannya = isID ? "Mei" : "May";
                break;
            case Calendar.JUNE:
                hasilbulannya = isID ? "Juni" : "June";
                break;
            case Calendar.JULY:
                hasilbulannya = isID ? "Juli" : "July";
                break;
            case Calendar.AUGUST:
                hasilbulannya = isID ? "Agustus" : "August";
                break;
            case Calendar.SEPTEMBER:
                hasilbulannya = isID ? "September" : "September";
                break;
            case Calendar.OCTOBER:
                hasilbulannya = isID ? "Oktober" : "October";
                break;
            case Calendar.NOVEMBER:
                hasilbulannya = isID ? "Nopember" : "November";
                break;
            case Calendar.DECEMBER:
                hasilbulannya = isID ? "Desember" : "December";
                break;
            default:
                hasilbulannya = null; // Default case if value doesn't match any
                break;
        }


        // Reads as weekday name, day, month name, year, using the stored day and year. A null
        // month name appears as the text "null".
        String capkalender = hasilharinya + ", " + tanggal + " " + hasilbulannya + " " + tahun;
        String jadwal = isID ? "Jadwal Suntik" : "Next Shot";



        // Construct the RemoteViews object
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.simple_app_widget2);
        // Shown as a signed number, so past dates appear negative.
        views.setTextViewText(R.id.appwidget_jumlahhari, String.valueOf(diffInDays));
        views.setTextViewText(R.id.appwidget_jadwal, jadwal);
        views.setTextViewText(R.id.appwidget_tanggal,capkalender);
        views.setTextViewText(R.id.appwidget_hari,tx);

        // Create an intent to launch the app
        Intent intent = new Intent(context, MainActivity.class);

        int flg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flg = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flg = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        // Request code 0 with FLAG_UPDATE_CURRENT, so all instances share one PendingIntent that
        // opens MainActivity.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, flg);
        views.setOnClickPendingIntent(R.id.kotakpendinginput, pendingIntent);

        String reminderText = "";
        String stxt = "";
        String greeting=isID ? "Hai Bunda," : "Halo,";
        // Reminders are considered only from 06:00 on, when the hour is above 5. Before that the
        // widget still redraws but no notification is posted.
        if(Calendar.getInstance().get(Calendar.HOUR_OF_DAY)>5) {
            if (isID) {
                // Only offsets 7, 3, 1, 0, -1, -2 and -3 give a reminder, each with its own tag in
                // stxt. Any other offset maps to "tidak", which means none.
                if (diffInDays == 7) {
                    reminderText = "Jadwal suntik KB seminggu lagi";
                    stxt = "tujuh";
                } else if (diffInDays == 3) {
                    reminderText = "Jadwal suntik KB 3 hari lagi";
                    stxt = "tiga";
                } else if (diffInDays == 1) {
                    reminderText = "Besok jadwal suntik ya";
                    stxt = "besok";
                } else if (diffInDays == 0) {
                    reminderText = "Hari ini jadwal suntik Kb ya Bunda";
                    stxt = "saatnya";
                } else if (diffInDays == -1) {
                    reminderText = "Apakah Bunda sudah suntik KB?";
                    stxt = "minsatu";
                } else if (diffInDays == -2) {
                    reminderText = "Apakah Bunda sudah suntik KB?";
                    stxt = "mindua";
                } else if (diffInDays == -3) {
                    reminderText = "Apakah Bunda sudah suntik KB?";
                    stxt = "mindtiga";
                } else {
                    reminderText = "";
                    stxt = "tidak";
                }

            } else {
                // Same offsets with English texts. These tags differ from the Indonesian ones, so
                // after a language switch on a reminder day the tag no longer matches IDKB.
                if (diffInDays == 7) {
                    reminderText = "KB injection schedule in a week";
                    stxt = "seven";
                } else if (diffInDays == 3) {
                    reminderText = "KB injection schedule in 3 days";
                    stxt = "three";
                } else if (diffInDays == 1) {
                    reminderText = "Tomorrow is the KB injection schedule";
                    stxt = "tomorrow";
                } else if (diffInDays == 0) {
                    reminderText = "Today is the KB injection schedule, dear";
                    stxt = "time";
                } else if (diffInDays == -1) {
                    reminderText = "Have you had the KB injection?";
                    stxt = "oneMinus";
                } else if (diffInDays == -2) {
                    reminderText = "Have you had the KB injection?";
                    stxt = "twoMinus";
                } else if (diffInDays == -3) {
                    reminderText = "Have you had the KB injection?";
                    stxt = "threeMinus";
                } else {
                    reminderText = "";
                    stxt = "tidak";
                }

            }

            // Tampilkan setiap pengingat hanya sekali
            String shownReminderTag = preferencex.getString("IDKB", "");
            // Worked case: with 3 days left, the first update after 06:00 posts and stores
            // "three", and later updates that day match and skip. The next day the tag is "tidak",
            // IDKB keeps "three", and nothing is posted.
            if (!stxt.equals("tidak")) {
                if (!stxt.equals(shownReminderTag)) {
                    showNotification(context, greeting, reminderText);
                    SharedPreferences.Editor editor = preferencex.edit();
                    // Written only after posting, so a day without a reminder leaves the previous
                    // tag in place.
                    editor.putString("IDKB", stxt);
                    editor.apply();
                }
            }

        }

        // Instruct the widget manager to update the widget
        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    /**
     * Posts with fixed notification ID 0, so a new reminder replaces the previous one instead of
     * stacking.
     */
    public void showNotification(Context mContext,String title, String message) {


        Intent intent = new Intent(mContext, MainActivity.class);



        // The back stack is built from MainActivity's declared parent, so pressing back from the
        // opened notification follows that stack.
        TaskStackBuilder stackBuilderUtama = TaskStackBuilder.create(mContext);
        stackBuilderUtama.addParentStack(MainActivity.class);
        stackBuilderUtama.addNextIntent(intent);
        int flg;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            flg = PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE;
        } else {
            flg = PendingIntent.FLAG_UPDATE_CURRENT;
        }
        PendingIntent resultPendingIntentUtama = stackBuilderUtama.getPendingIntent(0, flg);


        // Plays the default notification sound and removes itself when tapped.
        Notification.Builder notificationBuilderUtama = new Notification.Builder(mContext)
                .setContentTitle(title)
                .setContentText(message)
                .setSmallIcon(R.drawable.launch_background)
                .setAutoCancel(true)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setShowWhen(true)
                .setContentIntent(resultPendingIntentUtama);

        NotificationManager notificationManagerUtama = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

        // From API 26 a notification needs a channel. Creating one whose ID already exists does
        // not add a second channel, so this can run on every reminder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String NOTIFICATION_CHANNEL_ID = "com.taldezo.kb";
            NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, "notif", NotificationManager.IMPORTANCE_HIGH);

            notificationBuilderUtama.setChannelId(NOTIFICATION_CHANNEL_ID);
            notificationManagerUtama.createNotificationChannel(notificationChannel);
        }

        Notification notificationUtama = notificationBuilderUtama.build();

        notificationManagerUtama.notify(0, notificationUtama);

    }

    /**
     * Any broadcast redraws all instances first, including the alarm from MainActivity and the pin
     * callback, neither of which carries an action. super.onReceive then dispatches by action, so
     * a standard APPWIDGET_UPDATE broadcast reaches onUpdate a second time.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        System.out.println("welcome onreceive 1");
        // Get the AppWidgetManager instance
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
        // Get the ids of all instances of this widget currently added
        int[] appWidgetIds = appWidgetManager.getAppWidgetIds(
                new ComponentName(context.getPackageName(), getClass().getName()));
        // Delegate the intent to the method responsible for updating all widget ids
        onUpdate(context, appWidgetManager, appWidgetIds);
        super.onReceive(context, intent);
        System.out.println("welcome onreceive 2");
    }


    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        // There may be multiple widgets active, so update all of them
        System.out.println("welcome update");

        // An empty ID array, when no instance is placed, does nothing.
        for (int appWidgetId : appWidgetIds) {
            updateWidget(context, appWidgetManager, appWidgetId);
        }

    }


}
