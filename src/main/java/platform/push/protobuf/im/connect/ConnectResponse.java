/*
 * Defines an immutable protobuf message that holds a single ErrCode enum at tag 1, built on the
 * Wire runtime. The nested adapter writes the enum when it is present, plus any unknown-field
 * bytes, and decodes through a Builder. A number that ErrCode does not define is not dropped. It
 * is kept as an unknown varint under tag 1, so err_code stays null but re-encoding still emits the
 * original number.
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

import platform.push.protobuf.im.ErrCode;

public final class ConnectResponse extends Message<ConnectResponse, ConnectResponse.Builder> {
    public static final ProtoAdapter<ConnectResponse> ADAPTER = new ProtoAdapter_ConnectResponse();
    /**
     * build and decode do not apply DEFAULT_ERR_CODE, so an absent tag 1 leaves err_code null
     * rather than ErrCode.OK.
     */
    public static final ErrCode DEFAULT_ERR_CODE = ErrCode.OK;
    private static final long serialVersionUID = 0;
    @WireField(adapter = "platform.push.protobuf.im.ErrCode#ADAPTER", tag = 1)
    public final ErrCode err_code;

    public ConnectResponse(ErrCode err_code) {
        this(err_code, ByteString.EMPTY);
    }

    /**
     * Stores the code without checks, and null stands for no code on the wire.
     */
    public ConnectResponse(ErrCode err_code, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.err_code = err_code;
    }

    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.err_code = this.err_code;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ConnectResponse)) {
            return false;
        }
        ConnectResponse other = (ConnectResponse) o;
        if (unknownFields().equals(other.unknownFields()) && Internal.equals(this.err_code, other.err_code)) {
            return true;
        }
        return false;
    }

    /**
     * The hash is cached in the inherited hashCode field, with 0 marking it as not computed. It is
     * the unknown-field hash times 37, plus the enum's hash, or plus 0 when err_code is null.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        result = unknownFields().hashCode() * 37 + (this.err_code != null ? this.err_code.hashCode() : 0);
        this.hashCode = result;
        return result;
    }

    /**
     * With err_code null the builder stays empty, and replace yields 'ConnectResponse{}'.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.err_code != null) {
            builder.append(", err_code=").append(this.err_code);
        }
        return builder.replace(0, 2, "ConnectResponse{").append('}').toString();
    }

    private static final class ProtoAdapter_ConnectResponse extends ProtoAdapter<ConnectResponse> {
        ProtoAdapter_ConnectResponse() {
            super(FieldEncoding.LENGTH_DELIMITED, ConnectResponse.class);
        }

        /**
         * Counts the tagged enum size only when err_code is set, plus the unknown bytes, and must
         * agree with what encode writes.
         */
        public int encodedSize(ConnectResponse value) {
            return (value.err_code != null ? ErrCode.ADAPTER.encodedSizeWithTag(1, value.err_code) : 0) + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, ConnectResponse value) throws IOException {
            if (value.err_code != null) {
                ErrCode.ADAPTER.encodeWithTag(writer, 1, value.err_code);
            }
            writer.writeBytes(value.unknownFields());
        }

        public ConnectResponse decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                } else if (tag == 1) {
                    // ErrCode.ADAPTER throws EnumConstantNotFoundException for a number with no
                    // matching constant. The catch records that number, for example 99, as an
                    // unknown varint field on tag 1, leaving err_code null instead of failing the
                    // whole decode.
                    try {
                        builder.err_code(ErrCode.ADAPTER.decode(reader));
                    } catch (EnumConstantNotFoundException e) {
                        builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
                    }
                } else {
                    // Other tags are kept raw under the encoding peeked from the stream, so they
                    // survive a later encode.
                    FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                    builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Drops only the unknown fields, which includes any unrecognized error number that decode
         * stored there, while err_code itself is kept.
         */
        public ConnectResponse redact(ConnectResponse value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    public static final class Builder extends com.squareup.wire.Message.Builder<ConnectResponse, Builder> {
        public ErrCode err_code;

        public Builder err_code(ErrCode err_code) {
            this.err_code = err_code;
            return this;
        }

        /**
         * Passes err_code as it was set, which may be null.
         */
        public ConnectResponse build() {
            return new ConnectResponse(this.err_code, super.buildUnknownFields());
        }
    }
}
