/*
 * Hosts the Unity player and turns commands arriving from the remote callback service into Unity
 * messages. onCreate reads the telephony device id, then initReceviers creates one
 * CommmunicationRegistrar and registers six IARecevier handlers, one per action. Registration
 * repeats on every resume. Each handler reads the received JSON, sends a message to the Unity
 * object "Unity3DForAndroid", and returns a reply string. The goback and details replies carry
 * JSON, and the flip, click, slow flip and touch replies are empty. unityCallSetState stores the
 * state that goback uses to tell the caller whether to quit.
 */
package com.gartalia.planet;

import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.gartalia.planet.receiver.IARecevier;
import com.gartalia.planet.util.BookLog;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {

    /**
     * Static, so it can be read without an instance. It holds whatever the telephony service
     * returned, which may be null.
     */
    public static String msDeviceID;

    private BookLog log = new BookLog(MainActivity.class);

    private CommmunicationRegistrar mCommmunicationRegistrar;

    private final static String ACTION_BACK = "goback";
    private final static String ACTION_DETAIL = "details";
    private final static String ACTION_TOUCH = "slow_touch";
    private final static String ACTION_FLIP = "flip";
    private final static String ACTION_SLOW_FLIP = "slow_flip";
    private final static String ACTION_CLICK = "click";

    /**
     * Only a value of 0 makes goback answer quit true.
     */
    private int currentState = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log.debug("onCreate");
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        msDeviceID = tm.getDeviceId();
        
        initReceviers();
    }
    
    private void initReceviers(){
        // The application context keeps the service binding independent of this activity instance.
        // onCreate and every onResume call this: the first call binds through a new registrar, and
        // each call registers a fresh set of receivers, which replace the ones under the same action.
        Context context = getApplicationContext();
        if (mCommmunicationRegistrar == null) {
            mCommmunicationRegistrar = new CommmunicationRegistrar(context);
        }
        mCommmunicationRegistrar.registerIARecevier(new IARecevier(ACTION_BACK, context) {
            @Override
            public String takeData(JSONObject mReceiveJson) {
                log.debug("ACTION_BACK currentState=" + currentState);
                UnityPlayer.UnitySendMessage("Unity3DForAndroid", "AndroidActionBack", "");
                JSONObject resultJSON = new JSONObject();
                try {
                    // For example, after unityCallSetState(2) quit is false. The object is then
                    // passed to fillInReturnNecessaryInfo with ERROR_CODE_OK before it is
                    // serialized.
                    resultJSON.put("quit", currentState == 0);
                    fillInReturnNecessaryInfo(resultJSON, ERROR_CODE_OK);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return resultJSON.toString();
            }
        });

        mCommmunicationRegistrar.registerIARecevier(new IARecevier(ACTION_FLIP, context) {
            @Override
            public String takeData(JSONObject mReceiveJson) {
                // optInt gives 0 when "dir" is missing or not numeric, and that value is passed to
                // Unity as text.
                int dir = mReceiveJson.optInt("dir");
                log.debug("ACTION_FLIP dir=" + dir);

                UnityPlayer.UnitySendMessage("Unity3DForAndroid", "AndroidFilpDiretion", Integer.toString(dir));
                return "";
            }
        });

        mCommmunicationRegistrar.registerIARecevier(new IARecevier(ACTION_CLICK, context) {
            @Override
            public String takeData(JSONObject mReceiveJson) {
                UnityPlayer.UnitySendMessage("Unity3DForAndroid", "AndroidClick", "");
                return "";
            }
        });

        mCommmunicationRegistrar.registerIARecevier(new IARecevier(ACTION_SLOW_FLIP, context) {
            @Override
            public String takeData(JSONObject mReceiveJson) {
                int dir = mReceiveJson.optInt("dir");
                double x = 0.0;
                double y = 0.0;
                // dir 1 gives x = -1, dir 2 gives x = 1 and dir 3 gives y = -1. Any other value,
                // including a missing dir (0), gives y = 1. The message is "x#y", so dir 2 sends
                // "1.0#0.0".
                switch (dir) {
                    case 1:
                        x = -1.0;
                        break;
                    case 2:
                        x = 1.0;
                        break;
                    case 3:
                        y = -1.0;
                        break;
                    default:
                        y = 1.0;
                        break;
                }
                log.debug("ACTION_SLOW_FLIP x=" + x + ",y=" + y);
                UnityPlayer.UnitySendMessage("Unity3DForAndroid", "AndroidSlowFlip", x + "#" + y);
                return "";
            }
        });
        mCommmunicationRegistrar.registerIARecevier(new IARecevier(ACTION_TOUCH, context) {
            @Override
            public String takeData(JSONObject mReceiveJson) {
                // optDouble returns NaN for a missing key, so an empty command sends "NaN#NaN".
                // Raw coordinates go to the same AndroidSlowFlip method that slow_flip uses.
                double x = mReceiveJson.optDouble("x");
                double y = mReceiveJson.optDouble("y");
                log.debug("ACTION_SLOW_FLIP x=" + x + ",y=" + y);
                UnityPlayer.UnitySendMessage("Unity3DForAndroid", "AndroidSlowFlip", x + "#" + y);
                return "";
            }
        });

        mCommmunicationRegistrar.registerIARecevier(new IARecevier(ACTION_DETAIL, context) {
            @Override
            public String takeData(JSONObject mReceiveJson) {
                // The reply content comes from the bundled default_data asset, not from the
                // request.
                JSONObject jsonObject = getDetailInfo();
                fillInReturnNecessaryInfo(jsonObject, ERROR_CODE_OK);
                return jsonObject.toString();
            }
        });
    }

    /**
     * Type 1 and state 0 are fixed, and body is the asset text parsed as JSON. If parsing throws
     * JSONException, the object comes back with Type but without body or state.
     */
    private JSONObject getDetailInfo() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("Type", 1);
            jsonObject.put("body", new JSONObject(openRawResource()));
            jsonObject.put("state", 0);

            log.debug("runtimeInfoJson=" + jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Reads the asset as UTF-8 in 1024-char chunks and collects them into a string. It returns
     * null on any exception, and the stream is closed in finally either way.
     */
    private String openRawResource() {
        InputStream is = null;
        try {
            is = getAssets().open("default_data");
            final Writer writer = new StringWriter();
            final char[] buffer = new char[1024];
            final Reader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            int n;
            while ((n = reader.read(buffer)) != -1) {
                writer.write(buffer, 0, n);
            }
            return writer.toString();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    /**
     * Stores the state as given, with no range check. The next goback reply reads it.
     */
    public void unityCallSetState(int state) {
        log.debug("unityCallSetState state=" + state);
        currentState = state;
    }

    @Override
    protected void onResume() {
        // Receivers are registered again before super.onResume runs.
        initReceviers();
        super.onResume();
    }
}
