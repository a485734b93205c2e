/*
 * Checks two behaviours of the phone activity under Robolectric: the JSON that getSuggestJson
 * builds from a contact and a suggestion, and the install intent that installapk starts before the
 * activity finishes.
 */
package com.gartalia.phone.planet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit makes a new test instance for each test method, so each test gets its own activity,
     * set up through its whole launch lifecycle.
     */
    private final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    @Test
    public void suggestJsonCarriesTheSuggestionAndDeviceFields() throws Exception {
        JSONObject json = new JSONObject(activity.getSuggestJson("me@example.org", "more levels"));
        assertEquals("me@example.org", json.getString("contact"));
        assertEquals("more levels", json.getString("content"));
        // channel, clientId and appver are fixed values, and ro joins the screen width and height
        // with "_", for example "480_800".
        assertEquals("26", json.getString("channel"));
        assertEquals("26", json.getString("clientId"));
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        assertEquals(metrics.widthPixels + "_" + metrics.heightPixels, json.getString("ro"));
        assertEquals("1.0", json.getString("appver"));
        // With no device id set on the telephony manager, the imei field falls back to "unknow".
        assertEquals("unknow", json.getString("imei"));

        // Setting a device id between two calls shows that imei is read again on each call, while
        // udid stays the same from call to call.
        shadowOf((TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("490154203237518");
        JSONObject again = new JSONObject(activity.getSuggestJson("", ""));
        assertEquals("490154203237518", again.getString("imei"));
        assertEquals(json.getString("udid"), again.getString("udid"));
    }

    @Test
    public void installapkViewsTheFileAndFinishes() {
        activity.installapk("/sdcard/game.apk");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.fromFile(new File("/sdcard/game.apk")), started.getData());
        assertEquals("application/vnd.android.package-archive", started.getType());
        // assertEquals on the whole flag set means FLAG_ACTIVITY_NEW_TASK must be the only flag.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, started.getFlags());
        assertTrue(activity.isFinishing());
    }
}
