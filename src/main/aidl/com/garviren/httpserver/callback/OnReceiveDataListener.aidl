package com.garviren.httpserver.callback;

import android.os.Bundle;

interface OnReceiveDataListener {
    void onReceiveServerResponse(String msgType);
    String onReceiveDataAndResponse(in Bundle params);
    String onReceivePostDataAndResponse(String msgType, String msg);
    String packageMsg(String msgType, String msg);
}
