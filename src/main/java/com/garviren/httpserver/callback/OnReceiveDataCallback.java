/*
 * Gives receive-data handlers the OnReceiveDataListener binder stub as their abstract base.
 */
package com.garviren.httpserver.callback;

public abstract class OnReceiveDataCallback extends OnReceiveDataListener.Stub {

}
