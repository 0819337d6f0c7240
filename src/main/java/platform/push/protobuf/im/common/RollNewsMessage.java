/*
 * Defines an immutable protobuf message with an int32 id, an int32 timestamp, a string content and
 * an int32 type at tags 1 to 4, built on the Wire runtime. Instances come from the constructors or
 * the nested Builder, and newBuilder copies an instance back into a Builder for edits. The nested
 * adapter turns instances into wire bytes and back. decode fills a Builder tag by tag and then
 * calls build. encode and encodedSize walk the same four tags and then append any unknown-field
 * bytes kept from decoding, so a round trip keeps data this class does not model.
 */
package platform.push.protobuf.im.common;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

import java.io.IOException;

public final class RollNewsMessage extends Message<RollNewsMessage, RollNewsMessage.Builder> {
    /**
     * ADAPTER is the codec both constructors pass to Message, and other code encodes and decodes
     * this type through it.
     */
    public static final ProtoAdapter<RollNewsMessage> ADAPTER = new ProtoAdapter_RollNewsMessage();
    /**
     * build and decode do not apply these DEFAULT_ values, so a field that is never set or never
     * seen on the wire stays null.
     */
    public static final Integer DEFAULT_ID = Integer.valueOf(0);
    public static final Integer DEFAULT_TIMESTAMP = Integer.valueOf(0);
    public static final Integer DEFAULT_TYPE = Integer.valueOf(0);
    public static final String DEFAULT_CONTENT = "";
    private static final long serialVersionUID = 0;
    /**
     * Each field may be null, which means absent, and the encoder skips a null field rather than
     * writing a zero.
     */
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 1)
    public final Integer id;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 2)
    public final Integer timestamp;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#STRING", tag = 3)
    public final String content;
    @WireField(adapter = "com.squareup.wire.ProtoAdapter#INT32", tag = 4)
    public final Integer type;

    public RollNewsMessage(Integer id, Integer timestamp, String content, Integer type) {
        // Passes ByteString.EMPTY as the unknown-fields value, so a message built through this constructor
        // carries no unknown fields.
        this(id, timestamp, content, type, ByteString.EMPTY);
    }

    /**
     * Main constructor: fields are stored as given with no null checks, and unknownFields holds
     * the raw bytes of tags this class does not know.
     */
    public RollNewsMessage(Integer id, Integer timestamp, String content, Integer type, ByteString unknownFields) {
        super(ADAPTER, unknownFields);
        this.id = id;
        this.timestamp = timestamp;
        this.content = content;
        this.type = type;
    }

    /**
     * Copies all four fields and the unknown-field bytes into a fresh Builder, so calling build on
     * it yields a message equal to this one.
     */
    public Builder newBuilder() {
        Builder builder = new Builder();
        builder.id = this.id;
        builder.timestamp = this.timestamp;
        builder.content = this.content;
        builder.type = this.type;
        builder.addUnknownFields(unknownFields());
        return builder;
    }

    /**
     * Two messages are equal only when all four fields match, with two nulls counted as equal, and
     * their unknown-field bytes are identical. A message carrying an extra unknown tag is
     * therefore not equal to one without it.
     */
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RollNewsMessage)) {
            return false;
        }
        RollNewsMessage other = (RollNewsMessage) o;
        if (unknownFields().equals(other.unknownFields()) && Internal.equals(this.id, other.id) && Internal.equals(this.timestamp, other.timestamp) && Internal.equals(this.content, other.content) && Internal.equals(this.type, other.type)) {
            return true;
        }
        return false;
    }

    /**
     * The hash is cached in the inherited hashCode field, where 0 means not yet computed, so a
     * hash that happens to be 0 is recomputed on every call. Starting from the unknown-field hash,
     * each field in tag order is added after multiplying the running result by 37, and a null
     * field adds 0.
     */
    public int hashCode() {
        int result = this.hashCode;
        if (result != 0) {
            return result;
        }
        result = unknownFields().hashCode();
        result = result * 37 + (this.id != null ? this.id.hashCode() : 0);
        result = result * 37 + (this.timestamp != null ? this.timestamp.hashCode() : 0);
        result = result * 37 + (this.content != null ? this.content.hashCode() : 0);
        result = result * 37 + (this.type != null ? this.type.hashCode() : 0);
        this.hashCode = result;
        return result;
    }

    /**
     * Each set field is appended with a leading comma and space, and the first two characters are
     * then replaced by the class name and a brace. With only id=5 set, ', id=5' becomes
     * 'RollNewsMessage{id=5}'. With no field set, the empty builder becomes 'RollNewsMessage{}'.
     */
    public String toString() {
        StringBuilder builder = new StringBuilder();
        if (this.id != null) {
            builder.append(", id=").append(this.id);
        }
        if (this.timestamp != null) {
            builder.append(", timestamp=").append(this.timestamp);
        }
        if (this.content != null) {
            builder.append(", content=").append(this.content);
        }
        if (this.type != null) {
            builder.append(", type=").append(this.type);
        }
        return builder.replace(0, 2, "RollNewsMessage{").append('}').toString();
    }

    /**
     * The adapter is declared LENGTH_DELIMITED, so when this message is nested in another it is
     * written as a length-prefixed block.
     */
    private static final class ProtoAdapter_RollNewsMessage extends ProtoAdapter<RollNewsMessage> {
        ProtoAdapter_RollNewsMessage() {
            super(FieldEncoding.LENGTH_DELIMITED, RollNewsMessage.class);
        }

        /**
         * The size is the tag plus payload size of each non-null field, plus the length of the raw
         * unknown-field bytes. It has to match exactly what encode writes, because Wire uses it to
         * write length prefixes.
         */
        public int encodedSize(RollNewsMessage value) {
            return (value.id != null ? ProtoAdapter.INT32.encodedSizeWithTag(1, value.id) : 0)
                    + (value.timestamp != null ? ProtoAdapter.INT32.encodedSizeWithTag(2, value.timestamp) : 0)
                    + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(3, value.content) : 0)
                    + (value.type != null ? ProtoAdapter.INT32.encodedSizeWithTag(4, value.type) : 0)
                    + value.unknownFields().size();
        }

        /**
         * Writes the fields in tag order 1 to 4, skipping nulls, then copies the unknown-field
         * bytes verbatim after them.
         */
        public void encode(ProtoWriter writer, RollNewsMessage value) throws IOException {
            if (value.id != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 1, value.id);
            }
            if (value.timestamp != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 2, value.timestamp);
            }
            if (value.content != null) {
                ProtoAdapter.STRING.encodeWithTag(writer, 3, value.content);
            }
            if (value.type != null) {
                ProtoAdapter.INT32.encodeWithTag(writer, 4, value.type);
            }
            writer.writeBytes(value.unknownFields());
        }

        /**
         * Reads tags until nextTag returns -1 at the end of this message. A known tag that repeats
         * overwrites the earlier value, so tag 1 read as 3 and then as 7 yields id 7.
         */
        public RollNewsMessage decode(ProtoReader reader) throws IOException {
            Builder builder = new Builder();
            long token = reader.beginMessage();
            while (true) {
                int tag = reader.nextTag();
                if (tag == -1) {
                    break;
                }
                switch (tag) {
                    case 1:
                        builder.id(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 2:
                        builder.timestamp(ProtoAdapter.INT32.decode(reader));
                        break;
                    case 3:
                        builder.content(ProtoAdapter.STRING.decode(reader));
                        break;
                    case 4:
                        builder.type(ProtoAdapter.INT32.decode(reader));
                        break;
                    // A tag this class does not know is read with its own wire encoding and kept
                    // in the Builder, so encode writes it back out later.
                    default:
                        FieldEncoding fieldEncoding = reader.peekFieldEncoding();
                        builder.addUnknownField(tag, fieldEncoding, fieldEncoding.rawProtoAdapter().decode(reader));
                        break;
                }
            }
            // endMessage takes the token returned by beginMessage and closes this message's scope
            // in the reader.
            reader.endMessage(token);
            return builder.build();
        }

        /**
         * Redaction here only drops unknown fields, and id, timestamp, content and type carry over
         * unchanged.
         */
        public RollNewsMessage redact(RollNewsMessage value) {
            Builder builder = value.newBuilder();
            builder.clearUnknownFields();
            return builder.build();
        }
    }

    /**
     * Collects values through chaining setters or its public fields, which is how newBuilder fills
     * them.
     */
    public static final class Builder extends com.squareup.wire.Message.Builder<RollNewsMessage, Builder> {
        public String content;
        public Integer id;
        public Integer timestamp;
        public Integer type;

        public Builder id(Integer id) {
            this.id = id;
            return this;
        }

        public Builder timestamp(Integer timestamp) {
            this.timestamp = timestamp;
            return this;
        }

        public Builder content(String content) {
            this.content = content;
            return this;
        }

        public Builder type(Integer type) {
            this.type = type;
            return this;
        }

        /**
         * Builds a message from the current field values and the unknown fields gathered through
         * addUnknownField or addUnknownFields.
         */
        public RollNewsMessage build() {
            return new RollNewsMessage(this.id, this.timestamp, this.content, this.type, super.buildUnknownFields());
        }
    }
}
