package com.gartalia.phone.planet;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class Util {

	/**
	 * The device's hardware id: a UUID computed from the build's hardware fields, the same on
	 * every call.
	 */
	public static String getPeerId() {
		String hardware = Build.BOARD + Build.BRAND + Build.DEVICE + Build.HARDWARE + Build.MANUFACTURER
				+ Build.MODEL + Build.PRODUCT + Build.SERIAL;
		return UUID.nameUUIDFromBytes(hardware.getBytes(StandardCharsets.UTF_8)).toString();
	}

	/**
	 * The MAC address of the Wi-Fi connection, or null when there is none.
	 */
	public static String getLocalWifiMacAddress(Context context) {
		WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		WifiInfo info = wifi.getConnectionInfo();
		return info == null ? null : info.getMacAddress();
	}

	/**
	 * The app's versionName, or "" when the package can't be found.
	 */
	public static String getVerName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}
}
