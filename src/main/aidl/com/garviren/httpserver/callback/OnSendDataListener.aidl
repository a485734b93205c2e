package com.garviren.httpserver.callback;

interface OnSendDataListener {
}
