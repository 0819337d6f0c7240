/*
 * Base activity that lets components register back-key handlers through setKeyListener. On a back
 * press, onKeyDown asks them in registration order and stops at the first one that consumes the
 * event. If none consume it, or none are registered, the key goes to the default handling. The
 * list is created on first registration and dropped in onDestroy.
 */
package com.alvilia.ubabe.core.mediapicker.ui.activity;

import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;

import com.alvilia.ubabe.core.media.callback.KeyListenerHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 多媒体选择的基类Activity
 */

public class BaseMediaPickerActivity extends AppCompatActivity implements KeyListenerHolder {
    /** 收集按键监听者，按下back键时依次交给它们处理，有一个处理了就不再交给系统处理 */
    private List<KeyListener> backPressListeners;

    @Override
    public void setKeyListener(KeyListener listener) {
        // Null listeners are ignored. Duplicates are not checked, so a listener added twice is
        // asked twice when it does not consume the event.
        if (listener == null) {
            return;
        }
        if (backPressListeners == null) {
            backPressListeners = new ArrayList<>();
        }
        backPressListeners.add(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (backPressListeners != null) {
            backPressListeners.clear();
            backPressListeners = null;
        }
    }

    /**
     * 按键按下时该方法会被调用
     * @param keyCode 按键的code
     * @param event 当前的按键事件
     * @return 是否消费了该事件，如果返回true则表示消费了，就不需要传递给系统处理了
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        //如果当前的点击为back键且有监听者的情况下
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backPressListeners != null && backPressListeners.size() > 0) {
                //一个一个的尝试消费该事件，如果有任何一个处理了就返回true
                for (KeyListener listener : backPressListeners) {
                    if (listener != null && listener.onKey(event)) {
                        return true;
                    }
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
