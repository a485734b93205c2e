package com.unity3d.player;

// Stand-in for Unity's player: the engine is not rebuilt here, so each message meant for the game
// is written to the log under the tag "Unity", and a run shows what reached the game.

import android.util.Log;

public class UnityPlayer {

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
