package com.alvilia.ubabe.mine.event;

/**
 * The common dialog's answer on the event bus: true for yes, false for no.
 */
public class BooleanHolder {
    /**
     * Final, so an answer cannot change after it is posted.
     */
    public final boolean value;

    public BooleanHolder(boolean value) {
        this.value = value;
    }
}
