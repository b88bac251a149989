package com.selviro.elephantnose.data;

import com.qualcomm.qti.gaiaclient.core.gaia.qtil.data.UiAction;

/**
 * Unlike the Airoha and BT tables, codes carry no earbud side, so one code covers both left and
 * right.
 */
public enum JLUiAction {
    NONE(0,UiAction.NONE),
    CLICK(1,UiAction.CLICK),
    DOUBLE_CLICK(2,UiAction.DOUBLE_CLICK),
    LONG_PRESS(3,UiAction.LONG_PRESS),
    TRIPLE_HIT(4,UiAction.TRIPLE_HIT),
    ;

    
    private static final JLUiAction[] VALUES = values();

    private final int value;
    private final UiAction uiAction;

    JLUiAction(int value, UiAction uiAction) {
        this.value = value;
        this.uiAction = uiAction;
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
    public static JLUiAction valueOf(final int value) {
        // Codes run from 0 to 4; anything else returns NONE.
        for (JLUiAction uiFunction : VALUES) {
            if (uiFunction.value == value) {
                return uiFunction;
            }
        }

        return NONE;
    }

    /**
     * Values for a UiAction value.
     * @param value The value to convert.
     * @return the corresponding values or {@link #NONE} if no enum matches this value.
     */
    public static JLUiAction valueOf(final UiAction value) {
        // Lookup is by action alone, so a null or unlisted action returns NONE.
        for (JLUiAction uiFunction : VALUES) {
            if (uiFunction.uiAction == value) {
                return uiFunction;
            }
        }

        return NONE;
    }
}
