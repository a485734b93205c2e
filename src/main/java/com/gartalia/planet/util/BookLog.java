/*
 * Writes Android debug log lines tagged with the owning class's simple name, gated by DEBUG.
 */
package com.gartalia.planet.util;

import android.util.Log;

public class BookLog {

	public static final boolean DEBUG = true;
	private final String TAG;
	
	public BookLog(Class<?> clazz){
		this.TAG = clazz.getSimpleName();
	}
	
	public void debug(String message) {
		if(DEBUG){
			Log.d(TAG, message);
		}
	}
	
}
