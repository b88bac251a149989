/*
 * Holds one parsed frame: command id, result code and the data bytes between the header fields and
 * the CRC.
 */
package com.selviro.elephantnose.gtcmd.gtcomm;

/**
 * 一帧 GT 协议的解析结果
 */
public class GtFrame {
    /** 指令 ID */
    private final byte cmdId;
    /** 结果码（00=成功, 其他=失败） */
    private final byte result;
    /** 数据体（不含头尾） */
    private final byte[] payload;

    public GtFrame(byte cmdId, byte result, byte[] payload) {
        this.cmdId = cmdId;
        this.result = result;
        this.payload = payload;
    }

    public byte getCmdId() {
        return cmdId;
    }

    public byte getResult() {
        return result;
    }

    /**
     * Returns the stored array itself, not a copy, so any change to it is seen by every holder of
     * this frame.
     */
    public byte[] getPayload() {
        return payload;
    }

    public boolean isSuccess() {
        return result == GtProtocol.RESULT_SUCCESS;
    }
}
