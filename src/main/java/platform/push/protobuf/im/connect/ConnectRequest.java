/*
 * Defines an immutable protobuf message that carries three strings, conn_id, token and sign, at
 * tags 1 to 3, on the Wire runtime. Callers create it through the constructors or the nested
 * Builder, and newBuilder copies an instance back into a Builder. The nested adapter encodes the
 * non-null fields in tag order, followed by any unknown-field bytes. It decodes by filling a
 * Builder and calling build, and keeps tags it does not recognize so they are written back out on
 * re-encode.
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

public final class ConnectRequest extends Message<ConnectRequest, ConnectRequest.Builder> {
    public static final ProtoAdapter<ConnectRequest> ADAPTER = new ProtoAdapter_ConnectRequest();
    /**
     * build and decode do not substitute these empty-string defaults, so unset fields stay null.
     */
    public static final String DEFAULT_CONN_ID = "";
    public static final String DEFAULT_TOKEN = "";
    public static final String DEFAULT_SIGN = "";
    private static final long serialVersionUID = 0;
    /**
     * A field may be null, and a null field is left out of the encoded bytes entirely.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 1)
    public final String conn_id;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 2)
    public final String token;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
    public final String sign;

    public ConnectRequest(String conn_id, String token, String sign) {
        // With no unknown fields given, ByteString.EMPTY is passed.
        this(conn_id, token, sign, ByteString.EMPTY);
    }

    /**
     * Stores the three strings without validation and passes unknownFields to Message.
     */
    public ConnectRequest(String conn_id, String token, String sign, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.conn_id = conn_id;
        this.token = token;
        this.sign = sign;
    }

    /**
     * Returns a Builder seeded with this message's fields and unknown bytes, so changing one field
     * and calling build leaves the rest intact.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.conn_id = this.conn_id;
        builder.token = this.token;
        builder.sign = this.sign;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Equality needs matching unknown-field bytes as well as equal conn_id, token and sign, with
     * two nulls counted as equal.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof ConnectRequest)) {
            return false;
        }
        ConnectRequest other = (ConnectRequest) o;
        if (unknownFields().equals(other.unknownFields()) && Internal.equals(this.conn_id, other.conn_id) && Internal.equals(this.token, other.token) && Internal.equals(this.sign, other.sign)) {
            return true;
        }
        return false;
    }

    /**
     * The hash is cached in the inherited hashCode field, where 0 means not computed yet. Starting
     * from the unknown-field hash, each field in tag order is added after multiplying the running
     * result by 37, and a null field contributes 0.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        result = unknownFields().hashCode();
        result = result * 37 + (this.conn_id != null ? this.conn_id.hashCode() : 0);
        result = result * 37 + (this.token != null ? this.token.hashCode() : 0);
        result = result * 37 + (this.sign != null ? this.sign.hashCode() : 0);
        this.hashCode = result;
        return result;
    }

    /**
     * The leading ', ' of the first set field is swapped for 'ConnectRequest{'. With only sign set
     * to s, the result is 'ConnectRequest{sign=s}', and with nothing set it is 'ConnectRequest{}'.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.conn_id != null) {
            builder.append(", conn_id=").append(this.conn_id);
        }
        if (this.token != null) {
            builder.append(", token=").append(this.token);
        }
        if (this.sign != null) {
            builder.append(", sign=").append(this.sign);
        }
        return builder.replace(0, 2, "ConnectRequest{").append('}').toString();
    }

    private static final class ProtoAdapter_ConnectRequest extends ProtoAdapter<ConnectRequest> {
        ProtoAdapter_ConnectRequest() {
            super(FieldEncoding.LENGTH_DELIMITED, ConnectRequest.class);
        }

        /**
         * Must equal the byte count that encode produces: the tagged sizes of the non-null strings
         * plus the unknown-field length.
         */
        public int encodedSize(ConnectRequest value) {
            return (value.conn_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.conn_id) : 0)
                    + (value.token != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.token) : 0)
                    + (value.sign != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.sign) : 0)
                    + value.unknownFields().size();
        }

        public void encode(ProtoWriter writer, ConnectRequest value) throws IOException {
            if (value.conn_id != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 1, value.conn_id);
            }
            if (value.token != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 2, value.token);
            }
            if (value.sign != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.sign);
            }
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Loops until nextTag returns -1, and a string tag that repeats keeps its last value.
         */
        public ConnectRequest decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            // This token is the reader's nesting marker, not the token field, and it has to be
            // handed back to endMessage.
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        builder.conn_id(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 2:
                        builder.token(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 3:
                        builder.sign(ProtoAdapter.STRING.decode(reader));
                        break;
                    // Any other tag is decoded raw with the encoding peeked from the stream and
                    // stored, so encode later writes it back unchanged.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Only unknown fields are removed, and conn_id, token and sign stay in the redacted copy.
         */
        public ConnectRequest redact(ConnectRequest value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Collects field values through chaining setters or its public fields before build.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<ConnectRequest, Builder> {
        public String conn_id;
        public String sign;
        public String token;

        public Builder conn_id(String conn_id) {
            this.conn_id = conn_id;
            return this;
        }

        public Builder token(String token) {
            this.token = token;
            return this;
        }

        public Builder sign(String sign) {
            this.sign = sign;
            return this;
        }

        /**
         * Combines the current fields with the unknown fields collected so far into a new message.
         */
        public ConnectRequest build() {
            return new ConnectRequest(this.conn_id, this.token, this.sign, super.buildUnknownFields());
        }
    }
}
