/*
 * Launches the game and checks the display setup for Android P and later. No notch is reported,
 * the window is fullscreen with translucent navigation and laid out into the short-edge cutout,
 * and the decor view hides both the navigation bar and the status bar.
 */
package com.minelor.engine.utils.Notch;

import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.dalrovel.seagame.GameLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class NotchUtilsTest {
    @Test
    public void androidPAndLaterLaysOutIntoCutoutAndReportsNoNotch() {
        Window window = GameLauncher.launch(true).get().getWindow();

        assertEquals("None", NotchUtils.InitHasNotchScreen());

        WindowManager.LayoutParams params = window.getAttributes();
        int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
        // Masking with the two flags keeps any other window flags set at launch out of the
        // comparison.
        assertEquals(flags, params.flags & flags);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES, params.layoutInDisplayCutoutMode);
        assertEquals(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN,
                window.getDecorView().getSystemUiVisibility());
        assertEquals("false", NotchUtils.getHasNotchInAndroidP(window));
    }
}
