package com.selviro.elephantnose.gtcmd.gtcomm;

/**
 * 耳机蓝牙协议帧组装与解析
 *
 * <p>帧结构: HDR(2) + VER(1) + LEN(1) + 保留(1) + RESULT(1) + CMD(1) + Data(N) + CRC(1)</p>
 * <ul>
 *   <li>HDR = 0xAA 0x55（固定）</li>
 *   <li>VER = 0x01</li>
 *   <li>LEN = 从 VER 到 CRC 的字节数 = N + 6</li>
 *   <li>CRC = 从 VER 到 Data 的字节 CRC8-Maxim</li>
 * </ul>
 */
public final class GtProtocol {

    private GtProtocol() {
    }

    /** 帧头字节 0 */
    public static final byte FRAME_HEADER_0 = (byte) 0xAA;
    /** 帧头字节 1 */
    public static final byte FRAME_HEADER_1 = (byte) 0x55;
    /** 协议版本 */
    public static final byte FRAME_VERSION = (byte) 0x01;
    /** 结果码：成功 */
    public static final byte RESULT_SUCCESS = (byte) 0x00;

    /**
     * 组装发送帧
     *
     * @param cmdId  指令 ID
     * @param data   数据体（不含头尾），可为 null
     * @return 完整帧字节数组
     */
    public static byte[] buildFrame(byte cmdId, byte[] data) {
        int dataLen = (data != null) ? data.length : 0;
        // LEN is one byte, so data up to 249 bytes fits. Example: a bare 0x61 request gives
        // contentLen 6 and an 8-byte frame AA 55 01 06 00 00 61 CRC.
        int contentLen = dataLen + 6; // VER(1) + LEN(1) + 保留(1) + RESULT(1) + CMD(1) + data + CRC(1)
        byte[] frame = new byte[2 + contentLen]; // HDR(2) + content

        int index = 0;
        frame[index++] = FRAME_HEADER_0;
        frame[index++] = FRAME_HEADER_1;
        frame[index++] = FRAME_VERSION;
        frame[index++] = (byte) contentLen;

        // 保留字节与结果码，发送时均为 0x00
        frame[index++] = 0x00;
        frame[index++] = 0x00;
        frame[index++] = cmdId;

        // 数据体
        if (data != null && dataLen > 0) {
            System.arraycopy(data, 0, frame, index, dataLen);
            index += dataLen;
        }

        // CRC：从 VER 到 Data 计算
        byte crc = calculateCrc8Maxim(frame, 2, contentLen - 1);
        frame[index] = crc;

        return frame;
    }

    /**
     * 解析设备上行帧
     *
     * @param raw 原始字节数组
     * @return 解析后的 {@link GtFrame}，无效帧返回 null
     */
    public static GtFrame parseFrame(byte[] raw) {
        // Eight bytes is the smallest frame: the header plus six content bytes with no data.
        if (raw == null || raw.length < 8) {
            return null;
        }
        // 校验帧头
        int header0 = (raw[0] & 0xFF);
        int header1 = (raw[1] & 0xFF);
        if (header0 != 0xAA || header1 != 0x55) {
            return null;
        }
        // raw[2] = version，暂时忽略
        int contentLen = (raw[3] & 0xFF); // 从 VER 到 CRC 的字节数
        // Bytes past 2 + contentLen are ignored.
        if (raw.length < 2 + contentLen) {
            return null;
        }

        byte result = raw[5];
        byte cmdId = raw[6];

        // Data starts after HDR, VER, LEN, the reserved byte, RESULT and CMD. A contentLen below 6
        // is rejected.
        int dataOffset = 7;
        int dataLen = contentLen - 6;
        if (dataLen < 0) {
            return null;
        }
        byte[] data = new byte[dataLen];
        if (dataLen > 0) {
            System.arraycopy(raw, dataOffset, data, 0, dataLen);
        }
        return new GtFrame(cmdId, result, data);
    }

    /**
     * CRC8-Maxim 算法
     *
     * @param frame  帧数据
     * @param offset CRC 覆盖区起始下标
     * @param length CRC 覆盖区长度
     * @return CRC 值
     */
    public static byte calculateCrc8Maxim(byte[] frame, int offset, int length) {
        int crc = 0;
        for (int i = offset; i < offset + length; i++) {
            crc ^= (frame[i] & 0xFF);
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x01) != 0) {
                    // 0x8C is the reflected form of polynomial 0x31. The initial value is 0, there
                    // is no final XOR, and each byte is processed low bit first.
                    crc = (crc >> 1) ^ 0x8C;
                } else {
                    crc >>= 1;
                }
            }
        }
        return (byte) crc;
    }
}
