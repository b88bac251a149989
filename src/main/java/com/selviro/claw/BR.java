/*
 * Holds three fixed integer ids, 0 through 2, looked up by name.
 */
package com.selviro.claw;

public class BR {
    public static final int _all = 0;
    public static final int deviceInfo = 1;
    public static final int product = 2;
}
