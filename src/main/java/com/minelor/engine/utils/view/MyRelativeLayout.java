/*
 * Root layout of the game that watches the back key before the soft keyboard gets it. One listener
 * can be set, and it is only told; the key still goes through normal handling.
 */
package com.minelor.engine.utils.view;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.RelativeLayout;

/**
 * The game layout. The back key, seen here before the IME takes it, goes to the listener.
 */
public class MyRelativeLayout extends RelativeLayout {
    public interface IMEBackKeyListener {
        void onIMEBackKeyPressed();
    }

    /**
     * Null means no one is told of the back key.
     */
    private IMEBackKeyListener mImeBackKeyListener = null;

    public MyRelativeLayout(Context context) {
        super(context);
    }

    public void setImeBackKeyListener(IMEBackKeyListener listener) {
        mImeBackKeyListener = listener;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only the key's release fires, so one press gives one call.
        if (mImeBackKeyListener != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP) {
            mImeBackKeyListener.onIMEBackKeyPressed();
        }
        // The event still goes on, so the keyboard closes as usual.
        return super.dispatchKeyEventPreIme(event);
    }
}
