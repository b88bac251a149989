/*
 * Five run states with no transition logic here; callers decide which moves between them are
 * allowed.
 */
package com.selviro.ai.constant;

/**
 * 运行状态
 */
public enum State {
    IDLE,
    STARTING,
    START_FAILED,
    RUNNING,
    STOPPED
}
