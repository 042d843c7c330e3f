/*
 * Base activity that starts the game, hosts its GL view and relays engine requests to the platform
 * layer. onCreate publishes the activity and a main-thread handler as statics, builds the game
 * layout and starts Flurry and the platform layer. It then either finishes start-up or asks for
 * the missing start-up permissions first. The GL view's renderer calls the native engine on its
 * own thread, while engine requests posted to the handler become platform calls on the main
 * thread. Lifecycle callbacks pause and resume the GL view and are forwarded to the platform
 * layer, and the layout's insets report the soft keyboard to registered listeners.
 */
package com.minelor.engine;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowInsets;

import com.flurry.android.FlurryAgent;
import com.minelor.engine.GamePlatformExt.ChargeFinishInfo;
import com.minelor.engine.GamePlatformExt.ChargeInfo;
import com.minelor.engine.GamePlatformExt.PlatformExtGameInterface;
import com.minelor.engine.GamePlatformExt.PlatformExtInterface;
import com.minelor.engine.GamePlatformExt.StaticGameHelper;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.sdk.CommonMarketSDKUtils;
import com.minelor.engine.utils.sdk.MobileAppTrackerManager;
import com.minelor.engine.utils.view.MyRelativeLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Base activity of the game: owns the game layout, the GL view whose thread is the game thread,
 * the game handler that turns engine requests into platform calls, and the soft keyboard watch.
 */
public abstract class GameActivity extends Activity implements PlatformExtGameInterface {
    /**
     * Set first thing in onCreate; CommonUtils and DeviceInfo read it, so their calls need
     * onCreate to have begun.
     */
    public static GameActivity gameActivity = null;
    /**
     * Bound to the main looper, so an engine request posted from any thread runs handleGameMessage
     * on the UI thread.
     */
    public static Handler gameHandler = null;
    /**
     * Filled during start-up by the concrete activity, as the launch test shows; empty before
     * that.
     */
    public static String APP_NAME = "";
    public static String Game_Name = "";

    /**
     * Stays null until restCreateOperation runs, which can be after a permission answer, so every
     * use here checks or assumes that.
     */
    public GLSurfaceView mGLView = null;
    public GLSurfaceView uGLThread = null;
    private MyRelativeLayout mGameLayout = null;
    /**
     * Kept free of duplicates by the register method.
     */
    private final List<SoftKeyboardEventListener> mSoftKeyboardListeners = new ArrayList<SoftKeyboardEventListener>();
    /**
     * Last keyboard height told to listeners, 0 meaning hidden; only a change triggers a new call.
     */
    private int mKeyboardHeight = 0;

    public interface SoftKeyboardEventListener {
        void onKeyboardShow(int keyboardHeight);

        void onKeyboardHide();
    }

    public abstract String getProjectID();

    public abstract String getSharedPreferenceName();

