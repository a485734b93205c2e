/*
 * Gives response-data handlers the OnResponseDataListener binder stub as their abstract base.
 */
package com.garviren.httpserver.callback;

public abstract class OnResponseDataCallback extends OnResponseDataListener.Stub{
	
}
