/*
 * Hosts the Unity player, records the screen size at creation and provides two helpers. One builds
 * a JSON feedback payload from device, app and locale details plus a caller's contact and message.
 * The other hands a downloaded APK file to the system installer and then closes this activity.
 * getSuggestJson depends on onCreate having already set mContext and the screen dimensions.
 */
package com.gartalia.phone.planet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.unity3d.player.UnityPlayerActivity;

import java.io.File;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity {
	private Context mContext;
	/**
	 * Sent as both channel and clientId, as the string "26".
	 */
	private int product_id = 26;
	private int SCREEN_WIDTH;
	private int SCREEN_HEIGHT;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	mContext=this;
    	// Read once at creation. The "ro" field reports them as width_height, for example
    	// 1080_1920.
    	SCREEN_WIDTH = getResources().getDisplayMetrics().widthPixels;
		SCREEN_HEIGHT = getResources().getDisplayMetrics().heightPixels;
		
    }
    
    /**
     * Returns the JSON text, or null if any put throws JSONException. It needs onCreate to have
     * run first, because it reads mContext and the screen size.
     */
    public String getSuggestJson(String contact, String content){
		JSONObject json=new JSONObject();
		try {
			json.put("hwid", Util.getPeerId());
			json.put("udid", new DeviceUuidFactory(mContext).getDeviceUuid());
			json.put("wifimac", Util.getLocalWifiMacAddress(mContext));
			json.put("wirelesssmac", "");
			json.put("wiremac", "");
			json.put("os", "1");
			json.put("osver", android.os.Build.VERSION.RELEASE);
			json.put("device", "1");
			json.put("area", Locale.getDefault().getCountry());
			json.put("language", Locale.getDefault().getLanguage());
			
			TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            // A missing device id becomes "unknow", so the imei field always holds a string.
            if ( imei == null )
            {
            	imei = "unknow";
            }
            json.put("imei", imei);
			json.put("idfv", "");
			json.put("appkey", mContext.getPackageName());
			json.put("appver", Util.getVerName(mContext));
			json.put("uid", "0");

			json.put("devicebrand", Build.BRAND);
			json.put("devicedevice", Build.DEVICE);
			json.put("devicemodel", Build.MODEL);
			json.put("devicehardware", Build.HARDWARE);
			json.put("deviceid", Build.ID);
			json.put("deviceserial", Build.SERIAL);
			json.put("ro",SCREEN_WIDTH+"_"+SCREEN_HEIGHT);
			json.put("channel", product_id + "");

			json.put("clientId", product_id + "");

			// Current epoch time in milliseconds, sent as a string.
			json.put("dts", System.currentTimeMillis() + "");
			
			json.put("contact", contact);
			json.put("content", content);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
    }
    
    /**
     * Opens the path through ACTION_VIEW with the package-archive type so the system installer
     * handles it. NEW_TASK starts it as its own task, and this activity is then finished.
     */
    public void installapk(String mDownloadFile){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(new File(mDownloadFile)),
				"application/vnd.android.package-archive");
		mContext.startActivity(intent);
		((Activity)mContext).finish();
	}
    
}
