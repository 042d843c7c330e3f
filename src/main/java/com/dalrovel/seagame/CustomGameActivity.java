/*
 * Sets up the game's main activity. Before the engine's onCreate runs, it fills static settings in
 * DeviceInfo, GameActivity and CommonMarketSDKUtils from string resources and the package name.
 * The rest of startup lives in onCreateRest, which runs at once when CommonUtils.isAllGranted()
 * holds, or otherwise later from the permission callback with request code 1. onCreateRest copies
 * a CA bundle out of the assets, starts crash reporting and the chat SDK, and reports a missing
 * OBB file. On the first launch it also writes a marker file and deletes existing asset files.
 * Request codes 2 and 3 start a photo capture or an engine event only when every requested
 * permission was granted.
 */
package com.dalrovel.seagame;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Toast;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;
import com.minelor.engine.GameActivity;
import com.minelor.engine.flurry.FlurryEvent;
import com.minelor.engine.utils.common.CommonUtils;
import com.minelor.engine.utils.data.DataUtils;
import com.minelor.engine.utils.sdk.CommonMarketSDKUtils;
import com.minelor.engine.utils.sdk.MobileAppTrackerManager;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.firebase.FirebaseInterface;
import com.minelor.platformsdk.EventTracker;
import com.tencent.bugly.crashreport.CrashReport;
import com.tencent.bugly.crashreport.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class CustomGameActivity extends GameActivity {

    // ================================================================================
    // Variables
    // ================================================================================
    private static final String TAG = "CustomGameActivity";

    // ================================================================================
    // Methods for/from SuperClass/Interfaces
    // ================================================================================
    private Bundle savedInstanceState = null;

    @Override
    public void onCreate(final Bundle savedInstanceState) {

        // The bundle is kept so that onRequestPermissionsResult can hand it to onCreateRest when
        // startup waits for permissions.
        this.savedInstanceState = savedInstanceState;
        gameActivity = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // These statics are assigned before super.onCreate, so they are already set when the
        // engine's onCreate runs.
        GameActivity.APP_NAME = getString(R.string.app_name);
        GameActivity.Game_Name = getString(com.minelor.seagame.gplay.frontier.R.string.game_name);

        // For package com.x, this gives "/minelor/com.x/AppOriginalData".
        DeviceInfo.APP_SUB_PATH = "/minelor/" + getPackageName() + "/AppOriginalData";
        DeviceInfo.DOC_SUB_PATH = "/minelor/" + getPackageName() + "/Documents";
        DeviceInfo.CACHES_SUB_PATH = "/minelor/" + getPackageName() + "/Documents";
        try {
            // With version code 42 and package com.x this gives "<external
            // storage>/Android/obb/com.x/main.42.com.x.obb". If building the path throws,
            // OBB_FILE_PATH keeps its earlier value.
            DeviceInfo.OBB_FILE_PATH = customGetObbDir(this) + "/" + customGetOBBFileName(this);
        } catch (Exception e) {

        }
        CommonMarketSDKUtils.FLURRY_API_KEY = getString(com.minelor.seagame.gplay.frontier.R.string.Flurry_api_key);
        CommonMarketSDKUtils.UMENG_API_KEY = getString(com.minelor.seagame.gplay.frontier.R.string.Umeng_api_key);
        CommonMarketSDKUtils.ADVERTISER_ID = getString(com.minelor.seagame.gplay.frontier.R.string.mat_advertiser_id);
        CommonMarketSDKUtils.CONVERSION_KEY = getString(com.minelor.seagame.gplay.frontier.R.string.mat_conversion_key);
        CommonMarketSDKUtils.SUBAO_GUID = getString(com.minelor.seagame.gplay.frontier.R.string.subao_guid);
        // The fullscreen flag and the hidden navigation bar are applied only on API 19 and later.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }

        super.onCreate(savedInstanceState);
        // When permissions are not all granted yet, onCreateRest is skipped here and runs instead
        // from onRequestPermissionsResult with request code 1.
        if (CommonUtils.isAllGranted()) {
            onCreateRest(savedInstanceState);
        }
        FirebaseInterface.setMainActivity(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // This branch does not look at grantResults. It starts the tracker with the advertiser id
        // and conversion key read in onCreate, runs the engine's restCreateOperation, then the
        // deferred startup, and finally records a re-engagement.
        if (requestCode == 1) {
            CommonMarketSDKUtils.initMobileAppTrackerManager(this, CommonMarketSDKUtils.ADVERTISER_ID,
                    CommonMarketSDKUtils.CONVERSION_KEY);
            restCreateOperation();
            onCreateRest(savedInstanceState);
            MobileAppTrackerManager.getInstance().reEngagement();
        } else if (requestCode == 2) { //调用相机获取照片权限
            // granted stays true only if no result differs from PERMISSION_GRANTED. An empty
            // array, as when the request is cancelled, also leaves it true, so the length is
            // checked as well before success is assumed.
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted || grantResults.length <= 0) {
                // The toast is not shown while the activity is finishing.
                if (!isFinishing()) {
                    Toast.makeText(this, com.minelor.seagame.gplay.frontier.R.string.go_to_open_permission, Toast.LENGTH_LONG).show();
                }
            } else {
                CommonUtils.beginTakePhoto();
            }
        } else if(requestCode == 3) {
            // This is the same all-granted check as for code 2, but on success it sends the engine
            // event "grantAccountCallback" with an empty argument.
            boolean granted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            if (!granted || grantResults.length <= 0) {
                if (!isFinishing()) {
                    Toast.makeText(this, com.minelor.seagame.gplay.frontier.R.string.go_to_open_permission, Toast.LENGTH_LONG).show();
                }
            } else {
                CommonUtils.onCustomEngineEvent("grantAccountCallback", "");
            }

        }
    }

    public void onCreateRest(final Bundle savedInstanceState) {
        extractCurlCABundle();
        InitHelpshift();
        // 腾讯Bugly初始化
        InitTencentBugly();
        // AiHelp 初始化
        InitAiHelpShift(savedInstanceState);
        // 应用自检
        checkObbFile("Obb_Is_Not_Exisit", DeviceInfo.OBB_FILE_PATH);
        // A first launch is recognised by the absence of makeFirstInstall.txt in the internal
        // files directory. If the check throws, the launch counts as a first one.
        boolean isFirstInstall = true;
        try {
            String filePath = getApplicationContext().getFilesDir().getAbsolutePath() + "/makeFirstInstall.txt";
            File f = new File(filePath);
            if (f.exists()) {
                isFirstInstall = false;
            }
        } catch (Exception e) {

        }
        if (isFirstInstall) {
            try {
                // The empty marker file makes later launches skip this block. If creating it
                // fails, the next launch deletes the asset files again.
                getApplicationContext().openFileOutput("makeFirstInstall.txt", Context.MODE_PRIVATE).close();
            } catch (Exception e) {
                e.printStackTrace();
            }
            DataUtils.deleteExistingAssetFile(true);
        }
    }

    private void InitHelpshift() {

    }
	private void InitTencentBugly()
	{
        // When a crash is handled, the callback records a "Crash" event carrying the device UDID.
        // It then returns a map with one fixed key and value for the crash report.
        CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(getApplicationContext());
        strategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {

            @Override
            public Map<String, String> onCrashHandleStart(int crashType, String errorType,
                                                          String errorMessage, String errorStack) {
                LinkedHashMap<String, String> map = new LinkedHashMap<String, String>();
                map.put("Key", "Value");
                HashMap<String, Object> eventMap = new HashMap<String, Object>();
                eventMap.put("UDID", DeviceInfo.getUdid());
                EventTracker.trackEvent("Crash", eventMap);
                return map;
            }

            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errorType,
                                                           String errorMessage, String errorStack) {
                try {
                    // The extra data is a fixed UTF-8 byte string, or null if encoding throws.
                    return "Extra data.".getBytes("UTF-8");
                } catch (Exception e) {
                    return null;
                }
            }
        });
        strategy.setAppChannel("GP");

        String bugly_id = getString(com.minelor.seagame.gplay.frontier.R.string.BuglyAppId);
        // Outside production track mode, the test app id replaces the production id.
        if (!CommonUtils.useProductionTrackMode()) {
            bugly_id = getString(com.minelor.seagame.gplay.frontier.R.string.BuglyTestAppId);
        }

        CrashReport.initCrashReport(getApplicationContext(), bugly_id, false, strategy);
    }

    /**
     * 初始化AiHelpShift
    * */
    private void InitAiHelpShift(Bundle savedInstanceState) {
        try {
            // Any exception during chat SDK setup is printed and ignored, so startup goes on.
            ELvaChatServiceSdk.init(this, "YOUR_AIHELP_APP_KEY", "YOUR_APP_DOMAIN@aihelp.net", "YOUR_AIHELP_APP_ID");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String customGetObbDir(Context context) {
        String root_path = "";
        try {
            // This gives "<external storage root>/Android/obb/<package>". On an exception it
            // returns "", and the OBB path then starts with "/main.".
            root_path = Environment.getExternalStorageDirectory().getCanonicalPath() + "/Android/obb/" + context.getPackageName();
        } catch (Exception e) {

        }
        return root_path;
    }
    private void checkObbFile(String key, String obb_path)
    {
        // A Flurry event named by key and carrying the path is sent only when the file is absent
        // and the game data is not bundled in the assets.
        File file = new File(obb_path);
        if (!file.exists()) {
            if(!CommonUtils.bundleInAsset()) {
                FlurryEvent event = new FlurryEvent();
                event.addEvent("ObbPath", obb_path);
                event.sendEvent(key);
            }
        }
    }
    private String customGetOBBFileName(Context context) {
        // If the version lookup fails, getAppVersionCode yields -1 and the name becomes
        // "main.-1.<package>.obb".
        return "main." + getAppVersionCode(context) + "." + context.getPackageName() + ".obb";
    }

    private void extractCurlCABundle()
    {
        try
        {
            // An existing copy is reused, so a full copy is made only once per install. A missing
            // asset returns early and leaves no file behind.
            File file = new File(getFilesDir().getAbsolutePath(), "cacert.pem");
            if (file.exists())
            {
                return;
            }

            AssetManager assets = getAssets();
            InputStream input = null;
            try {
                input = assets.open("cacert.pem");
            } catch(IOException e)
            {
                return;
            }

            if (null == input)
            {
                return;
            }
            OutputStream outputStream = new FileOutputStream(file);
            int len;
            byte[] buffer = new byte[1024];
            // read returns -1 at end of stream. Each chunk of up to 1024 bytes is written using
            // its actual length, so a short final read writes no stale buffer bytes.
            while( -1 != (len = input.read(buffer)) )
            {
                outputStream.write(buffer, 0, len);
            }
            input.close();
            outputStream.close();
        }
        catch (Exception e)
        {
            // A partial copy is removed, so that the next start copies the bundle again.
            new File(getFilesDir().getAbsolutePath(), "cacert.pem").delete();
            return;
        }
    }

    @Override
    public String getProjectID() {
        // The project id comes from the APP_SUB_PATH string resource, not from
        // DeviceInfo.APP_SUB_PATH.
        return getString(com.minelor.seagame.gplay.frontier.R.string.APP_SUB_PATH);
    }

    @Override
    public String getSharedPreferenceName() {
        return getString(com.minelor.seagame.gplay.frontier.R.string.PreferenceName);
    }

    private String getOBBFileName(final Context context) {
        // This builds the same "main.<versionCode>.<package>.obb" form as customGetOBBFileName,
        // here through String.format.
        return String.format("main.%d.%s.obb", getAppVersionCode(context),
                context.getPackageName());
    }

    /**
     * 重新启动App.
     */
    @Override
    public void ForceRestartGame() {
        Intent intent = new Intent(this, CustomGameActivity.class);
        // makeRestartActivityTask starts this activity as the root of a cleared task. The exit
        // that follows ends the current process, so the static settings from onCreate are assigned
        // again on the new start.
        startActivity(Intent.makeRestartActivityTask(intent.getComponent()));
        System.exit(0);// 保证彻底杀掉进程.
    }

    /**
     * Returns the installed versionCode, or -1 when there is no package manager or the package
     * lookup fails.
     */
    public static int getAppVersionCode(final Context context) {
        final PackageManager pm = context.getPackageManager();
        if (pm != null) {
            try {
                final PackageInfo pi = pm.getPackageInfo(context.getPackageName(),
                        0);
                if (pi != null) {
                    return pi.versionCode;
                }
            } catch (final PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }
}
