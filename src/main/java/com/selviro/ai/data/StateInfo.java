/*
 * Pairs a State value with an optional message, so a status and its detail travel as one object.
 */
package com.selviro.ai.data;

import com.selviro.ai.constant.State;

/**
 * 运行状态信息
 */
public class StateInfo {

    private State state;
    private String msg;

    public StateInfo() {
    }

    /**
     * Leaves msg null; set it afterwards when there is detail to report.
     */
    public StateInfo(State state) {
        this.state = state;
    }

    public State getState() {
        return state;
    }

    public void setState(State state) {
        this.state = state;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    @Override
    public String toString() {
        return "StateInfo{" +
                "state=" + state +
                ", msg=" + msg +
                '}';
    }
}
