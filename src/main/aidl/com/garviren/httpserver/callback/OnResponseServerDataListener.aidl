package com.garviren.httpserver.callback;

interface OnResponseServerDataListener {
}
