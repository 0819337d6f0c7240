/*
 * Defines an immutable protobuf message with one string field, msg, at tag 1, on the Wire runtime.
 * Instances come from the constructors or the nested Builder. The nested adapter encodes msg when
 * it is set, plus any unknown-field bytes, and decodes back through the Builder while keeping
 * unrecognized tags.
 */
package platform.push.protobuf.im.connect;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

import java.io.IOException;

public final class HiRequest extends Message<HiRequest, HiRequest.Builder> {
    public static final ProtoAdapter<HiRequest> ADAPTER = new ProtoAdapter_HiRequest();
    /**
     * build and decode do not fill in the 'hi' default, so a HiRequest read without tag 1 has msg
     * null.
     */
    public static final String DEFAULT_MSG = "hi";
    private static final long serialVersionUID = 0;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
    public final String msg;

    public HiRequest(String msg) {
        this(msg, ByteString.EMPTY);
    }

    /**
     * Stores msg as given, and unknownFields carries the bytes for tags this type does not define.
     */
    public HiRequest(String msg, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.msg = msg;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.msg = this.msg;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Equal only when msg matches, with two nulls counted as equal, and the unknown-field bytes
     * are the same.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof HiRequest)) {
            return false;
        }
        HiRequest other = (HiRequest) o;
        if (unknownFields().equals(other.unknownFields()) && Internal.equals(this.msg, other.msg)) {
            return true;
        }
        return false;
    }

    /**
     * The hash is cached in the inherited hashCode field. A stored 0 forces recomputation, so a
     * true hash of 0 is computed again on each call.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        result = unknownFields().hashCode() * 37 + (this.msg != null ? this.msg.hashCode() : 0);
        this.hashCode = result;
        return result;
    }

    /**
     * With msg set to hi, this builds ', msg=hi' and turns it into 'HiRequest{msg=hi}'. With msg
     * null the result is 'HiRequest{}'.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.msg != null) {
            builder.append(", msg=").append(this.msg);
        }
        return builder.replace(0, 2, "HiRequest{").append('}').toString();
    }

    private static final class ProtoAdapter_HiRequest extends ProtoAdapter<HiRequest> {
        ProtoAdapter_HiRequest() {
            super(FieldEncoding.LENGTH_DELIMITED, HiRequest.class);
        }

        /**
         * Must match what encode writes: the tagged string size when msg is set, plus the
         * unknown-field length.
         */
        public int encodedSize(HiRequest value) {
            return (value.msg != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.msg) : 0) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, HiRequest value) throws IOException {
            if (value.msg != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msg);
            }
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads until nextTag returns -1, and if tag 1 repeats the last string wins.
         */
        public HiRequest decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                } else if (tag == 1) {
                    builder.msg(ProtoAdapter.STRING.decode(reader));
                } else {
                    // Unknown tags are read with their peeked encoding and kept for re-encoding.
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Keeps msg and removes only the unknown fields.
         */
        public HiRequest redact(HiRequest value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<HiRequest, Builder> {
        public String msg;

        public Builder msg(String msg) {
            this.msg = msg;
            return this;
        }

        /**
         * Pairs the current msg, possibly null, with the unknown fields collected so far.
         */
        public HiRequest build() {
            return new HiRequest(this.msg, super.buildUnknownFields());
        }
    }
}
