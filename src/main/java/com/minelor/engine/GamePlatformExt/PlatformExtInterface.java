/*
 * Supplies a default platform-extension layer. getInstance tries to create, by reflection, a class
 * named in a string and cast it to this type; if that fails it uses this base class. init and
 * onStart keep the activity and game callback in static fields that every instance shares. The
 * account, payment, achievement and leaderboard calls only log that they are unsupported, and the
 * remaining hooks do nothing, so a loaded subclass must supply real behaviour.
 */
package com.minelor.engine.GamePlatformExt;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;

import java.util.Map;

public class PlatformExtInterface {
    static final String TAG = "PlatformInterface";
    protected static Activity mActivity;
    protected static PlatformExtGameInterface mGameInterface;
    /**
     * Cached singleton; it stays null until the first getInstance call.
     */
    private static PlatformExtInterface me = null;

    public static PlatformExtInterface getInstance() {
        if (me == null) {
            try {
                // The loaded class needs a public no-argument constructor and must extend this
                // class; a missing class, a failed constructor or a failed cast all fall through
                // to the catch.
                me = (PlatformExtInterface) Class.forName("com.minelor.GamePlatformExt.PlatformExtEntity").newInstance();
            } catch (Exception e) {
                me = new PlatformExtInterface();
            }
        }
        return me;
    }

    public void onResume() {
    }

    public void onStop() {

    }

    public void onDestroy() {
    }

    /**
     * The configure map is not read and the result is always true; only the activity is kept.
     */
    public boolean init(Map<String, String> configure, Activity activity) {
        mActivity = activity;
        return true;
    }

    /**
     * Both static fields end up holding the arguments, so later calls on any instance see the
     * newest activity and callback.
     */
    public void onStart(Activity activity, PlatformExtGameInterface gameInterface) {
        if (mActivity != activity) {
            mActivity = activity;
        }
        if (mGameInterface != gameInterface) {
            mGameInterface = gameInterface;
        }

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    public void Login() {
        Log.e(TAG, "login no support");
    }

    public void Loginout() {
        Log.e(TAG, "logout no support");
    }

    public void Charge(ChargeInfo info) {
        Log.e(TAG, "Charge no support");
    }

    public void ExtiGame() {
        Log.e(TAG, "Exit no support");
    }

    public void UnlockAchievement(String achievementId) {
        Log.e(TAG, "UnlockAchievement no support");
    }

    public void ShowAchievement() {
        Log.e(TAG, "ShowAchievement no support");
    }

    public void SubmitLeaderBoard(String leaderBoardId, int score) {
        Log.e(TAG, "SubmitLeaderBoard no support");
    }

    public void ShowLeaderBoard() {
        Log.e(TAG, "ShowLeaderBoard no support");
    }

    /**
     * The info string itself is logged as a second error entry.
     */
    public void RecordGameInfo(String info) {
        Log.e(TAG, "Default Record,do nothing!");
        Log.e(TAG, info);
    }

    public String getSDCardSubPath() {
        return "galaxylegend";
    }

    /**
     * Null means the default layer supplies no channel value.
     */
    public String getUMChannel() {
        return null;
    }

    public void RequestUnfinishedCharge() {

    }

    public void ChargeFinish(ChargeFinishInfo info) {

    }

    public void RequestProductPrice(String skulist){

    }
}
