/*
 * Wraps the Adjust SDK behind a lazily created singleton. initAd builds a production config from
 * the app_token string resource and starts the SDK. Its attribution callback records in the static
 * adjust_network field whether the install is organic, and getAdjustNetWork reads that field back.
 * Events and resume/pause calls are passed straight to the SDK.
 */
package com.cocos.game;

import android.content.Context;
import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.AdjustConfig;
import com.adjust.sdk.AdjustEvent;
import com.adjust.sdk.LogLevel;
import com.adjust.sdk.OnAttributionChangedListener;

public class AdjustManager {

    private final static String TAG = "LOG_TAG";
    private static Context context;
    private static AdjustManager instance;
    /**
     * Written by the attribution callback in initAd and read by getAdjustNetWork; it stays "-1"
     * until the first attribution change arrives.
     */
    public static String adjust_network= "-1";
    private AdjustManager (){}

    /**
     * synchronized so two threads making the first call at the same time cannot create two
     * instances.
     */
    public static synchronized AdjustManager getInstance() {
        if (instance == null) instance = new AdjustManager();
        return instance;
    }

    /**
     * app token 初始化
     */
    public void initAd(Context activity) {
        // The context is kept in a static field, so it outlives this call and is replaced on each
        // call to initAd.
        context = activity;
        String appToken = activity.getResources().getString(R.string.app_token);
        String environment = "production";
        final AdjustConfig config = new AdjustConfig(activity, appToken, environment);
        config.setLogLevel(LogLevel.VERBOSE);
        config.setOnAttributionChangedListener(new OnAttributionChangedListener() {
            @Override
            public void onAttributionChanged(AdjustAttribution attribution) {
                Log.d(TAG,"adjust_network=====2222==: " + attribution.toString());
                // The match is exact and case-sensitive: "Organic" gives "0", while "organic" or
                // any other network name gives "1".
                adjust_network = attribution.network.equals("Organic") ?  "0":"1";
                System.out.println("onConversionDataSuccess adjust_network==" + adjust_network );
            }
        });
        Adjust.onCreate(config);
    }


    /**
     * 获取adid
     *
     * @return String
     */
    public static String getAdjustAdId() {
        Log.d(TAG, "getAdjustAdId1111");
        String ad_id = Adjust.getAdid();
        Log.d(TAG, "adjust_network===ad_id===" + ad_id);
        return ad_id;
    }

    /**
     * 获取渠道 1为非自然量，0为自然量，-1为未知
     *
     * @return String
     */
    public static String getAdjustNetWork() {

        return adjust_network;
    }




    /********************** adjust相关 ***********************/
    public void sendAdjustEvent(String event_code) {
        // The log runs before the check, so a null code is logged as "null". Null or empty codes
        // then return without reaching the SDK.
        Log.e(TAG, "sendAdjustEvent :" + event_code);
        if (event_code == null || event_code.isEmpty()) {
            return;
        }
        Adjust.trackEvent(new AdjustEvent(event_code));
    }

    /**
     * These only forward the host's resume and pause to the SDK; they are protected, so only code
     * in this package or subclasses can call them.
     */
    protected void onResume() {
        Adjust.onResume();
    }

    protected void onPause() {
        Adjust.onPause();
    }


}
