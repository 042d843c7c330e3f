/*
 * Bridges native game code to the Java side. The jni static methods, called from native code, turn
 * each request into an android.os.Message tagged with one of the MSG_ codes and post it to the
 * single Handler given to setGameHandler, so the work runs on that handler's thread. Charge and
 * charge-finish requests arrive as JSON strings and are parsed into ChargeInfo and
 * ChargeFinishInfo before posting. The native declarations are the return path into native code
 * for results and configuration.
 */
package com.minelor.engine.GamePlatformExt;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class StaticGameHelper {
    private final static String TAG = "PlatformExt.StaticGameHelper";
    /**
     * Every sender shares this field. setGameHandler must run before any send or jni call,
     * otherwise the null field throws NullPointerException.
     */
    private static Handler mGameHandler;
    /**
     * Each code tags one request type in Message.what; the values only need to be distinct and to
     * match what the receiving handler checks.
     */
    public static final int MSG_LOGIN = 2001;
    public static final int MSG_LOGOUT = 2002;
    public static final int MSG_CHARGE = 2010;
    public static final int MSG_CHARGE_FINISH = 2011;
    public static final int MSG_PRODUCT_PRICE = 2012;
    public static final int MSG_REQUEST_UNFINISHCHARGE = 2015;
    public static final int MSG_EXIT = 2090;
    public static final int MSG_ACHIEVEMENT_UNLOCK = 2050;
    public static final int MSG_ACHIEVEMENT_SHOW = 2051;
    public static final int MSG_LEADERBOARD_SUBMIT = 2060;
    public static final int MSG_LEADERBOARD_SHOW = 2061;
    public static final int MSG_SHARE = 2030;
    public static final int MSG_GAMECENTER = 2020;
    public static final int MSG_RECORDGAMEINFO = 2005;
    public static final int MSG_ASYNC_IPLATFORM_INITOK = 2100;

    public static void setGameHandler(Handler handler) {
        mGameHandler = handler;
    }

    /**
     * Posts a message the caller has already built, unchanged.
     */
    public static void SendMsg(Message msg) {
        mGameHandler.sendMessage(msg);
    }

    public static void SendEmptyMsg(int what) {
        mGameHandler.sendEmptyMessage(what);
    }

    public static void AsyncIplatformExtInitOK() {
        mGameHandler.sendEmptyMessage(MSG_ASYNC_IPLATFORM_INITOK);
    }

    //jni call these static function
    public static void jniLogin() {
        Log.e(TAG, "jniLogin");
        mGameHandler.sendEmptyMessage(MSG_LOGIN);
    }

    public static void jniLogout() {
        mGameHandler.sendEmptyMessage(MSG_LOGOUT);
    }

    /**
     * Expects JSON such as {"sku":"gold_100","QuickCharge":true}; QuickCharge may be left out.
     */
    public static void jniCharge(String chargeInfo) {
        Log.e(TAG, "chargeInfo=" + chargeInfo);
        Message msg = Message.obtain();
        ChargeInfo info = new ChargeInfo();
        try {
            JSONObject jsonData = new JSONObject(chargeInfo);
            info.sku = jsonData.getString("sku");
            // isNull is true both for a missing key and for an explicit JSON null, so either case
            // gives false rather than a JSONException from getBoolean.
            if (jsonData.isNull("QuickCharge")) {
                info.isQuickCharge = false;
            } else {
                info.isQuickCharge = jsonData.getBoolean("QuickCharge");
            }

        } catch (JSONException e) {
            // Bad JSON or a missing sku is only printed; the message is still sent with whatever
            // fields were set before the failure.
            e.printStackTrace();
        }
        msg.what = MSG_CHARGE;
        msg.obj = info;
        mGameHandler.sendMessage(msg);
    }

    public static void jniExit() {
        mGameHandler.sendEmptyMessage(MSG_EXIT);
    }

    /**
     * The achievement id travels in obj and reaches the handler unchanged.
     */
    public static void jniUnlockAchievement(String achievementId) {
        Message msg = new Message();
        msg.what = MSG_ACHIEVEMENT_UNLOCK;
        msg.obj = achievementId;
        mGameHandler.sendMessage(msg);
    }

    public static void jniSubmitLeaderBoardScore(String leaderBoardId, int score) {
        Message msg = new Message();
        msg.what = MSG_LEADERBOARD_SUBMIT;
        // The score goes in arg1 and the board id in obj, so the receiver must read both fields.
        msg.arg1 = score;
        msg.obj = leaderBoardId;
        mGameHandler.sendMessage(msg);
    }

    public static void jniShowLeaderBoard() {
        mGameHandler.sendEmptyMessage(MSG_LEADERBOARD_SHOW);
    }

    public static void jniShowAchievement() {
        mGameHandler.sendEmptyMessage(MSG_ACHIEVEMENT_SHOW);
    }

    /**
     * Share and game-centre requests are accepted but post nothing, so no message reaches the
     * handler.
     */
    public static void jniShare(int target, String desc, String extra) {
    }

    public static void jniGameCentre(final int type) {
    }

    public static void jniReportGameInfo(String gameinfo) {
        Message msg = Message.obtain();
        msg.what = MSG_RECORDGAMEINFO;
        msg.obj = gameinfo;
        mGameHandler.sendMessage(msg);
    }

    /**
     * Expects JSON with a boolean is_succeeded, for example {"is_succeeded":true}. If that value
     * is missing or not a boolean, the error is only printed and the info is still sent without
     * isSucess being assigned here.
     */
    public static void jniChargeFinish(String result){
        Message msg = new Message();
        ChargeFinishInfo info = new ChargeFinishInfo();
        msg.what = MSG_CHARGE_FINISH;
        try {
            JSONObject json = new JSONObject(result);
            info.isSucess = json.getBoolean("is_succeeded");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        msg.obj = info;
        mGameHandler.sendMessage(msg);
    }

    /**
     * The product id list is forwarded as the raw string in obj; no splitting is done here.
     */
    public static void jniGetProductPrice(String pIDlist){
        Log.i(TAG,"jniGetProductPrice: pidlist" + pIDlist);
        Message msg = new Message();
        msg.what = MSG_PRODUCT_PRICE;
        msg.obj = pIDlist;
        mGameHandler.sendMessage(msg);

    }

    public static void jniRequestUnfinishedReceipt(){
        mGameHandler.sendEmptyMessage(MSG_REQUEST_UNFINISHCHARGE);
    }

    //implemented in native code
    public static native void nativeLoginEnd(String userdata);

    public static native void nativeLogoutEnd();

    /**
     * These native methods throw UnsatisfiedLinkError if they are called before the library that
     * defines them is loaded.
     */
    public static native void nativeChargeEnd(String chargeinfo);

    public static native void nativeShareEnd(Boolean success);

    public static native void nativeSetConfigure(String key, String value);

    public static native void nativeSetAchievementsupport(int support);

    public static native void nativeSetLeaderBoardsupport(int support);

    public static native void nativeSetProductPrice(String productspriceStr);
}
