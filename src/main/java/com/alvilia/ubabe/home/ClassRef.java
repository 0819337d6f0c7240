package com.alvilia.ubabe.home;

/**
 * Event asking HomeActivity to select the tab whose fragment class is targetClass.
 */
public class ClassRef {

  /**
   * HomeActivity selects a tab by this class, so pass the fragment's class itself, not an
   * instance's subclass.
   */
  public final Class targetClass;

  public ClassRef(Class targetClass) {
    this.targetClass = targetClass;
  }
}
