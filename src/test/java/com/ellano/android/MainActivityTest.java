/*
 * Robolectric tests that call the JsHelper bridge directly and check each call against the
 * shadowed Android services it uses: location, notifications, running processes, media playback,
 * started activities, dialogs and stored values. The field initializers build an activity, find
 * its WebView and take the bridge registered under android. JUnit creates a new test instance per
 * method, so each test gets its own activity and bridge.
 */
package com.ellano.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.Settings;
import android.webkit.WebView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Setup runs the activity through its lifecycle, so onCreate has already loaded the page and
     * registered the bridge before the next two fields read them.
     */
    MainActivity activity = Robolectric.setupActivity(MainActivity.class);
    WebView webView = activity.findViewById(R.id.webview);
    JsHelper bridge = (JsHelper) shadowOf(webView).getJavascriptInterface("android");

    @Test
    public void startLoadsThePageWithTheBridge() {
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals("file:///android_asset/index.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(activity, bridge.host);
    }

    @Test
    public void gps() {
        // With no last known GPS location, the bridge returns an empty string.
        assertEquals("", bridge.gps());
        Location loc = new Location(LocationManager.GPS_PROVIDER);
        loc.setLatitude(48.8583701);
        loc.setLongitude(2.2944813);
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, loc);
        // Coordinates come back as whole millionths of a degree joined by a comma: 48.8583701
        // becomes 48858370 and 2.2944813 becomes 2294481.
        assertEquals("48858370,2294481", bridge.gps());
    }

    @Test
    public void notifyOpensTheApp() {
        bridge.notify("title", "summary");
        Notification n = shadowOf((NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(2);
        assertEquals("title(summary)", n.tickerText);
        assertEquals("title", n.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("summary", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // Flags must equal FLAG_INSISTENT exactly, so the test fails if any other flag is also
        // set.
        assertEquals(Notification.FLAG_INSISTENT, n.flags);
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void isBackgroundLooksAtThisAppOnly() {
        // With no processes given to the shadow, the result is false.
        assertFalse(bridge.isBackground());
        ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        RunningAppProcessInfo other = new RunningAppProcessInfo("other", 1, null);
        RunningAppProcessInfo app = new RunningAppProcessInfo(activity.getPackageName(), 2, null);
        other.importance = app.importance = RunningAppProcessInfo.IMPORTANCE_BACKGROUND;
        // A background process under another package name must not count as this app.
        shadowOf(am).setProcesses(Arrays.asList(other));
        assertFalse(bridge.isBackground());
        shadowOf(am).setProcesses(Arrays.asList(other, app));
        assertTrue(bridge.isBackground());
    }

    @Test
    public void soundAlertPlays() {
        // Registering a duration for the default notification sound lets the shadow player prepare
        // and start it; the ring stream volume is then set to 5.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(activity, Settings.System.DEFAULT_NOTIFICATION_URI),
                new ShadowMediaPlayer.MediaInfo(1000, 0));
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE)).setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        MediaPlayer[] player = new MediaPlayer[1];
        // The create listener captures whichever MediaPlayer the bridge builds, so the test can
        // check that it is playing.
        ShadowMediaPlayer.setCreateListener((p, shadow) -> player[0] = p);
        bridge.sound_alert();
        assertTrue(player[0].isPlaying());
    }

    @Test
    public void openUrl() {
        bridge.open_url("https://example.com/");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/"), intent.getData());
    }

    @Test
    public void appNameAndVersion() {
        assertEquals("Web Helper", bridge.app_name());
        assertEquals("1.0", bridge.version());
    }

    @Test
    public void alert() {
        bridge.alert("hello");
        ShadowAlertDialog dialog = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The dialog title matches the value that app_name returns.
        assertEquals("Web Helper", dialog.getTitle());
        assertEquals("hello", dialog.getMessage());
    }

    @Test
    public void putThenGet() {
        // A key that was never stored reads as an empty string.
        assertEquals("", bridge._get("k"));
        bridge._put("k", "v1");
        assertEquals("v1", bridge._get("k"));
        bridge._put("k", "v2");
        // A new activity with a new JsHelper still reads v2, so stored values outlive the helper
        // instance, and a later put replaces the earlier value.
        assertEquals("v2", new JsHelper(Robolectric.setupActivity(MainActivity.class))._get("k"));
    }
}
