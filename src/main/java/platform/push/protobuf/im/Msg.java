/*
 * Immutable protobuf message with three optional fields: a uint64 mid, a string name and a bytes
 * content. Unrecognized fields are kept as raw bytes so they survive a decode and re-encode.
 * Instances come from the constructors or Builder, and newBuilder copies one back into a Builder
 * for changes. ADAPTER writes and reads the wire form with the same tags that the WireField
 * annotations declare. equals, hashCode and toString all allow any field to be null.
 */
package platform.push.protobuf.im;

import com.squareup.wire.FieldEncoding;
import com.squareup.wire.Message;
import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.ProtoReader;
import com.squareup.wire.ProtoWriter;
import com.squareup.wire.WireField;
import com.squareup.wire.internal.Internal;

import okio.ByteString;

import java.io.IOException;

/**
 * 消息格式define
 */
public final class Msg extends Message<Msg, Msg.Builder> {

  private static final long serialVersionUID = 0L;

  /**
   * Shared adapter, passed to the Message base in every constructor.
   */
  public static final ProtoAdapter<Msg> ADAPTER = new ProtoAdapter_Msg();

  /**
   * Default values for the fields; build leaves an unset field null instead of substituting these.
   */
  public static final Long DEFAULT_MID = 0L;

  public static final String DEFAULT_NAME = "";

  public static final ByteString DEFAULT_CONTENT = ByteString.EMPTY;

  /**
   * The tag here must match the one ProtoAdapter_Msg uses in encode and decode, or encoded data no
   * longer round-trips.
   */
  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#UINT64"
  )
  public final Long mid;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String name;

  @WireField(
      tag = 3,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString content;

  public Msg(Long mid, String name, ByteString content) {
    // Builds with no unknown fields.
    this(mid, name, content, ByteString.EMPTY);
  }

  public Msg(Long mid, String name, ByteString content, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.mid = mid;
    this.name = name;
    this.content = content;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.mid = mid;
    builder.name = name;
    builder.content = content;
    // Carrying unknown fields over lets a rebuilt message re-encode them unchanged.
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof Msg)) return false;
    Msg o = (Msg) other;
    // Messages with equal known fields but different unknown bytes are not equal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(mid, o.mid)
        && Internal.equals(name, o.name)
        && Internal.equals(content, o.content);
  }

  @Override
  public int hashCode() {
    // hashCode is a cache field from Message where 0 means not yet computed, so a hash that really
    // is 0 is recomputed on each call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (mid != null ? mid.hashCode() : 0);
      result = result * 37 + (name != null ? name.hashCode() : 0);
      result = result * 37 + (content != null ? content.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (mid != null) builder.append(", mid=").append(mid);
    if (name != null) builder.append(", name=").append(name);
    if (content != null) builder.append(", content=").append(content);
    // Replaces the leading ", " with "Msg{"; for mid 5 alone, ", mid=5" becomes "Msg{mid=5}", and
    // with all fields null the result is "Msg{}".
    return builder.replace(0, 2, "Msg{").append('}').toString();
  }

  /**
   * Mutable builder with public fields; setters return this for chaining.
   */
  public static final class Builder extends Message.Builder<Msg, Builder> {
    public Long mid;

    public String name;

    public ByteString content;

    public Builder() {
    }

    public Builder mid(Long mid) {
      this.mid = mid;
      return this;
    }

    public Builder name(String name) {
      this.name = name;
      return this;
    }

    public Builder content(ByteString content) {
      this.content = content;
      return this;
    }

    @Override
    public Msg build() {
      // buildUnknownFields gathers whatever addUnknownField collected during decode or was copied
      // in by newBuilder.
      return new Msg(mid, name, content, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_Msg extends ProtoAdapter<Msg> {
    ProtoAdapter_Msg() {
      // LENGTH_DELIMITED: a Msg nested in another message is written as a length-prefixed field.
      super(FieldEncoding.LENGTH_DELIMITED, Msg.class);
    }

    @Override
    public int encodedSize(Msg value) {
      // Sums each present field with its tag, so null fields add 0; it must stay in step with
      // encode, which writes the same fields.
      return (value.mid != null ? ProtoAdapter.UINT64.encodedSizeWithTag(1, value.mid) : 0)
          + (value.name != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.name) : 0)
          + (value.content != null ? ProtoAdapter.BYTES.encodedSizeWithTag(3, value.content) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, Msg value) throws IOException {
      if (value.mid != null) ProtoAdapter.UINT64.encodeWithTag(writer, 1, value.mid);
      if (value.name != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.name);
      if (value.content != null) ProtoAdapter.BYTES.encodeWithTag(writer, 3, value.content);
      // Unknown fields are appended after the known ones.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public Msg decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // The token from beginMessage pairs with endMessage, bounding this message's bytes; nextTag
      // returns -1 at the end.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.mid(ProtoAdapter.UINT64.decode(reader)); break;
          case 2: builder.name(ProtoAdapter.STRING.decode(reader)); break;
          case 3: builder.content(ProtoAdapter.BYTES.decode(reader)); break;
          default: {
            // An unknown tag is read raw using its own wire encoding and stored, so fields this
            // class does not know are not lost.
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag,  fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public Msg redact(Msg value) {
      Builder builder = value.newBuilder();
      // Redaction drops only the unknown fields; the known fields are copied unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
