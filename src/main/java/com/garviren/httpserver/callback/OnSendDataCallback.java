/*
 * Package-private abstract base giving send-data handlers the OnSendDataListener binder stub.
 */
package com.garviren.httpserver.callback;

abstract class OnSendDataCallback extends OnSendDataListener.Stub {
	
}
