package com.selviro.elephantnose.data;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;

/**
 * Same shape as AirohaUiAction, but codes 5/6 are triple hit and 7/8 are long press, so the two
 * tables are not interchangeable.
 */
public enum BTUiAction {
    NONE(0,UiAction.NONE, DeviceSide.LEFT),
    LEFT_CLICK(1,UiAction.CLICK, DeviceSide.LEFT),
    RIGHT_CLICK(2,UiAction.CLICK, DeviceSide.RIGHT),
    LEFT_DOUBLE_CLICK(3,UiAction.DOUBLE_CLICK, DeviceSide.LEFT),
    RIGHT_DOUBLE_CLICK(4,UiAction.DOUBLE_CLICK, DeviceSide.RIGHT),
    LEFT_TRIPLE_HIT(5,UiAction.TRIPLE_HIT, DeviceSide.LEFT),
    RIGHT_TRIPLE_HIT(6,UiAction.TRIPLE_HIT, DeviceSide.RIGHT),
    LEFT_LONG_PRESS(7,UiAction.LONG_PRESS, DeviceSide.LEFT),
    RIGHT_LONG_PRESS(8,UiAction.LONG_PRESS, DeviceSide.RIGHT),
    ;

    
    /**
     * Cached because values() allocates a new array on every call.
     */
    private static final BTUiAction[] VALUES = values();

    private final int value;
    private final UiAction uiAction;
    private final DeviceSide deviceSide;

    BTUiAction(int value, UiAction uiAction, DeviceSide deviceSide) {
        this.value = value;
        this.uiAction = uiAction;
        this.deviceSide = deviceSide;
    }


    public int getValue() {
        return value;
    }

    public UiAction getUiAction() {
        return uiAction;
    }


    /**
     * Values for an int value.
     * @param value The value to convert.
     * @return the corresponding values or {@link #NONE} if no enum matches this value.
     */
    public static BTUiAction valueOf(final int value) {
        for (BTUiAction uiFunction : VALUES) {
            if (uiFunction.value == value) {
                return uiFunction;
            }
        }

        return NONE;
    }

    /**
     * Values for a UiAction and device side.
     * @param value The value to convert.
     * @param deviceSide The device side to match.
     * @return the corresponding values or {@link #NONE} if no enum matches this value.
     */
    public static BTUiAction valueOf(final UiAction value, DeviceSide deviceSide) {
        // Identity comparison, so a null action or side matches nothing and yields NONE. The first
        // entry with both fields equal wins, so each action and side pair must appear once.
        for (BTUiAction uiFunction : VALUES) {
            if (uiFunction.uiAction == value && uiFunction.deviceSide == deviceSide) {
                return uiFunction;
            }
        }

        return NONE;
    }
}
