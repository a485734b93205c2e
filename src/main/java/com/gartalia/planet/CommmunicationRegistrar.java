/*
 * Binds to a callback service in another package and lets callers register listeners, unregister
 * them and send data through the bound interface. The constructor starts the binding, and the
 * connection callback stores the interface in a shared static field and releases a semaphore
 * permit. Registrations made before the connection exists are deferred to a background thread.
 * That thread waits for the permit, registers, and gives the permit back so the next waiting
 * registration can go ahead. unregisterReceiveListener and sendData call the interface directly,
 * so a connection must already exist when they are called.
 */
package com.gartalia.planet;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.gartalia.planet.receiver.IARecevier;
import com.garviren.httpserver.callback.OnReceiveDataCallback;
import com.garviren.httpserver.callback.RemoteServer;

import java.util.concurrent.Semaphore;

/**
 * 
 * 管理APP和GAME之间的交互
 */
public class CommmunicationRegistrar {

    Context mContext;

    /**
     * Static, so shared by every registrar; it is null until a binding connects and after it
     * disconnects.
     */
    private static RemoteServer mServer = null;

    /**
     * Starts with no permits, and loses them on a disconnect, so a waiting registration blocks until
     * onServiceConnected releases one.
     */
    private static Semaphore mDone = new Semaphore(0);

    public CommmunicationRegistrar(Context context) {
        mContext = context;
        init();
    }

    private void init() {
        // The action string together with the explicit package picks the service. BIND_AUTO_CREATE
        // starts the service if it is not already running.
        Intent intent = new Intent("com_garviren_httpserver_callback_CallbackServer");
        intent.setPackage("com.garviren.httpserver");
        mContext.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mServer = RemoteServer.Stub.asInterface(service);
            // One permit per connection. Each waiting thread takes it and hands it back, so queued
            // registrations run one at a time.
            mDone.release();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Registrations wait again until the service is back and connects anew.
            mServer = null;
            mDone.drainPermits();
        }
    };

    public void registerIARecevier(IARecevier receiver) {
        // The receiver serves as its own callback and also supplies its id and action name as the
        // registration keys.
        registerReceiveListener(receiver, receiver.getID(), receiver.getActionName());
    }

    public void registerReceiveListener(final OnReceiveDataCallback Callback, final String id, final String action) {
        if (mServer != null) {
            realRegisterReceiveListener(Callback, id, action);
        } else {
            // wait for the service connection before registering
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        mDone.acquire();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    realRegisterReceiveListener(Callback, id, action);
                    // Handing the permit back lets the next waiting registration thread proceed.
                    mDone.release();
                }
            }).start();
        }
    }

    /**
     * A RemoteException is printed and swallowed, so the caller gets no sign that the registration
     * failed.
     */
    private void realRegisterReceiveListener(final OnReceiveDataCallback Callback, final String id, final String action) {
        try {
            mServer.registerReceiveListener(Callback, id, action);
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    public void unregisterReceiveListener(OnReceiveDataCallback Callback, String id, String action) {
        try {
            mServer.unregisterReceiveListener(Callback, id, action);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    /**
     * The callback goes along with the bundle, and id and action choose the target on the service
     * side.
     */
    public void sendData(OnReceiveDataCallback callback, Bundle bundle, final String id, final String action) {
        try {
            mServer.sendData(callback, bundle, id, action);
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }
}
