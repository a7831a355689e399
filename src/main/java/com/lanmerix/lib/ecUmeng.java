/*
 * Wraps the analytics SDK imported from com.umeng in static helpers for a game. The init overloads
 * set up the SDK in game mode and log the device id and MAC. The remaining methods pass activity
 * pause and resume, level events and purchases on to the SDK's game agent, and most of them log a
 * line through ecLogUtil first. No state is kept beyond the log tag.
 */
package com.lanmerix.lib;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.MobclickAgent.EScenarioType;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.UMConfigure;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

public class ecUmeng {
    public static final int PLATFORM_GOOGLE   = 1;
    public static final int PLATFORM_ALIPAY   = 2;
    public static final int PLATFORM_OLBANK   = 3;
    public static final int PLATFORM_TENPAY   = 4;
    public static final int PLATFORM_CMCC     = 5;
    public static final int PLATFORM_CUNICOM  = 6;
    public static final int PLATFORM_CNET     = 7;
    public static final int PLATFORM_PAYPAL   = 8;
    private static String TAG = "ecUmeng";
    /**
     * Logging is switched on or off before UMConfigure.init, so the SDK's own startup output
     * follows debugMod. The game scenario is set before UMGameAgent.init. This overload passes
     * null as the last init argument.
     */
    public static void init(Context context, String appKey, String channel, boolean debugMod){
        UMConfigure.setLogEnabled(debugMod);
        UMConfigure.init(context, appKey,channel, UMConfigure.DEVICE_TYPE_PHONE, null);
        MobclickAgent.setScenarioType(context, EScenarioType.E_DUM_GAME);
        UMGameAgent.init(context);
        //获取测试设备信息（device_id和mac）
        getTestDeviceInfo(context);
    }

    /**
     * Same sequence as the overload above, but the caller's secret is passed through as the last
     * init argument.
     */
    public static void init(Context context, String appKey, String channel, String secret, boolean debugMod){
        UMConfigure.setLogEnabled(debugMod);
        UMConfigure.init(context, appKey,channel, UMConfigure.DEVICE_TYPE_PHONE, secret);
        MobclickAgent.setScenarioType(context, EScenarioType.E_DUM_GAME);
        UMGameAgent.init(context);
        //获取测试设备信息（device_id和mac）
        getTestDeviceInfo(context);
    }
    /**
     * Both slots start as null and stay null when context is null or a lookup throws. The log then
     * reads {"device_id": "null", "mac": "null"}. A failing lookup only prints its stack trace.
     */
    public static void getTestDeviceInfo(Context context){
        String[] deviceInfo = new String[2];
        if(context != null){
            try{
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        ecLogUtil.ecLogDebug(TAG, "getTestDeviceInfo:" + "{\"device_id\": \"" +deviceInfo[0] + "\", \"mac\": \"" + deviceInfo[1] + "\"}");
    }
    /**
     * Each pause goes to both the general agent and the game agent, so the two see the same
     * session boundaries.
     */
    public static void onPause(Context context){
        MobclickAgent.onPause(context);
        //游戏场景埋点
        UMGameAgent.onPause(context);
    }
    public static void onResume(Context context){
        MobclickAgent.onResume(context);
        //游戏场景埋点
        UMGameAgent.onResume(context);
    }
    /**
     * The level number becomes its decimal text, so level 3 is reported as "3". StartStage,
     * FinishStage and FailStage build the id the same way, so events for one level share it.
     */
    public static void StartStage(int level) {
        String lev = Integer.toString(level);
        ecLogUtil.ecLogDebug(TAG, "rome StartStage:" + lev);
        UMGameAgent.startLevel(lev);
    }
    public static void FinishStage(int level) {
        String lev = Integer.toString(level);
        ecLogUtil.ecLogDebug(TAG, "rome FinishStage:" + lev);
        UMGameAgent.finishLevel(lev);
    }
    public static void FailStage(int level) {
        String lev = Integer.toString(level);
        ecLogUtil.ecLogDebug(TAG, "rome FailStage:" + lev);
        UMGameAgent.failLevel(lev);
    }
    public static void BuyItem(int index) {
        String idx = Integer.toString(index);
        ecLogUtil.ecLogDebug(TAG, "rome BuyItem:" + idx);
        // Every call records a quantity of 1 at a price of 1.0, whatever the item.
        UMGameAgent.buy(idx, 1,1.0);
    }
    /**
     * All arguments go to UMGameAgent.pay unchanged; only the virtual amount appears in the log.
     */
    public static void Purchase(double currencyAmount, String virtualCurrencyAmount, int paySource, double price, int buyCount) {
        ecLogUtil.ecLogDebug(TAG, "rome Purchase:" + virtualCurrencyAmount);
        UMGameAgent.pay(currencyAmount, virtualCurrencyAmount, paySource, price, buyCount);
    }
}
