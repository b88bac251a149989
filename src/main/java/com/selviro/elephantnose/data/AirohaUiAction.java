package com.selviro.elephantnose.data;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.DeviceSide;
import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;

/**
 * Each constant pairs an Airoha code with a UiAction and earbud side. These codes differ from
 * BTUiAction, where triple hit is 5/6 and long press is 7/8.
 */
public enum AirohaUiAction {
    NONE(0,UiAction.NONE, DeviceSide.LEFT),
    LEFT_CLICK(1,UiAction.CLICK, DeviceSide.LEFT),
    RIGHT_CLICK(2,UiAction.CLICK, DeviceSide.RIGHT),
    LEFT_DOUBLE_CLICK(3,UiAction.DOUBLE_CLICK, DeviceSide.LEFT),
    RIGHT_DOUBLE_CLICK(4,UiAction.DOUBLE_CLICK, DeviceSide.RIGHT),
    LEFT_LONG_PRESS(5,UiAction.LONG_PRESS, DeviceSide.LEFT),
    RIGHT_LONG_PRESS(6,UiAction.LONG_PRESS, DeviceSide.RIGHT),
    LEFT_TRIPLE_HIT(7,UiAction.TRIPLE_HIT, DeviceSide.LEFT),
    RIGHT_TRIPLE_HIT(8,UiAction.TRIPLE_HIT, DeviceSide.RIGHT),
    ;

    
    /**
     * values() returns a new array on every call, so one copy is kept for the lookups.
     */
    private static final AirohaUiAction[] VALUES = values();

    private final int value;
    private final UiAction uiAction;
    private final DeviceSide deviceSide;

    AirohaUiAction(int value, UiAction uiAction, DeviceSide deviceSide) {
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
    public static AirohaUiAction valueOf(final int value) {
        for (AirohaUiAction uiFunction : VALUES) {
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
    public static AirohaUiAction valueOf(final UiAction value, DeviceSide deviceSide) {
        // Compares by identity, so a null action or side matches nothing and falls through to
        // NONE. (UiAction.NONE, RIGHT) also ends at NONE, through the fallback.
        for (AirohaUiAction uiFunction : VALUES) {
            if (uiFunction.uiAction == value && uiFunction.deviceSide == deviceSide) {
                return uiFunction;
            }
        }

        return NONE;
    }
}
