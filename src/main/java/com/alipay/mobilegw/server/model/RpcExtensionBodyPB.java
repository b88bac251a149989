/*
 * Wire protobuf message with three fields: an enum content type (tag 1), raw byte content (tag 2)
 * and repeated extensions (tag 3). Fields are set directly, through the copy constructor, or by
 * tag number through fillTagValue. equals compares all three fields, and hashCode stores its
 * result in the inherited hashCode field for reuse.
 */
package com.alipay.mobilegw.server.model;

import com.squareup.wire.Message;
import com.squareup.wire.ProtoField;

import java.util.Collections;
import java.util.List;

import okio.ByteString;

public final class RpcExtensionBodyPB extends Message {
    public static final ContentTypePB DEFAULT_CONTENTTYPE = ContentTypePB.JSON;
    public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;
    public static final List<ExtensionPB> DEFAULT_EXTENSIONS = Collections.emptyList();
    public static final int TAG_CONTENT = 2;
    public static final int TAG_CONTENTTYPE = 1;
    public static final int TAG_EXTENSIONS = 3;
    @ProtoField(tag = 2, type = Message.Datatype.BYTES)
    public ByteString content;
    @ProtoField(tag = 1, type = Message.Datatype.ENUM)
    public ContentTypePB contentType;
    @ProtoField(tag = 3, label = Message.Label.REPEATED)
    public List<ExtensionPB> extensions;

    public RpcExtensionBodyPB(RpcExtensionBodyPB message) {
        super(message);
        if (message != null) {
            this.contentType = message.contentType;
            this.content = message.content;
            // Extensions pass through copyOf, while contentType and content are assigned as
            // references to the same objects.
            this.extensions = copyOf(message.extensions);
        }
    }

    public RpcExtensionBodyPB() {
    }

    /**
     * Tags other than 1, 2 and 3 are ignored and the message is returned unchanged; it always
     * returns this so calls can chain. A value of the wrong type for its tag throws
     * ClassCastException.
     */
    public RpcExtensionBodyPB fillTagValue(int i, Object obj) {
        if (i == 1) {
            this.contentType = (ContentTypePB) obj;
            return this;
        } else if (i == 2) {
            this.content = (ByteString) obj;
            return this;
        } else if (i != 3) {
            return this;
        } else {
            this.extensions = immutableCopyOf((List) obj);
            return this;
        }
    }

    @Override // java.lang.Object
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if (!(other instanceof RpcExtensionBodyPB)) {
            return false;
        }
        RpcExtensionBodyPB o = (RpcExtensionBodyPB) other;
        if (!equals(this.contentType, o.contentType) || !equals(this.content, o.content) || !equals(this.extensions, o.extensions)) {
            return false;
        }
        return true;
    }

    @Override // java.lang.Object
    public int hashCode() {
        // A stored value of 0 means not yet computed, so a hash that truly works out to 0 is
        // recomputed on every call. The stored value is not cleared when a public field changes,
        // so later field changes leave the old hash in place.
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        ContentTypePB contentTypePB = this.contentType;
        int hashCode = (contentTypePB != null ? contentTypePB.hashCode() : 0) * 37;
        ByteString byteString = this.content;
        int hashCode2 = (hashCode + (byteString != null ? byteString.hashCode() : 0)) * 37;
        List<ExtensionPB> list = this.extensions;
        // A null list adds 1 rather than 0, so a message with all three fields null hashes to (0 *
        // 37 + 0) * 37 + 1 = 1.
        int hashCode3 = hashCode2 + (list != null ? list.hashCode() : 1);
        this.hashCode = hashCode3;
        return hashCode3;
    }
}
