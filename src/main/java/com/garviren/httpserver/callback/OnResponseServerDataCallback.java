/*
 * Gives server-response handlers the OnResponseServerDataListener binder stub as their abstract
 * base.
 */
package com.garviren.httpserver.callback;

public abstract class OnResponseServerDataCallback extends OnResponseServerDataListener.Stub {

}