    // Called by the engine.
    public abstract void ForceRestartGame();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the permission check below, which reads GameActivity.gameActivity
        // through CommonUtils.
        gameActivity = this;
        gameHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handleGameMessage(msg);
            }
        };
        // Gives the helper the handler so the messages it sends reach handleGameMessage.
        StaticGameHelper.setGameHandler(gameHandler);

        // The layout must exist before the inset watch is set on it and before restCreateOperation
        // adds the GL view.
        mGameLayout = new MyRelativeLayout(this);
        setContentView(mGameLayout);
        watchSoftKeyboard();

        new FlurryAgent.Builder().build(this, CommonMarketSDKUtils.FLURRY_API_KEY);
        PlatformExtInterface.getInstance().init(new HashMap<String, String>(), this);
        // The activity is passed both as the activity and as the game interface the platform layer
        // reports to.
        PlatformExtInterface.getInstance().onStart(this, this);

        // Same start-up as onRequestPermissionsResult(1) runs before onCreateRest.
        if (CommonUtils.isAllGranted()) {
            // The tracker has to be initialised before reEngagement below, which uses it.
            CommonMarketSDKUtils.initMobileAppTrackerManager(this, CommonMarketSDKUtils.ADVERTISER_ID,
                    CommonMarketSDKUtils.CONVERSION_KEY);
            restCreateOperation();
            MobileAppTrackerManager.getInstance().reEngagement();
        } else {
            // Asks only for the start-up permissions still missing, with request code 1; until the
            // answer arrives the GL view stays null.
            requestPermissions(CommonUtils.missingStartupPermissions(), 1);
        }
    }

    /** Makes the GL view, whose renderer drives the native engine, and puts it in the game layout. */
    public void restCreateOperation() {
        mGLView = new GLSurfaceView(this);
        // Asks for an OpenGL ES 2 context for the native renderer.
        mGLView.setEGLContextClientVersion(2);
        // These callbacks run on the GL view's own thread, the game thread, so the native calls
        // never run on the UI thread.
        mGLView.setRenderer(new GLSurfaceView.Renderer() {
            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                // Runs on every new surface, including when GL recreates its context, not only
                // once.
                nativeInit();
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                nativeResize(width, height);
            }

            @Override
            public void onDrawFrame(GL10 gl) {
                nativeRender();
            }
        });
        // Index 0 puts the GL view beneath any views added to the layout later, so UI drawn over
        // it stays visible.
        mGameLayout.addView(mGLView, 0);
    }

    public MyRelativeLayout getGameLayout() {
        return mGameLayout;
    }

    public void RegisterSoftkeyboardEventListener(SoftKeyboardEventListener listener) {
        // A listener already present is not added twice, so it gets each keyboard change once.
        if (!mSoftKeyboardListeners.contains(listener)) {
            mSoftKeyboardListeners.add(listener);
        }
    }

    public void UnregisterSoftkeyboardEventListener(SoftKeyboardEventListener listener) {
        // Removing a listener that was never added does nothing.
        mSoftKeyboardListeners.remove(listener);
    }

    /** The soft keyboard's insets on the game layout give its height; none means it is hidden. */
    private void watchSoftKeyboard() {
        mGameLayout.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
                // WindowInsets.Type needs API level 30.
                int ime = WindowInsets.Type.ime();
                // The keyboard's height is the bottom of the IME insets while it shows, else 0.
                int height = insets.isVisible(ime) ? insets.getInsets(ime).bottom : 0;
                // Example: 0 to 800 calls show(800), 800 to 760 calls show(760) again, 760 to 0
                // calls hide; equal heights call nothing.
                if (height != mKeyboardHeight) {
                    mKeyboardHeight = height;
                    // Loops over a copy so a listener may unregister itself inside its callback
                    // without breaking the iteration.
                    for (SoftKeyboardEventListener listener : new ArrayList<SoftKeyboardEventListener>(mSoftKeyboardListeners)) {
                        if (height > 0) {
                            listener.onKeyboardShow(height);
                        } else {
                            listener.onKeyboardHide();
                        }
                    }
                }
                // The insets go on to the view's default handling after being read.
                return view.onApplyWindowInsets(insets);
            }
        });
    }

    /**
     * Runs on the main thread; msg.what picks the platform call and msg.obj carries its argument,
     * cast to the type each case expects. Unknown codes are ignored.
     */
    private void handleGameMessage(Message msg) {
        PlatformExtInterface platform = PlatformExtInterface.getInstance();
        switch (msg.what) {
            case StaticGameHelper.MSG_LOGIN:
                platform.Login();
                break;
            case StaticGameHelper.MSG_LOGOUT:
                platform.Loginout();
                break;
            case StaticGameHelper.MSG_CHARGE:
                platform.Charge((ChargeInfo) msg.obj);
                break;
            case StaticGameHelper.MSG_CHARGE_FINISH:
                platform.ChargeFinish((ChargeFinishInfo) msg.obj);
                break;
            case StaticGameHelper.MSG_PRODUCT_PRICE:
                platform.RequestProductPrice((String) msg.obj);
                break;
            case StaticGameHelper.MSG_REQUEST_UNFINISHCHARGE:
                platform.RequestUnfinishedCharge();
                break;
            case StaticGameHelper.MSG_EXIT:
                platform.ExtiGame();
                break;
            case StaticGameHelper.MSG_ACHIEVEMENT_UNLOCK:
                platform.UnlockAchievement((String) msg.obj);
                break;
            case StaticGameHelper.MSG_ACHIEVEMENT_SHOW:
                platform.ShowAchievement();
                break;
            case StaticGameHelper.MSG_LEADERBOARD_SUBMIT:
                // The leaderboard name comes in obj and its int value in arg1.
                platform.SubmitLeaderBoard((String) msg.obj, msg.arg1);
                break;
            case StaticGameHelper.MSG_LEADERBOARD_SHOW:
                platform.ShowLeaderBoard();
                break;
            case StaticGameHelper.MSG_RECORDGAMEINFO:
                platform.RecordGameInfo((String) msg.obj);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Null while start-up still waits on the permission answer, so there is no GL thread to
        // resume yet.
        if (mGLView != null) {
            mGLView.onResume();
        }
        PlatformExtInterface.getInstance().onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mGLView != null) {
            // Pauses the GL thread; the platform layer is not told of pauses here.
            mGLView.onPause();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PlatformExtInterface.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        PlatformExtInterface.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes every result on to the platform layer, the photo capture's request code 100
        // included.
        PlatformExtInterface.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Called only from the renderer above, on the GL thread.
     */
    private static native void nativeInit();

    private static native void nativeResize(int width, int height);

    private static native void nativeRender();
}
