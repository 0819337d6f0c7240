package com.alvilia.ubabe.daka.detail;

import com.alvilia.ubabe.core.player.MediaHelper;

/**
 * Lets adapter rows share one topic and one MediaHelper with the screen.
 */
public interface DakaDetailListener {
  public void setTopic(String topic);
  public String getTopic();
  public MediaHelper getProgressHelper();
}
