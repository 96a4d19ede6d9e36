package com.unity3d.player;

import android.app.Activity;

/**
 * Stand-in for Unity's player activity (the engine is not rebuilt here): the game's activity
 * that JavaPlugin extends, a plain Activity.
 */
public class UnityPlayerActivity extends Activity {
}
