/*
 * Gives each bindable property name a fixed integer id, starting at zero.
 */
package com.selviro.ai;

public class BR {
  public static final int _all = 0;

  public static final int deviceInfo = 1;

  public static final int product = 2;
}
