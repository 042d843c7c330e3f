/*
 * Places an Android EditText over the game layout and connects its edits and soft-keyboard events
 * to native code through JNI. The constructor posts initInput to GameActivity.gameHandler and
 * blocks until it has sized, styled and registered the box. The show, hide, setText and keyboard
 * methods also post their UI work to that handler, while native calls are queued on the GL thread
 * through runOnGameThread. Each edit flows through the TextWatcher callbacks: the old text is
 * saved, native is asked to accept the change, and a rejected or over-long edit is put back. The
 * static shown flag decides whether edits are checked at all.
 */
package com.minelor.engine.utils.input;

import android.content.Context;
import android.graphics.Rect;
import android.os.Build;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.minelor.engine.GameActivity;
import com.minelor.engine.utils.system.DebugUtil;
import com.minelor.engine.utils.system.DeviceInfo;
import com.minelor.engine.utils.view.MyRelativeLayout;

import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

/**
 * One object serves as the editor-action listener, text watcher, layout back-key listener and
 * soft-keyboard listener, so all four kinds of callback share the fields below.
 */
public class TextInput
		implements TextView.OnEditorActionListener,
					MyRelativeLayout.IMEBackKeyListener,
					GameActivity.SoftKeyboardEventListener, TextWatcher{
	private static final String TAG = "TextInput_Java";
	private static final boolean DEBUG = false;
	/**
	 * Static, so it is shared by every instance; show() and hide() set it, and the watcher
	 * callbacks read it to decide whether native judges an edit.
	 */
	private static boolean isTextInputShown = false;
	
	private InputMethodManager imeManager = null;
	private EditText inputTextEdit = null;
	private Rect inputBoxSize = new Rect();
	private String mInputName = null;
	/**
	 * Set only by onKeyboardShow and onKeyboardHide; showKeyboard and hideKeyboard read it to skip
	 * requests that would change nothing.
	 */
	private boolean isKeyboardShown = false;
	private String originalContent = null;
	/**
	 * Written on the GL thread inside the FutureTask in nativeOnTextChanged and read in
	 * afterTextChanged on the text-callback thread, hence volatile.
	 */
	private volatile boolean allowChangeContent = true;
	/**
	 * Guards against re-entry, because s.clear() and s.append() inside afterTextChanged fire the
	 * watcher callbacks again.
	 */
	private boolean isRevertingContent = false;
	/**
	 * Zero or negative means no limit, since afterTextChanged only checks it when it is greater
	 * than 0.
	 */
	private int maxContentLength = 0;
	
	public TextInput(final String inputName ,final String keyboardType, final String imeType, final String content,
						final double x, final double y, final double w, final double h, final boolean enable, 
							final int alpha, final int fontSize, final int fontColor) {		
		if(imeManager == null){
			imeManager = (InputMethodManager)GameActivity.gameActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// The result true is fixed; get() only waits for initInput to finish. The calling thread
		// must not be the handler's own thread, or the posted task could never run while get()
		// waits.
		FutureTask task = new FutureTask(new Runnable(){
			@Override
			public void run() {
				initInput(inputName, keyboardType, imeType, content, x, y, w, h, enable, alpha, fontSize, fontColor);					
			}
		}, true);
		try {
			GameActivity.gameHandler.post(task);
			task.get();//wait  for  task execution
		} catch (ExecutionException e1) {
			e1.printStackTrace();
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
	} 
	
	public static void init() {
		initJNI();
	}

	/**
	 * Queued rather than run directly; if neither GL thread nor GL view exists, runOnGameThread
	 * drops it and releaseJNI never runs.
	 */
	public static void purge() {
		runOnGameThread(new Runnable() {
			@Override
			public void run() {
				releaseJNI();
			}
		});
	}

	private void initInput(String inputName,  String keyboardType, String imeType, final String content,
							double x, double y, double w, double h, boolean enable, 
								int alpha, int fontSize, int fontColor_ARGB){
		mInputName = inputName;
		// Only the exact string "TextView" gives a multi-line, top-aligned box; any other value
		// gives a single-line, vertically centred one.
		boolean isText = keyboardType.equals("TextView");
		saveDisplayPosition(x, y, w, h);//保存text显示坐标
		// A fresh instance always has null here, so each TextInput creates and adds its own
		// EditText.
		if (inputTextEdit == null) {//create a new EditText inputTextEdit 
			inputTextEdit = new EditText(GameActivity.gameActivity);
			GameActivity.gameActivity.getGameLayout().addView(inputTextEdit);
		}
		// Must follow addView: moveToPosition casts the layout params to
		// RelativeLayout.LayoutParams, which the view only has once it is in the game layout.
		hideTemporarily();//collapse the edit box until it is shown
		if(isText){//text style
			inputTextEdit.setGravity(Gravity.TOP | Gravity.START);
		}else{
			inputTextEdit.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			inputTextEdit.setSingleLine();
		}
		inputTextEdit.setPadding(0, 0, 0, 0); // eliminate default padding
		inputTextEdit.setEnabled(enable);
		inputTextEdit.setText(content);
		// content must be non-null; the cursor goes to the end of the text.
		inputTextEdit.setSelection(content.length());
		setFontSize(fontSize);//设置输入框文字大小
		setFontColor(fontColor_ARGB);//设置输入框文字颜色
		setBackgroundAlpha(alpha);//设置输入框背景透明度
		setImeAction(imeType);//设置点击输入button类型
		// The input class is chosen from imeType, the same string setImeAction reads; keyboardType
		// only decides isText.
		setKeyboardType(imeType, isText);//设置键盘类型
		// Registered last, so the setText above is not reported to the watcher or to native.
		setupEventListeners();//register this class .call back method can be used.
	}
	
	/**
	 * Inputs are fractions of the screen. Example on 1920x1080 with x=0.1, y=0.5, w=0.3, h=0: h
	 * becomes 80/1080, giving a rect at (192,540) that is 576 wide and about 80 high. Any w <= 0
	 * means full width.
	 */
	private void saveDisplayPosition(double x, double y, double w, double h) {
        if (w <= 0) {
            w = 1;
        }
        if (h <= 0) {
            h = 80.0 / DeviceInfo.getScreenHeight();
        }
        
        //parallel-relative 
        int posX = (int) (x * DeviceInfo.getScreenWidth());
        int posY = (int) (y * DeviceInfo.getScreenHeight());
        int scaleWidth = (int) (w * DeviceInfo.getScreenWidth());
        int scaleHeight = (int) (h * DeviceInfo.getScreenHeight());  
        
        inputBoxSize.set(posX, posY, posX + scaleWidth, posY + scaleHeight);
	}
	
	/**
	 * Position is set through the margins of the parent RelativeLayout, so x and y are pixels from
	 * its top-left corner.
	 */
	private void moveToPosition(int x, int y, int w, int h) {//text box displays the location
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) inputTextEdit.getLayoutParams();
        DebugUtil.LogInfo(TAG, String.format("moveTo %d %d %d %d", x, y, w, h));
        layoutParams.width = w;
        layoutParams.height = h;
        layoutParams.leftMargin = x;
        layoutParams.topMargin = y;
        inputTextEdit.setLayoutParams(layoutParams);
	}
	
	/**
	 * A zero-size box keeps the view in the layout and able to hold focus, but shows nothing.
	 */
	private void hideTemporarily() {
        moveToPosition(0, 0, 0, 0);
        inputTextEdit.setCursorVisible(false);
    }
	
	/**
	 * Prefers uGLThread and falls back to mGLView. With no activity or neither target, the
	 * runnable is silently dropped.
	 */
	private static void runOnGameThread(Runnable runnable) {
		if (GameActivity.gameActivity!=null){
			if(GameActivity.gameActivity.uGLThread!=null){
				GameActivity.gameActivity.uGLThread.queueEvent(runnable);
			}
			else if(GameActivity.gameActivity.mGLView!=null){
				GameActivity.gameActivity.mGLView.queueEvent(runnable);
			}
		}	 
	}

	/**
	 * Only "UIKeyboardTypeChat" gets a Send key; onEditorAction maps Send to jniSendMessage and
	 * Done to hiding the keyboard. NO_EXTRACT_UI stops the IME from taking over the screen with
	 * its own full-screen editor.
	 */
	private void setImeAction(String imeType_str) {//set button for the keyboard
		if (imeType_str != null && imeType_str.equals("UIKeyboardTypeChat")) {
			inputTextEdit.setImeOptions(EditorInfo.IME_ACTION_SEND | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		} else {
			inputTextEdit.setImeOptions(EditorInfo.IME_ACTION_DONE | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		}
	}

	/**
	 * alpha goes in the top byte over white RGB; for example 128 gives 0x80FFFFFF,
	 * half-transparent white. A negative alpha leaves the background as it was.
	 */
	private void setBackgroundAlpha(int alpha) {
		if (alpha < 0) {
			return;
		}
        int transparence = 0x00FFFFFF;
        int new_color = (alpha << 24) | transparence;
        inputTextEdit.setBackgroundColor(new_color);
    }

	private void setFontSize(int fontSize) {
		if (fontSize < 0) {
			return;
		}
        // Scaled to pixels and truncated, e.g. fontSize 20 with a height scale of 1.5 gives 30 px.
        float textProcess = fontSize * DeviceInfo.getHeightScale();
        int textHeight = (int) textProcess;
        inputTextEdit.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeight);//text size
	}

	private void setFontColor(int fontColor_ARGB) {
		// Negative means bit 31 is set, so any colour passed with an alpha of 0x80 or more is
		// ignored.
		if (fontColor_ARGB < 0) {
			return;
		}
		// Forces full opacity, e.g. 0x336699 becomes 0xFF336699.
		int fontColor = 0xFF000000 | fontColor_ARGB;
		inputTextEdit.setTextColor(fontColor);
	}

	private void setKeyboardType(String keyboard_type, boolean isText) {//set keyboard input type
	    //TYPE_NULL = 0x00000000
	    //TYPE_CLASS_TEXT= 0x00000001
	    //TYPE_CLASS_NUMBER = 0x00000002
	    //TYPE_CLASS_PHONE = 0x00000003
	    //TYPE_TEXT_VARIATION_URI =0x00000010
	    //TYPE_TEXT_VARIATION_EMAIL_ADDRESS  = 0x00000020
		//TYPE_TEXT_VARIATION_PASSWORD = 0x00000080
	    //TYPE_TEXT_FLAG_MULTI_LINE= 0x00020000 
		int keyboard_type_int = InputType.TYPE_CLASS_NUMBER;
		// Every branch overwrites the initial value; empty, null and unrecognised strings all end
		// as plain text.
		if (keyboard_type == null || keyboard_type.length() < 1) {
			keyboard_type_int =  InputType.TYPE_CLASS_TEXT;
		} else if (keyboard_type.equals("ASCIICapable")) {
			keyboard_type_int = InputType.TYPE_CLASS_TEXT;
		} else if (keyboard_type.equals("NumbersAndPunctuation")) {
			keyboard_type_int = InputType.TYPE_CLASS_NUMBER;
		} else if (keyboard_type.equals("URL")) {
			keyboard_type_int =  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI;
		} else if (keyboard_type.equals("NumberPad")) {
			keyboard_type_int =  InputType.TYPE_CLASS_NUMBER;
		} else if (keyboard_type.equals("PhonePad")) {
			keyboard_type_int =  InputType.TYPE_CLASS_PHONE;
		} else if (keyboard_type.equals("NamePhonePad")) {
			keyboard_type_int =  InputType.TYPE_CLASS_TEXT;
		} else if (keyboard_type.equals("EmailAddress")) {
			keyboard_type_int = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
		} else if (keyboard_type.equals("Password")) {
			keyboard_type_int =  InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD;
		} else if(keyboard_type.equals("UIKeyboardTypeChat")){
			keyboard_type_int = InputType.TYPE_CLASS_TEXT;
		}else {
			keyboard_type_int =  InputType.TYPE_CLASS_TEXT;
		}
		if (isText) {//mulitiTextBox
			keyboard_type_int = keyboard_type_int | InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		// On API 24 Samsung devices the visible-password variation is ORed on top of whatever
		// class and variation were chosen above.
		if (Build.VERSION.SDK_INT == Build.VERSION_CODES.N
				&& DeviceInfo.isSamsung()) {// maybe we don't need to consider that
			keyboard_type_int = keyboard_type_int | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
		}
		inputTextEdit.setInputType(keyboard_type_int);
	}
	
	/**
	 * clearEventListeners undoes each of these four registrations; it sets the layout's back-key
	 * listener to null rather than removing only this instance.
	 */
	private void setupEventListeners(){
		inputTextEdit.setOnEditorActionListener(this);//texteditbox action
		inputTextEdit.addTextChangedListener(this);
		GameActivity.gameActivity.getGameLayout().setImeBackKeyListener(this);//register the topmost  layout controls
		GameActivity.gameActivity.RegisterSoftkeyboardEventListener(this);//register softkeyboard event listener
	}
	private void clearEventListeners(){
		inputTextEdit.setOnEditorActionListener(null);
		inputTextEdit.removeTextChangedListener(this);
		GameActivity.gameActivity.getGameLayout().setImeBackKeyListener(null);
		GameActivity.gameActivity.UnregisterSoftkeyboardEventListener(this);		
	}
	
	@Override
	public boolean onEditorAction(TextView textView, int actionID,
			KeyEvent keyEvent) {
		// Send keeps the keyboard open and lets native handle the message; returning false for
		// other actions leaves them to the EditText's default handling.
		if (actionID == EditorInfo.IME_ACTION_SEND) {//send button
			runOnGameThread(new Runnable(){
				@Override
				public void run() {
					jniSendMessage();
				}
			});
		} else if (actionID == EditorInfo.IME_ACTION_DONE) {//finish button
			HideSoftKeyBoard();
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Hiding the IME can bring the system bars back, so afterwards the system UI flags are set
	 * again: a raw value between Honeycomb and KitKat, immersive-sticky full screen from KitKat
	 * on.
	 */
	private void HideSoftKeyBoard() {
		imeManager.hideSoftInputFromWindow(inputTextEdit.getWindowToken(), 0);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB
				&& Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			GameActivity.gameActivity.getWindow().getDecorView()
					.setSystemUiVisibility(8);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			GameActivity.gameActivity.getWindow().getDecorView()
					.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
											| View.SYSTEM_UI_FLAG_FULLSCREEN
											| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		}
	}

	@Override
	public void onIMEBackKeyPressed() {
		HideSoftKeyBoard();//close keyboard 
	}
	
	///////////////////////for outside calling///////////////////////////////
	public String getInputName(){
		return mInputName;
	}
	/**
	 * Restores the rect saved by saveDisplayPosition or setPos. Setting the static flag turns on
	 * native checking of later edits.
	 */
	public void show(){
		GameActivity.gameHandler.post(new Runnable(){
			@Override
			public void run() {
				moveToPosition(inputBoxSize.left, inputBoxSize.top, inputBoxSize.width(), inputBoxSize.height());
				inputTextEdit.setVisibility(View.VISIBLE);
				inputTextEdit.requestFocus();
				inputTextEdit.setCursorVisible(true);
				isTextInputShown = true;
			}		
		});
		
	}
	
	/**
	 * Reflects the last show() or hide() run by any instance, not necessarily this one.
	 */
	public static boolean isVisible(){
		return isTextInputShown;
	}
	
	public void hide(){
		GameActivity.gameHandler.post(new Runnable(){
			@Override
			public void run() {
				inputTextEdit.clearFocus();
				inputTextEdit.setVisibility(View.INVISIBLE);
				moveToPosition(0, 0, 0, 0);
				isTextInputShown = false;
			}

		});		
	}

	
	/**
	 * Focus is requested first and showSoftInput runs 10 ms later, giving the focus change time to
	 * take effect. The flag is only set once onKeyboardShow arrives, so repeated calls before that
	 * each post again.
	 */
	public void showKeyboard(){
		if(!isKeyboardShown){
			GameActivity.gameHandler.post(new Runnable(){
				@Override
				public void run() {
                   inputTextEdit.requestFocus();
					inputTextEdit.postDelayed(new Runnable() {
						@Override
						public void run() {
							imeManager.showSoftInput(inputTextEdit, 0);
						}

					}, 10);
				}
			});
		}
	}
	public void hideKeyboard(){
		// Does nothing until an onKeyboardShow event has been received.
		if(isKeyboardShown){
			GameActivity.gameHandler.post(new Runnable(){
				@Override
				public void run() {
					HideSoftKeyBoard();
				}
			});	
		}
	}
	
	/**
	 * Pixels are computed on the calling thread; offsetTo moves the saved rect and keeps its size.
	 * The visible box only moves at the next show().
	 */
	public void setPos(double x, double y){
		final int newX = (int) (x * DeviceInfo.getScreenWidth());
		final int newY = (int) (y * DeviceInfo.getScreenHeight());
		GameActivity.gameHandler.post(new Runnable(){
			@Override
			public void run() {
				inputBoxSize.offsetTo(newX, newY);
			}
		});
	}
	public void setMaxLength(int length){
		this.maxContentLength = length;
	}
	/**
	 * Reads the EditText on the calling thread and encodes it with the platform default charset.
	 */
	public byte[] getText(){
		String text = inputTextEdit.getText().toString();
		byte [] bytes;
		try { 
			bytes = text.getBytes();
		}catch(Exception e){
			bytes = null;
		}
		return bytes;
	}
	
	/**
	 * Decoded with the default charset. append fires the watcher, so while the box is shown native
	 * can reject the added text.
	 */
	public void addText(final byte [] text){	
		GameActivity.gameHandler.post(new Runnable(){
			@Override
			public void run() {
				inputTextEdit.append(new String(text));
			}
		});
	}
	
	/**
	 * setText goes through the watcher too; if native or the length limit rejects it,
	 * afterTextChanged restores the snapshot and the length mismatch below is logged.
	 */
	public void setText(final byte [] textBytes){//set user input text	
		GameActivity.gameHandler.post(new Runnable(){
			@Override
			public void run() {
			    String textStr = new String(textBytes);
                int preSize = -1;
                try {
                    inputTextEdit.setText(textStr);
                    preSize = inputTextEdit.length();
                    if(preSize != textStr.length())
                        DebugUtil.LogErr(TAG, String.format("PreTextLength: %s : nowTextLength: %s", preSize , textStr.length()));
                    inputTextEdit.setSelection(preSize >= 0 ? preSize : 0);
                }catch(Exception e){
                    int preTextLength =  inputTextEdit.length();
                    String preSetText =  inputTextEdit.getText().toString();
                    e.printStackTrace();
                    DebugUtil.LogDebug(TAG, String.format("DebugMaxContentLength: %s ", maxContentLength  ));
                    DebugUtil.LogDebug(TAG, String.format("DebugGetText: %s DebugGetTextLength: %s PreLength: %s",preSetText, preTextLength, preSize));
                    DebugUtil.LogDebug(TAG, String.format("DebugSetText: %s DebugSetTextLength: %s DebugContentLength: %s",  textStr, textBytes.length, textStr.length()));
                    DebugUtil.LogDebug(TAG, String.format(PrintBytes("TheSetTextBytes:", textBytes)));
                    throw e;
                }
			}
		});
	}

    /**
     * Appends each byte as a signed decimal plus a comma, e.g. title "T:" with {72,-61} gives
     * "T:72,-61,".
     */
    public String PrintBytes(String title , byte[] bytes){
        StringBuilder result = new StringBuilder(title);
        for(int i = 0; i < bytes.length; i++){
            result.append( bytes[i] );
            result.append(",");
        }
        return result.toString();
    }
	
	/**
	 * Listeners are cleared before the view is removed; isTextInputShown is left as it was.
	 */
	public void release(){//called on layout need remove textBox
		GameActivity.gameHandler.post(new Runnable(){
			@Override
			public void run() {
				clearEventListeners();
				GameActivity.gameActivity.getGameLayout().removeView(inputTextEdit);
			}
		});		
	}
	
	/**
	 * Both bounds are the full screen, not the input box.
	 */
	public int getBoundsWidth(){
		return DeviceInfo.getScreenWidth();
	}
	public int getBoundsHeight(){
		return DeviceInfo.getScreenHeight();
	}
	
	public static void copyStr(String str){
	}
	
	/**
	 * The box collapses while the keyboard is up; native gets the height with callFrom 0.
	 */
	@Override
	public void onKeyboardShow(final int keyboardHeight) {
		hideTemporarily();		
		isKeyboardShown = true;
		runOnGameThread(new Runnable(){
			@Override
			public void run() {
				jniNotifyKeyboardShown(0, keyboardHeight);
			} 			
		});
	}

	@Override
	public void onKeyboardHide() {
			// Duplicate hide events are ignored, so native is notified once per show.
			if(!isKeyboardShown)return;
			isKeyboardShown = false;
			runOnGameThread(new Runnable(){
				@Override
				public void run() {
					//通知native，键盘已隐藏
					jniNotifyKeyboardHidden();
				}
			});
	         // hide navigation bar
	         if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	             // Reapplies immersive full screen with a stable, hidden-navigation layout after
	             // the keyboard goes away.
	             GameActivity.gameActivity.getWindow().getDecorView()
	                     .setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
	                                             | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
	                                             | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
	                                             | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
	                                             | View.SYSTEM_UI_FLAG_FULLSCREEN
	                                             | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
	                                           );
	         }
	}
			
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		// Snapshot used by afterTextChanged to restore a rejected edit. Edits made while the box
		// is hidden are neither snapshotted nor reported, and native does not reject them.
		if(isTextInputShown && !isRevertingContent){
         		// Skipped during a revert, so the clear and append in afterTextChanged do not
         		// overwrite the snapshot with in-between text.
         		originalContent = s.toString();
		}		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		if(isTextInputShown && !isRevertingContent){
			// A deletion (count 0) is sent as "\b"; otherwise everything from start to the end of
			// the buffer is sent. Typing "x" at index 1 of "abc" gives s "axbc", start 1, count 1
			// and changedText "xbc".
			final String changedText = 0 == count ? "\b" : s.toString().substring(start);
			nativeOnTextChanged(changedText, start, count);
		}else allowChangeContent = true;//unchecked edits are accepted, not judged by an old answer
	}
	
	/**
	 * Blocks the text-callback thread for up to 3000 ms. If runOnGameThread drops the task, get()
	 * times out and the edit is rejected.
	 */
	private void nativeOnTextChanged(final String changedText, final int start, final int count) {
		FutureTask futureTask = new FutureTask(new Runnable(){
			@Override
			public void run() {
				allowChangeContent = jniChangeCharacter(changedText, start, count);
			}
		}, true);
		runOnGameThread(futureTask);
		try {
			futureTask.get(3000, TimeUnit.MILLISECONDS);
		} catch (Exception e) {
			allowChangeContent = false;//timeout: reject the change
			e.printStackTrace();
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Re-entrant calls caused by the revert below return here, so jniDidChange is not queued
		// for them.
		if(isRevertingContent)return;
		// Example with maxContentLength 5: "hello" plus "!" gives length 6 > 5, so "hello" is put
		// back. If no snapshot was taken, the box is left empty.
		if(!allowChangeContent  || (maxContentLength > 0 && s.length() > maxContentLength)){
			isRevertingContent = true;
			DebugUtil.LogWarn(TAG, String.format("aftertextChanged !!!!!!!!!!!!!!!!!>>>>>>>>>>!!!!!!!!!!!!!!!!!!!!!: %s , MaxcontentLength:%s", s, maxContentLength));
			s.clear();
			if(originalContent != null)s.append(originalContent) ;//restore previous content
			isRevertingContent = false;
		}
		// Queued after a revert as well as after an accepted edit, so native hears of both.
		runOnGameThread(new Runnable(){
			@Override
			public void run() {
				jniDidChange();
			}			
		});	
	}

	private native static void initJNI();
	private native static void releaseJNI();
	private native void jniNotifyKeyboardShown(int callFrom, int keyboardHeight);
	private native void jniNotifyKeyboardHidden();
	private native boolean jniChangeCharacter(String changedText, int start, int count);
	private native void jniSendMessage();
	private native void jniDidChange();
}
