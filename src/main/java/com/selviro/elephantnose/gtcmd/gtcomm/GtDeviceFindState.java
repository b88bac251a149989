/*
 * Turns the find-tone status payload into two flags, one per earbud, fixed when the object is
 * constructed.
 */
package com.selviro.elephantnose.gtcmd.gtcomm;

/**
 * 寻找提示音播放状态（CmdId=0x59）。
 *
 * <p>表示当前左右耳寻找音播放状态，
 * 可通过 {@link #isLeftPlaying()} / {@link #isRightPlaying()} 访问。
 */
public class GtDeviceFindState {

    /** 字段 0：左耳寻找音播放状态。 */
    private final boolean leftPlaying;

    /** 字段 1：右耳寻找音播放状态。 */
    private final boolean rightPlaying;

    /**
     * Only an exact 0x01 counts as playing. A null or short payload, or any other byte value,
     * leaves that side false.
     */
    public GtDeviceFindState(byte[] payload) {
        this.leftPlaying = payload != null && payload.length > 0 && payload[0] == 0x01;
        this.rightPlaying = payload != null && payload.length > 1 && payload[1] == 0x01;
    }

    public boolean isLeftPlaying() {
        return leftPlaying;
    }

    public boolean isRightPlaying() {
        return rightPlaying;
    }

    @Override
    public String toString() {
        return "GtDeviceFindState{left=" + (leftPlaying ? "playing" : "idle")
                + ", right=" + (rightPlaying ? "playing" : "idle") + '}';
    }
}
