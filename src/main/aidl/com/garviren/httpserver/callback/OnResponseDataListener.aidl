package com.garviren.httpserver.callback;

interface OnResponseDataListener {
}
