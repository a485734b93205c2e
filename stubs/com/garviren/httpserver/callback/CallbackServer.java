package com.garviren.httpserver.callback;

// Stand-in for the HTTP server app's callback service, another program that can't be had here.
// It keeps one listener for each id and action, and hands a request's bundle to that listener and
// its reply to the caller's callback, the way an HTTP request reaches a receiver.

import android.os.Bundle;
import android.os.RemoteException;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CallbackServer extends RemoteServer.Stub {

    private final Map<String, OnReceiveDataListener> mListeners = new ConcurrentHashMap<>();

    @Override
    public void registerReceiveListener(OnReceiveDataListener listener, String id, String action) {
        mListeners.put(id + "/" + action, listener);
    }

    @Override
    public void unregisterReceiveListener(OnReceiveDataListener listener, String id, String action) {
        mListeners.remove(id + "/" + action, listener);
    }

    @Override
    public void sendData(OnReceiveDataListener callback, Bundle bundle, String id, String action)
            throws RemoteException {
        OnReceiveDataListener listener = mListeners.get(id + "/" + action);
        if (listener != null) {
            callback.onReceiveServerResponse(listener.onReceiveDataAndResponse(bundle));
        }
    }
}
