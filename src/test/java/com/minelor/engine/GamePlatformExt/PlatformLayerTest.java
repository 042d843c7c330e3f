/*
 * Checks that engine-side requests made through StaticGameHelper, and the activity's lifecycle,
 * are forwarded to whichever PlatformExtInterface sits in its static field me. RecordingPlatform
 * turns each call into a string and marks any call that did not run on the main looper, so
 * comparing the list checks both order and thread. Most tests launch the game and then install the
 * recorder by reflection. The lifecycle test installs it before launch so that init is seen. After
 * every test, dropPlatform sets the field back to null so a recorder never outlives its test.
 */
package com.minelor.engine.GamePlatformExt;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameLauncher;
import com.minelor.engine.utils.common.CommonUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PlatformLayerTest {
    /** A platform layer that records each call it gets, and on which thread. */
    static class RecordingPlatform extends PlatformExtInterface {
        /**
         * Strings in arrival order. The expected lists in the tests carry no off-main suffix, so
         * an equals on this list also proves that every call ran on the main looper.
         */
        final List<String> calls = new ArrayList<String>();
        /**
         * Keeps the parsed ChargeInfo objects so chargeJsonRules can inspect fields the string
         * form hides, such as a null sku.
         */
        final List<ChargeInfo> charges = new ArrayList<ChargeInfo>();

        private void record(String call) {
            calls.add(call + (Looper.myLooper() == Looper.getMainLooper() ? "" : " off the main thread"));
        }

        @Override public boolean init(Map<String, String> configure, Activity activity) { record("init " + activity.getClass().getSimpleName()); return true; }
        /**
         * Records whether the activity passed in is the very object given as the game interface;
         * the lifecycle test expects true.
         */
        @Override public void onStart(Activity activity, PlatformExtGameInterface game) { record("onStart " + (activity == game)); }
        @Override public void onResume() { record("onResume"); }
        @Override public void onStop() { record("onStop"); }
        @Override public void onDestroy() { record("onDestroy"); }
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { record("onActivityResult " + requestCode + " " + resultCode); }
        @Override public void Login() { record("Login"); }
        @Override public void Loginout() { record("Loginout"); }
        @Override public void Charge(ChargeInfo info) { charges.add(info); record("Charge " + info.sku + " " + info.isQuickCharge); }
        @Override public void ChargeFinish(ChargeFinishInfo info) { record("ChargeFinish " + info.isSucess); }
        @Override public void RequestProductPrice(String skulist) { record("RequestProductPrice " + skulist); }
        @Override public void RequestUnfinishedCharge() { record("RequestUnfinishedCharge"); }
        @Override public void ExtiGame() { record("ExtiGame"); }
        @Override public void UnlockAchievement(String id) { record("UnlockAchievement " + id); }
        @Override public void ShowAchievement() { record("ShowAchievement"); }
        @Override public void SubmitLeaderBoard(String id, int score) { record("SubmitLeaderBoard " + id + " " + score); }
        @Override public void ShowLeaderBoard() { record("ShowLeaderBoard"); }
        @Override public void RecordGameInfo(String info) { record("RecordGameInfo " + info); }
    }

    private final RecordingPlatform platform = new RecordingPlatform();

    private void usePlatform(PlatformExtInterface instance) {
        // Writes the private static field by its name, me. Renaming that field in
        // PlatformExtInterface makes every test here fail at runtime.
        ReflectionHelpers.setStaticField(PlatformExtInterface.class, "me", instance);
    }

    @After
    public void dropPlatform() {
        // Null removes the recorder, so one test's recorder cannot receive calls made in the next
        // test.
        usePlatform(null);
    }

    /** Calls the engine's requests from a thread of its own, then lets the main thread run them. */
    private static void fromEngine(Runnable requests) throws InterruptedException {
        // join waits until the engine thread has made every request. Only then does idle run the
        // work those requests queued on the main looper, in the order it was queued. If a helper
        // called the platform directly on the calling thread, its recorded string would carry the
        // off-main suffix.
        Thread engine = new Thread(requests);
        engine.start();
        engine.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void engineRequestsReachPlatformOnMainThread() throws Exception {
        GameLauncher.launch(true);
        usePlatform(platform);
        // Drops anything that reached the recorder between installing it and the first engine
        // request, so the list holds only the calls below.
        platform.calls.clear();

        fromEngine(() -> {
            StaticGameHelper.jniLogin();
            StaticGameHelper.jniLogout();
            // The JSON keys sku and QuickCharge become ChargeInfo.sku and isQuickCharge, recorded
            // as "Charge gold_100 true".
            StaticGameHelper.jniCharge("{\"sku\":\"gold_100\",\"QuickCharge\":true}");
            // is_succeeded becomes ChargeFinishInfo.isSucess.
            StaticGameHelper.jniChargeFinish("{\"is_succeeded\":true}");
            StaticGameHelper.jniGetProductPrice("gold_100|gold_500");
            StaticGameHelper.jniRequestUnfinishedReceipt();
            StaticGameHelper.jniExit();
            StaticGameHelper.jniUnlockAchievement("first_win");
            StaticGameHelper.jniShowAchievement();
            StaticGameHelper.jniSubmitLeaderBoardScore("weekly", 4200);
            StaticGameHelper.jniShowLeaderBoard();
            StaticGameHelper.jniReportGameInfo("{\"level\":3}");
        });

        // The expected order is the calling order, which shows that each request arrives once,
        // with none dropped, merged or reordered.
        assertEquals(Arrays.asList("Login", "Loginout", "Charge gold_100 true", "ChargeFinish true",
                "RequestProductPrice gold_100|gold_500", "RequestUnfinishedCharge", "ExtiGame",
                "UnlockAchievement first_win", "ShowAchievement", "SubmitLeaderBoard weekly 4200",
                "ShowLeaderBoard", "RecordGameInfo {\"level\":3}"), platform.calls);
    }

    @Test
    public void chargeJsonRules() throws Exception {
        GameLauncher.launch(true);
        usePlatform(platform);

        // A missing QuickCharge key and a JSON null both give false. Text that is not JSON is
        // still forwarded, with a null sku, rather than dropped.
        fromEngine(() -> {
            StaticGameHelper.jniCharge("{\"sku\":\"a\"}");
            StaticGameHelper.jniCharge("{\"sku\":\"b\",\"QuickCharge\":null}");
            StaticGameHelper.jniCharge("not json");
        });

        // Three charges, one per call, show that even the unparsable request reaches Charge.
        assertEquals(3, platform.charges.size());
        assertEquals("a", platform.charges.get(0).sku);
        assertFalse(platform.charges.get(0).isQuickCharge);
        assertFalse(platform.charges.get(1).isQuickCharge);
        assertNull(platform.charges.get(2).sku);
    }

    @Test
    public void defaultLayerLogsUnsupportedCalls() throws Exception {
        // No recorder is installed here, so the calls reach the default layer, which logs under
        // the tag PlatformInterface.
        GameLauncher.launch(true);

        fromEngine(() -> {
            StaticGameHelper.jniLogin();
            StaticGameHelper.jniReportGameInfo("{\"level\":3}");
        });

        List<String> logged = new ArrayList<String>();
        ShadowLog.getLogsForTag("PlatformInterface").forEach(log -> logged.add(log.msg));
        // containsAll ignores order and any other log lines. The third message shows that the
        // default record call also logs the info string it was given.
        assertTrue(logged.containsAll(Arrays.asList("login no support", "Default Record,do nothing!", "{\"level\":3}")));
    }

    @Test
    public void activityLifecycleReachesPlatform() {
        // Installed before launch so that init, onStart and onResume, sent during setup, are
        // recorded.
        usePlatform(platform);
        ActivityController<CustomGameActivity> controller = GameLauncher.launch(true);
        // The photo request starts an activity for result. The shadow hands that request back, so
        // receiveResult can answer with the same request code.
        CommonUtils.beginTakePhoto();
        ShadowActivity.IntentForResult photo = shadowOf(controller.get()).getNextStartedActivityForResult();
        shadowOf(controller.get()).receiveResult(photo.intent, Activity.RESULT_OK, new Intent());
        controller.pause().stop().destroy();

        // pause is absent from the expected list, so the layer receives no pause call, while stop
        // and destroy are forwarded. onActivityResult gets REQUEST_TAKE_PHOTO and RESULT_OK
        // unchanged.
        assertEquals(Arrays.asList("init CustomGameActivity", "onStart true", "onResume",
                "onActivityResult " + CommonUtils.REQUEST_TAKE_PHOTO + " " + Activity.RESULT_OK,
                "onStop", "onDestroy"), platform.calls);
    }
}
