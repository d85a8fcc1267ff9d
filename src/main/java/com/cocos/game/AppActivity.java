package com.cocos.game;

import android.app.Activity;
import android.os.Bundle;

/**
 * The launcher: starts Adjust and hands it the activity's resume and pause.
 */
public class AppActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AdjustManager.getInstance().initAd(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AdjustManager.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AdjustManager.getInstance().onPause();
    }
}
