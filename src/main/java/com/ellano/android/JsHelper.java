/*
 * Exposes device and app services of a host Activity as plain methods that take and return strings
 * or booleans: last GPS fix, status-bar notification, notification sound, alert dialog, URL
 * opening, app name and version, and a string key-value store. The constructor captures the host
 * and its private preferences, and every method works through that host. _put and _get share the
 * preferences object, so values written by one are read back by the other.
 */
package com.ellano.android;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;

import java.util.List;

public class JsHelper {
    Activity host;
    LocationManager locManager;
    SharedPreferences sharedPref;

    public JsHelper(Activity activity) {
        this.host = activity;
        // Preferences come from the host activity, so the store is scoped to that activity rather
        // than the whole app.
        sharedPref = host.getPreferences(Context.MODE_PRIVATE);
    }

    public String gps() {
        // Use the LocationManager class to obtain GPS locations
        locManager =  (LocationManager) this.host.getSystemService(Context.LOCATION_SERVICE);

        Location loc = locManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        // With no cached GPS fix this returns an empty string, which callers must read as "no
        // location".
        if (loc == null) return "";
        // Degrees are scaled to millionths and truncated toward zero, so 12.3456789 becomes
        // 12345678 and the result looks like "12345678,-98765432".
        int latitude = (int)(loc.getLatitude() * 1e6);
        int longitude = (int)(loc.getLongitude() * 1e6);
        return latitude + "," + longitude;
    }

    public void notify(String msg_title, String msg_summary) {
        CharSequence tickerText = host.getResources().getString(R.string.app_name);
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        Notification noti = new Notification(icon, tickerText, when+10*1000);
        noti.flags = Notification.FLAG_INSISTENT;

        Notification notification = new Notification();
        notification.icon=icon;
        notification.tickerText =  msg_title + "(" + msg_summary + ")";
        notification.when = System.currentTimeMillis();
        notification.defaults |= Notification.DEFAULT_SOUND;
        // FLAG_INSISTENT repeats the sound until the notification is cancelled or the notification
        // window is opened.
        notification.flags = Notification.FLAG_INSISTENT;
        // Tapping the notification starts MainActivity.
        PendingIntent contentIntent =  PendingIntent.getActivity(host, 0, new Intent(host, MainActivity.class), 0);
        notification.setLatestEventInfo(host, msg_title, msg_summary, contentIntent);
        NotificationManager nm = (NotificationManager)host.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 2 makes each call replace the previous notification instead of adding
        // another.
        nm.notify(2, notification);
    }

    public boolean isBackground() {
        boolean isBackground = false;
        ActivityManager activityManager = (ActivityManager) host.getSystemService(Context.ACTIVITY_SERVICE);

        List<RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        for (RunningAppProcessInfo appProcess : appProcesses) {

            // Only the first process whose name equals the package decides the answer; if none
            // matches, the method returns false.
            if (appProcess.processName.equals(host.getPackageName())) {

                // Only IMPORTANCE_BACKGROUND counts as background; any other importance level
                // reports false.
                if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_BACKGROUND) {
                    Log.i("后台", appProcess.processName);
                    isBackground = true;
                } else {
                    Log.i("前台", appProcess.processName);
                    isBackground = false;
                }
                break;
            }
        }
        return isBackground;
    }

    public void sound_alert() {
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        Ringtone ringtone = RingtoneManager.getRingtone(host.getApplicationContext(), notification);
        ringtone.play();
    }

    public void open_url(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no installed app handles the URI, ActivityNotFoundException reaches the caller.
        host.startActivity(intent);
    }

    public String app_name() {
        return host.getResources().getString(R.string.app_name);
    }

    public String version() {
        PackageManager pm = host.getPackageManager();
        String pkgName = host.getPackageName();
        String versionName = "";
        try {
            PackageInfo pi = pm.getPackageInfo(pkgName, 0);
            // Any lookup failure leaves the result as the empty string.
            versionName = pi.versionName;
        } catch (Exception e) {
        }
        return versionName;
    }

    public void alert(String msg) {
        new AlertDialog.Builder(host)
            .setTitle(host.getString(R.string.app_name))
            .setMessage(msg)
            .setPositiveButton("确定", null)
            .show();
    }

    public void _put(String key, String value) {
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString(key, value);
        // commit writes synchronously, so a later _get sees the value.
        editor.commit();
    }

    public String _get(String key) {
        // A missing key returns "", the same as a stored empty string.
        return sharedPref.getString(key, "");
    }
}
