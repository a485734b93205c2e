package com.garviren.httpserver.callback;

import android.os.Bundle;
import com.garviren.httpserver.callback.OnReceiveDataListener;

interface RemoteServer {
    void registerReceiveListener(OnReceiveDataListener listener, String id, String action);
    void unregisterReceiveListener(OnReceiveDataListener listener, String id, String action);
    void sendData(OnReceiveDataListener listener, in Bundle bundle, String id, String action);
}
