/*
 * Drives TextInput, the engine's text field, through its public API and checks what the game
 * layout shows and what is reported to the engine through NativeEngine.calls. Constructors and
 * setText run on a separate thread, as the engine would call them, while the test thread keeps
 * draining the main looper until they return. Edits to the EditText are reported from another
 * thread, so awaitEngine polls the recorded calls. NativeEngine.acceptChanges decides whether the
 * engine accepts a character change. It is set to true before and after every test so a refusal
 * cannot leak into the next test.
 */
package com.minelor.engine.utils.input;

import android.graphics.Insets;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dalrovel.seagame.CustomGameActivity;
import com.dalrovel.seagame.GameLauncher;
import com.minelor.engine.NativeEngine;
import com.minelor.engine.utils.system.DeviceInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TextInputTest {
    /**
     * The system UI flags the game sets again once the keyboard is dismissed with back or Done.
     */
    private static final int FULL_SCREEN_AGAIN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
            | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    private CustomGameActivity activity;

    @Before
    public void launch() {
        activity = GameLauncher.launch(true).get();
        NativeEngine.calls.clear();
        NativeEngine.acceptChanges = true;
    }

    @After
    public void acceptAgain() {
        NativeEngine.acceptChanges = true;
    }

    /** Runs an engine call on a thread of its own while the main thread serves it. */
    private static <T> T fromEngine(Callable<T> call) throws Exception {
        // A plain join could deadlock if the call waits for work it queued on the main thread. So
        // the loop idles the main looper every 5 ms until the task is done, and the final idle
        // runs anything queued at the last moment. task.get rethrows a failure of the call wrapped
        // in ExecutionException.
        FutureTask<T> task = new FutureTask<T>(call);
        new Thread(task).start();
        while (!task.isDone()) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return task.get();
    }

    /** Waits for the game thread to hand the engine the given calls. */
    private static void awaitEngine(String... calls) throws InterruptedException {
        // Polls up to 200 times at 10 ms, about two seconds, until at least as many calls have
        // arrived as expected. The equals then fails on missing, extra or reordered calls, and the
        // clear lets the next wait start from empty.
        for (int i = 0; i < 200 && NativeEngine.calls.size() < calls.length; i++) {
            Thread.sleep(10);
        }
        assertEquals(Arrays.asList(calls), NativeEngine.calls);
        NativeEngine.calls.clear();
    }

    private TextInput create(String imeType) throws Exception {
        // The numbers are x, y, width and height as fractions of the screen, then max length 128,
        // font size 20 and colour 0x00FF0000. The first test shows the colour's zero alpha becomes
        // opaque (0xFFFF0000).
        return fromEngine(() -> new TextInput("chat", "TextField", imeType, "abc",
                0.1, 0.5, 0.3, 0.2, true, 128, 20, 0x00FF0000));
    }

    private EditText editOf() {
        // Returns the first EditText child of the game layout, or null if there is none. Once
        // several inputs exist, the newest is the last child, as showHideAndKeyboardEvents uses.
        for (int i = 0; i < activity.getGameLayout().getChildCount(); i++) {
            if (activity.getGameLayout().getChildAt(i) instanceof EditText) {
                return (EditText) activity.getGameLayout().getChildAt(i);
            }
        }
        return null;
    }

    private void keyboard(int height) {
        // Imitates the soft keyboard with insets whose ime bottom equals the height, marked
        // visible only when the height is above 0. A height of 0 means the keyboard is closed.
        int ime = WindowInsets.Type.ime();
        activity.getGameLayout().dispatchApplyWindowInsets(new WindowInsets.Builder()
                .setInsets(ime, Insets.of(0, 0, 0, height)).setVisible(ime, height > 0).build());
    }

    @Test
    public void typingIsCheckedByEngineAndRevertedWhenRefusedOrTooLong() throws Exception {
        TextInput.init();
        // init alone reports initJNI to the engine, before any input exists.
        awaitEngine("initJNI");
        TextInput input = create("Password");
        EditText edit = editOf();
        assertEquals("abc", edit.getText().toString());
        assertEquals(Gravity.START | Gravity.CENTER_VERTICAL, edit.getGravity());
        assertEquals(1, edit.getMaxLines());
        // Password selects the password text variation.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, edit.getInputType());
        assertEquals(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI, edit.getImeOptions());
        // The font size is 20 times the device height scale, truncated.
        assertEquals((int) (20 * DeviceInfo.getHeightScale()), (int) edit.getTextSize());
        assertEquals(0xFFFF0000, edit.getCurrentTextColor());
        assertEquals(0x80FFFFFF, ((ColorDrawable) edit.getBackground()).getColor());
        // The width stays 0 until show lays the field out.
        assertEquals(0, edit.getLayoutParams().width);

        // While the field is hidden, an edit is reported only as jniDidChange. No
        // jniChangeCharacter is sent, so the engine has no chance to refuse the edit.
        input.hide();
        shadowOf(Looper.getMainLooper()).idle();
        edit.append("x");
        awaitEngine("jniDidChange");
        assertEquals("abcx", edit.getText().toString());
        input.show();
        shadowOf(Looper.getMainLooper()).idle();

        edit.append("d");
        // Appending d to abcx reports the new text d, its start 4 and its count 1.
        awaitEngine("jniChangeCharacter d 4 1", "jniDidChange");
        edit.getText().insert(1, "Z");
        // Inserting Z at index 1 of abcxd reports the whole new text, Zbcxd, with start 1 and
        // count 1, unlike an append.
        awaitEngine("jniChangeCharacter Zbcxd 1 1", "jniDidChange");
        edit.getText().delete(0, 1);
        // Deleting at index 0 reports a backspace character with start 0 and count 0.
        awaitEngine("jniChangeCharacter \b 0 0", "jniDidChange");
        NativeEngine.acceptChanges = false;
        edit.append("e");
        // The engine refuses e, so the text is put back to Zbcxd, yet jniDidChange is still
        // reported.
        awaitEngine("jniChangeCharacter e 5 1", "jniDidChange");
        assertEquals("Zbcxd", edit.getText().toString());
        input.hide();
        // setText on a hidden field replaces the text and reports only jniDidChange.
        fromEngine(() -> {
            input.setText("new".getBytes());
            return null;
        });
        awaitEngine("jniDidChange");
        assertEquals("new", edit.getText().toString());
        input.show();
        shadowOf(Looper.getMainLooper()).idle();
        NativeEngine.acceptChanges = true;
        input.setMaxLength(3);
        edit.append("f");
        // new already fills the maximum length of 3. f is still offered to the engine as start 3,
        // count 1, and is then removed.
        awaitEngine("jniChangeCharacter f 3 1", "jniDidChange");
        assertEquals("new", edit.getText().toString());

        fromEngine(() -> {
            input.setText("hi".getBytes());
            input.addText("!".getBytes());
            return null;
        });
        // getText returns the new text at once. The engine hears of each change separately: hi at
        // start 0 for 2, then ! at start 2 for 1.
        assertEquals("hi!", new String(input.getText()));
        awaitEngine("jniChangeCharacter hi 0 2", "jniDidChange", "jniChangeCharacter ! 2 1", "jniDidChange");
    }

    @Test
    public void showHideAndKeyboardEvents() throws Exception {
        TextInput input = create("Default");
        EditText edit = editOf();
        input.show();
        shadowOf(Looper.getMainLooper()).idle();
        int width = DeviceInfo.getScreenWidth();
        int height = DeviceInfo.getScreenHeight();
        RelativeLayout.LayoutParams box = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        // Fractions are multiplied by the screen size and truncated. On a 1080×1920 screen, 0.1,
        // 0.5, 0.3 and 0.2 give left 108, top 960, width 324 and height 384.
        assertEquals(Arrays.asList((int) (0.1 * width), (int) (0.5 * height), (int) (0.3 * width), (int) (0.2 * height)),
                Arrays.asList(box.leftMargin, box.topMargin, box.width, box.height));
        assertTrue(TextInput.isVisible());
        assertTrue(edit.hasFocus());

        keyboard(600);
        // A 600-pixel ime inset is reported as shown, with 0 and 600, after which the field's
        // layout width reads 0.
        awaitEngine("jniNotifyKeyboardShown 0 600");
        assertEquals(0, edit.getLayoutParams().width);
        keyboard(0);
        input.onKeyboardHide();
        // keyboard(0) and onKeyboardHide together yield exactly one jniNotifyKeyboardHidden.
        awaitEngine("jniNotifyKeyboardHidden");

        input.showKeyboard();
        // The keyboard request runs from the main looper, possibly delayed, so the looper is idled
        // and then run through its last scheduled task before the check.
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(shadowOf(activity.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
        keyboard(600);
        // Releasing back before the IME handles it, while the keyboard is up, hides the keyboard
        // and sets FULL_SCREEN_AGAIN at once, with no idle needed.
        activity.getGameLayout().dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(shadowOf(activity.getSystemService(android.view.inputmethod.InputMethodManager.class)).isSoftInputVisible());
        assertEquals(FULL_SCREEN_AGAIN, activity.getWindow().getDecorView().getSystemUiVisibility());

        // setPos moves only the left and top margins. The width from construction survives the
        // hide and the following show.
        input.setPos(0, 0);
        input.hide();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(TextInput.isVisible());
        input.show();
        shadowOf(Looper.getMainLooper()).idle();
        box = (RelativeLayout.LayoutParams) edit.getLayoutParams();
        assertEquals(Arrays.asList(0, 0, (int) (0.3 * width)), Arrays.asList(box.leftMargin, box.topMargin, box.width));
        assertEquals(View.VISIBLE, edit.getVisibility());

        // An all-zero box with -1 for max length, font and colour, once shown, takes the full
        // screen width and a height of 80.
        TextInput full = fromEngine(() -> new TextInput("name", "TextView", "Default", "", 0, 0, 0, 0, true, -1, -1, -1));
        full.show();
        shadowOf(Looper.getMainLooper()).idle();
        EditText fullEdit = (EditText) activity.getGameLayout().getChildAt(activity.getGameLayout().getChildCount() - 1);
        assertEquals(width, fullEdit.getLayoutParams().width);
        assertEquals(80, fullEdit.getLayoutParams().height);

        NativeEngine.calls.clear();
        // After release the EditText leaves the layout. Neither a later keyboard close nor an edit
        // to the detached field reaches the engine. purge then reports releaseJNI as the only
        // call.
        input.release();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(-1, activity.getGameLayout().indexOfChild(edit));
        keyboard(0);
        edit.append("q");
        TextInput.purge();
        awaitEngine("releaseJNI");
    }

    @Test
    public void sendHandsMessageToEngineAndDoneHidesKeyboard() throws Exception {
        create("UIKeyboardTypeChat");
        EditText edit = editOf();
        // UIKeyboardTypeChat selects the Send action instead of Done.
        assertEquals(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI, edit.getImeOptions());
        edit.onEditorAction(EditorInfo.IME_ACTION_SEND);
        awaitEngine("jniSendMessage");

        activity.getWindow().getDecorView().setSystemUiVisibility(0);
        // Clearing the visibility first shows that Done itself sets the full-screen flags again.
        // Done reports nothing to the engine.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals(FULL_SCREEN_AGAIN, activity.getWindow().getDecorView().getSystemUiVisibility());
        assertTrue(NativeEngine.calls.isEmpty());
    }
}
