// Stand-in for the iFly AIKit SDK (vendor AAR, not served): an audio chunk for write().
package com.iflytek.aikit.core;

public class AiAudio {
    final String encoding;
    final byte[] data;
    final AiStatus status;

    private AiAudio(String encoding, byte[] data, AiStatus status) {
        this.encoding = encoding;
        this.data = data;
        this.status = status;
    }

    public static Holder get(String encoding) {
        return new Holder(encoding);
    }

    public static class Holder {
        private final String encoding;
        private byte[] data;
        private AiStatus status = AiStatus.CONTINUE;

        Holder(String encoding) {
            this.encoding = encoding;
        }

        public Holder data(byte[] data) {
            this.data = data;
            return this;
        }

        public Holder status(AiStatus status) {
            this.status = status;
            return this;
        }

        public AiAudio valid() {
            return new AiAudio(encoding, data, status);
        }
    }
}
