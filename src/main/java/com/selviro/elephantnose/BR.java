package com.selviro.elephantnose;

/**
 * Variable ids of the host's data-bound layouts.
 */
public class BR {
  public static final int _all = 0;

  public static final int deviceInfo = 1;

  public static final int product = 2;
}
