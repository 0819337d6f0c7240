package com.alvilia.ubabe.mine.event;

/**
 * Posted after a share was added, so the share list reloads.
 */
public class ShareRefreshEvent {
}
