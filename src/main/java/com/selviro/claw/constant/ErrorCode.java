/*
 * Integer result codes: 0 for success, with a distinct negative value from -1 to -6 for each
 * failure kind.
 */
package com.selviro.claw.constant;

public class ErrorCode {
    public static final int SUCCESS = 0;
    public static final int UNKNOWN = -2;
    public static final int FAIL = -1;
    public static final int TIMEOUT = -3;
    public static final int CANCEL = -4;
    public static final int UNAUTHORIZED = -5;
    public static final int NETWORK_ERROR = -6;
}
