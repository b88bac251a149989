// Stand-in for the Qualcomm GAIA client SDK (no registry serves it): the function of each gesture on each side.
package com.qualcomm.qti.gaiaclient.core.gaia.qtil.data;

import java.util.List;

public class UIInfo {
    private UiFunction leftOneClickFunction = UiFunction.NONE;
    private UiFunction leftTwoClickFunction = UiFunction.NONE;
    private UiFunction leftThreeClickFunction = UiFunction.NONE;
    private UiFunction leftLongClickFunction = UiFunction.NONE;
    private UiFunction rightOneClickFunction = UiFunction.NONE;
    private UiFunction rightTwoClickFunction = UiFunction.NONE;
    private UiFunction rightThreeClickFunction = UiFunction.NONE;
    private UiFunction rightLongClickFunction = UiFunction.NONE;
    private List<UiAction> uiActionList;
    private List<UiFunction> uiFunctionList;

    public UiFunction getFunction(DeviceSide side, UiAction action) {
        boolean left = side == DeviceSide.LEFT;
        switch (action) {
            case CLICK: return left ? leftOneClickFunction : rightOneClickFunction;
            case DOUBLE_CLICK: return left ? leftTwoClickFunction : rightTwoClickFunction;
            case TRIPLE_HIT: return left ? leftThreeClickFunction : rightThreeClickFunction;
            case LONG_PRESS: return left ? leftLongClickFunction : rightLongClickFunction;
            default: return UiFunction.NONE;
        }
    }

    public void setFunction(DeviceSide side, UiAction action, UiFunction function) {
        boolean left = side == DeviceSide.LEFT;
        switch (action) {
            case CLICK: if (left) leftOneClickFunction = function; else rightOneClickFunction = function; break;
            case DOUBLE_CLICK: if (left) leftTwoClickFunction = function; else rightTwoClickFunction = function; break;
            case TRIPLE_HIT: if (left) leftThreeClickFunction = function; else rightThreeClickFunction = function; break;
            case LONG_PRESS: if (left) leftLongClickFunction = function; else rightLongClickFunction = function; break;
            default: break;
        }
    }

    public UiFunction getLeftOneClickFunction() { return leftOneClickFunction; }
    public void setLeftOneClickFunction(UiFunction f) { leftOneClickFunction = f; }
    public UiFunction getLeftTwoClickFunction() { return leftTwoClickFunction; }
    public void setLeftTwoClickFunction(UiFunction f) { leftTwoClickFunction = f; }
    public UiFunction getLeftThreeClickFunction() { return leftThreeClickFunction; }
    public void setLeftThreeClickFunction(UiFunction f) { leftThreeClickFunction = f; }
    public UiFunction getLeftLongClickFunction() { return leftLongClickFunction; }
    public void setLeftLongClickFunction(UiFunction f) { leftLongClickFunction = f; }
    public UiFunction getRightOneClickFunction() { return rightOneClickFunction; }
    public void setRightOneClickFunction(UiFunction f) { rightOneClickFunction = f; }
    public UiFunction getRightTwoClickFunction() { return rightTwoClickFunction; }
    public void setRightTwoClickFunction(UiFunction f) { rightTwoClickFunction = f; }
    public UiFunction getRightThreeClickFunction() { return rightThreeClickFunction; }
    public void setRightThreeClickFunction(UiFunction f) { rightThreeClickFunction = f; }
    public UiFunction getRightLongClickFunction() { return rightLongClickFunction; }
    public void setRightLongClickFunction(UiFunction f) { rightLongClickFunction = f; }

    public List<UiAction> getUiActionList() {
        return uiActionList;
    }

    public void setUiActionList(List<UiAction> uiActionList) {
        this.uiActionList = uiActionList;
    }

    public List<UiFunction> getUiFunctionList() {
        return uiFunctionList;
    }

    public void setUiFunctionList(List<UiFunction> uiFunctionList) {
        this.uiFunctionList = uiFunctionList;
    }

    @Override
    public String toString() {
        return "UIInfo{L=" + leftOneClickFunction + "/" + leftTwoClickFunction + "/" + leftThreeClickFunction + "/"
                + leftLongClickFunction + ", R=" + rightOneClickFunction + "/" + rightTwoClickFunction + "/"
                + rightThreeClickFunction + "/" + rightLongClickFunction + "}";
    }
}
