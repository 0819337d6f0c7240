/*
 * Lets a fragment route key events, such as back, through its host activity to one registered
 * listener.
 */
package com.alvilia.ubabe.core.media.callback;

import android.view.KeyEvent;

/**
 * 持有按键监听者的宿主（Activity），Fragment通过它注册back键的处理
 */
public interface KeyListenerHolder {

    void setKeyListener(KeyListener listener);

    interface KeyListener {
        /**
         * @return 是否消费了该按键事件
         */
        boolean onKey(KeyEvent event);
    }
}
