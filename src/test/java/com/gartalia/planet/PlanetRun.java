package com.gartalia.planet;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.gartalia.planet.receiver.IARecevier;
import com.garviren.httpserver.callback.CallbackServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Robolectric hosts the activities, with the replacement HTTP server app bound.
 * mvn -q test -Dtest='PlanetRun#box' -Daction=... -DuserInfo=... [-Dstate=N]
 * mvn -q test -Dtest='PlanetRun#phone' -Dcontact=... -Dcontent=... -Dapk=...
 */
@RunWith(RobolectricTestRunner.class)
public class PlanetRun {

    static CommmunicationRegistrar sender;

    /** Binds a new CallbackServer for the registrar's intent, as Android resolves it to the server app. */
    static void bindServer() {
        Intent intent = new Intent("com_garviren_httpserver_callback_CallbackServer").setPackage("com.garviren.httpserver");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.garviren.httpserver", CallbackServer.class.getName()), new CallbackServer());
    }

    /** Binds the server and lets the connection happen, then launches the box activity. */
    static MainActivity launchBox() {
        bindServer();
        sender = new CommmunicationRegistrar(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** Sends userInfo to the receiver of the action, as the server does for an HTTP request, and returns the reply. */
    static String send(String action, String userInfo) {
        final String[] reply = {null};
        Bundle bundle = new Bundle();
        bundle.putString("userInfo", Uri.encode(userInfo));
        sender.sendData(new IARecevier(action, RuntimeEnvironment.getApplication()) {
            @Override
            public String takeData(JSONObject jsonObject) {
                return null;
            }

            @Override
            public void onReceiveServerResponse(String msgType) {
                reply[0] = msgType;
            }
        }, bundle, "com.gartalia.ebook", action);
        return reply[0];
    }

    @Test
    public void box() {
        ShadowLog.stream = System.out;
        MainActivity activity = launchBox();
        if (System.getProperty("state") != null) {
            activity.unityCallSetState(Integer.parseInt(System.getProperty("state")));
        }
        System.out.println("reply: " + send(System.getProperty("action"), System.getProperty("userInfo")));
    }

    @Test
    public void phone() {
        com.gartalia.phone.planet.MainActivity activity =
                Robolectric.buildActivity(com.gartalia.phone.planet.MainActivity.class).setup().get();
        System.out.println("payload: " + activity.getSuggestJson(System.getProperty("contact"), System.getProperty("content")));
        activity.installapk(System.getProperty("apk"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        System.out.println("started: " + started.getAction() + " " + started.toUri(0));
        System.out.println("finishing: " + activity.isFinishing());
    }
}
