package com.alvilia.ubabe.daka.detail;

import com.alvilia.ubabe.core.player.MediaHelper;

/**
 * Lets adapter rows share the playing comment id and one MediaHelper with the screen.
 */
public interface DakaDetailListener {
  public void setPlayingCommentId(String commentId);
  public String getPlayingCommentId();
  public MediaHelper getPlayer();
}
