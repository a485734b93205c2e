/*
 * Drives the box activity's request handling from start to end. send hands a URL-encoded userInfo
 * to the bound CallbackServer, which calls the receiver registered for that action and returns its
 * reply. game reads back each message the activity passed to UnityPlayer, which the player logs
 * under the tag "Unity". Most tests start with launchBox, which binds the server and idles the
 * main looper so that the registrar is connected before the activity registers its receivers. The
 * last test clears the registrar's static connection state so that registration happens before the
 * connection.
 */
package com.gartalia.planet;

import static com.gartalia.planet.PlanetRun.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.gartalia.planet.receiver.IARecevier;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The prefix leaves the object open, so each test appends its own fields and then the closing
     * "}".
     */
    private static final String V1 = "{\"protocol_version\":\"1.0\",\"command_id\":\"7\"";

    /** The messages that reached the game, one a line. */
    private static String game() {
        StringBuilder messages = new StringBuilder();
        // Messages are joined in the order they were logged, so the assertions check the order of
        // calls as well as their text.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.append(item.msg).append('\n');
        }
        return messages.toString();
    }

    @Test
    public void gobackQuitsOnlyInStateZero() throws Exception {
        MainActivity activity = PlanetRun.launchBox();
        JSONObject reply = new JSONObject(send("goback", V1 + "}"));
        assertTrue(reply.getBoolean("quit"));
        assertEquals("7", reply.getString("command_id"));
        assertEquals(0, reply.getInt("rtn_code"));
        assertEquals("Unity3DForAndroid.AndroidActionBack()\n", game());
        // Once the state is set to 1, goback still answers but no longer asks to quit.
        activity.unityCallSetState(1);
        assertFalse(new JSONObject(send("goback", V1 + "}")).getBoolean("quit"));
    }

    @Test
    public void flipAndClickReachTheGame() {
        PlanetRun.launchBox();
        send("flip", V1 + ",\"dir\":3}");
        send("click", V1 + "}");
        assertEquals("Unity3DForAndroid.AndroidFilpDiretion(3)\nUnity3DForAndroid.AndroidClick()\n", game());
    }

    @Test
    public void slowFlipTurnsDirIntoXAndY() {
        PlanetRun.launchBox();
        // Directions 1 to 4 map to x,y pairs (-1,0), (1,0), (0,-1) and (0,1), and each pair is
        // sent as "x#y".
        for (int dir = 1; dir <= 4; dir++) {
            send("slow_flip", V1 + ",\"dir\":" + dir + "}");
        }
        assertEquals("Unity3DForAndroid.AndroidSlowFlip(-1.0#0.0)\nUnity3DForAndroid.AndroidSlowFlip(1.0#0.0)\n"
                + "Unity3DForAndroid.AndroidSlowFlip(0.0#-1.0)\nUnity3DForAndroid.AndroidSlowFlip(0.0#1.0)\n", game());
    }

    @Test
    public void slowTouchSendsXAndY() {
        PlanetRun.launchBox();
        send("slow_touch", V1 + ",\"x\":0.25,\"y\":0.75}");
        assertEquals("Unity3DForAndroid.AndroidSlowFlip(0.25#0.75)\n", game());
    }

    @Test
    public void detailsWrapsDefaultData() throws Exception {
        MainActivity activity = PlanetRun.launchBox();
        JSONObject reply = new JSONObject(send("details", V1 + "}"));
        try (InputStream asset = activity.getAssets().open("default_data")) {
            // The "\A" delimiter makes next() return the whole asset. Both sides are reparsed, so
            // they are serialised the same way and text formatting does not count.
            String data = new Scanner(asset, "UTF-8").useDelimiter("\\A").next();
            assertEquals(new JSONObject(data).toString(), reply.getJSONObject("body").toString());
        }
        assertEquals(1, reply.getInt("Type"));
        assertEquals(0, reply.getInt("state"));
        assertEquals(0, reply.getInt("rtn_code"));
    }

    @Test
    public void onlyProtocolOneReachesTheGame() throws Exception {
        PlanetRun.launchBox();
        // A missing protocol_version and version "2.0" both get rtn_code 1, and neither reaches
        // the game.
        assertEquals(1, new JSONObject(send("click", "{\"command_id\":\"7\"}")).getInt("rtn_code"));
        assertEquals(1, new JSONObject(send("click", "{\"protocol_version\":\"2.0\"}")).getInt("rtn_code"));
        assertEquals("", game());
    }

    @Test
    public void unregisteredReceiverGetsNoRequests() {
        PlanetRun.launchBox();
        IARecevier receiver = new IARecevier("click", RuntimeEnvironment.getApplication()) {
            @Override
            public String takeData(JSONObject jsonObject) {
                return "taken";
            }
        };
        // The server keeps one listener for each id and action, so this receiver replaces the
        // activity's click receiver. After it is unregistered, nothing answers and send returns
        // null.
        PlanetRun.sender.registerIARecevier(receiver);
        assertEquals("taken", send("click", V1 + "}"));
        PlanetRun.sender.unregisterReceiveListener(receiver, receiver.getID(), receiver.getActionName());
        assertNull(send("click", V1 + "}"));
    }

    @Test
    public void eachReplyEchoesItsOwnCommandId() throws Exception {
        PlanetRun.launchBox();
        final CountDownLatch firstTaken = new CountDownLatch(1);
        final CountDownLatch secondDone = new CountDownLatch(1);
        PlanetRun.sender.registerIARecevier(new IARecevier("click", RuntimeEnvironment.getApplication()) {
            @Override
            public String takeData(JSONObject jsonObject) {
                // The first request blocks inside takeData until the second request has been
                // answered, so the two requests overlap.
                if (jsonObject.optString("command_id").equals("1")) {
                    firstTaken.countDown();
                    try {
                        secondDone.await();
                    } catch (InterruptedException e) {
                        // A failed wait is rethrown so that it surfaces through first.get() and
                        // fails the test.
                        throw new AssertionError(e);
                    }
                }
                JSONObject reply = new JSONObject();
                // The new reply gets its command_id only from fillInReturnNecessaryInfo, so the
                // asserts show that this call uses the request being answered, not the latest one.
                fillInReturnNecessaryInfo(reply, ERROR_CODE_OK);
                return reply.toString();
            }
        });
        FutureTask<String> first = new FutureTask<>(() -> send("click", "{\"protocol_version\":\"1.0\",\"command_id\":\"1\"}"));
        new Thread(first).start();
        firstTaken.await();
        assertEquals("2", new JSONObject(send("click", "{\"protocol_version\":\"1.0\",\"command_id\":\"2\"}")).getString("command_id"));
        secondDone.countDown();
        assertEquals("1", new JSONObject(first.get()).getString("command_id"));
    }

    @Test
    public void resumingKeepsOneBinding() {
        PlanetRun.bindServer();
        Robolectric.buildActivity(MainActivity.class).setup().pause().resume();
        // Pausing and resuming must not leave a second service connection bound.
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections().size());
    }

    @Test
    public void receiversRegisteredBeforeTheConnectionGetRequests() throws Exception {
        // As when the app starts: earlier tests left the statics connected, with permits to spare.
        Field server = CommmunicationRegistrar.class.getDeclaredField("mServer");
        // Clearing mServer and draining mDone makes the static registrar look unconnected, with no
        // spare permits.
        Field done = CommmunicationRegistrar.class.getDeclaredField("mDone");
        server.setAccessible(true);
        done.setAccessible(true);
        server.set(null, null);
        ((Semaphore) done.get(null)).drainPermits();
        PlanetRun.bindServer();
        Robolectric.buildActivity(MainActivity.class).setup();
        PlanetRun.sender = new CommmunicationRegistrar(RuntimeEnvironment.getApplication());
        shadowOf(Looper.getMainLooper()).idle();
        for (String action : new String[] {"goback", "flip", "click", "slow_flip", "slow_touch", "details"}) {
            long deadline = System.currentTimeMillis() + 5000;
            String reply;
            // send returns null until the receivers are registered, so each action is polled for
            // up to 5 s.
            while ((reply = send(action, "{}")) == null && System.currentTimeMillis() < deadline) {
                Thread.sleep(10);
            }
            // "{}" has no protocol_version, so rtn_code 1 shows that the activity's receiver for
            // that action answered.
            assertEquals(1, new JSONObject(reply).getInt("rtn_code"));
        }
    }
}
