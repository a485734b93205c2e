package com.unity3d.player;

// Stand-in for Unity's player activity: the engine is not rebuilt here, so the game's activity is
// a plain Activity.

import android.app.Activity;

public class UnityPlayerActivity extends Activity {
}
