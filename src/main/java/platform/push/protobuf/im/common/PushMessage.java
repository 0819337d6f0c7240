/*
 * Immutable protobuf message for a notification: title, content, a nested Extra holding a jump
 * string, and additional_info. All four are optional and stay null when absent. Extra is a message
 * of its own with its own Builder and adapter. The outer adapter hands tag 3 to Extra.ADAPTER for
 * sizing, encoding, decoding and redaction. Tags this code does not know are kept as unknown
 * fields and written back on encode.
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

/**
 * 通知栏推送消息：标题、内容、跳转信息（extra.jump 为路由 schema）和附加信息
 */
public final class PushMessage extends Message<PushMessage, PushMessage.Builder> {
  public static final ProtoAdapter<PushMessage> ADAPTER = new ProtoAdapter_PushMessage();

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are never applied. A field absent from the wire stays null after decoding, so
   * readers see null rather than an empty string.
   */
  public static final String DEFAULT_TITLE = "";

  public static final String DEFAULT_CONTENT = "";

  public static final String DEFAULT_ADDITIONAL_INFO = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String title;

  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String content;

  @WireField(
      tag = 3,
      adapter = "platform.push.protobuf.im.common.PushMessage$Extra#ADAPTER"
  )
  public final Extra extra;

  @WireField(
      tag = 4,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String additional_info;

  /**
   * Builds a message with no unknown fields. Decoding goes through the adapter instead, which
   * passes along the unknown fields it collected.
   */
  public PushMessage(String title, String content, Extra extra, String additional_info) {
    this(title, content, extra, additional_info, ByteString.EMPTY);
  }

  public PushMessage(String title, String content, Extra extra, String additional_info, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.title = title;
    this.content = content;
    this.extra = extra;
    this.additional_info = additional_info;
  }

  @Override
  public Builder newBuilder() {
    // Copies the field references, sharing the same Extra, which cannot change after build.
    // Editing the returned builder leaves this message untouched.
    Builder builder = new Builder();
    builder.title = title;
    builder.content = content;
    builder.extra = extra;
    builder.additional_info = additional_info;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof PushMessage)) return false;
    PushMessage o = (PushMessage) other;
    // Unknown fields take part in equality. Messages with equal known fields but different
    // unrecognised tags are unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(title, o.title)
        && Internal.equals(content, o.content)
        && Internal.equals(extra, o.extra)
        && Internal.equals(additional_info, o.additional_info);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, with 0 meaning not computed. The cached
    // value stays valid because no field can change after construction.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (title != null ? title.hashCode() : 0);
      result = result * 37 + (content != null ? content.hashCode() : 0);
      result = result * 37 + (extra != null ? extra.hashCode() : 0);
      result = result * 37 + (additional_info != null ? additional_info.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (title != null) builder.append(", title=").append(title);
    if (content != null) builder.append(", content=").append(content);
    if (extra != null) builder.append(", extra=").append(extra);
    if (additional_info != null) builder.append(", additional_info=").append(additional_info);
    // Drops the leading ", " of the first present field. Title "Hi" alone gives
    // PushMessage{title=Hi}, and no fields give PushMessage{}.
    return builder.replace(0, 2, "PushMessage{").append('}').toString();
  }

  /**
   * A mutable collector with no checks. Setters return this for chaining, and build() may be
   * called again, each time producing a new message.
   */
  public static final class Builder extends Message.Builder<PushMessage, Builder> {
    public String title;

    public String content;

    public Extra extra;

    public String additional_info;

    public Builder() {
    }

    public Builder title(String title) {
      this.title = title;
      return this;
    }

    public Builder content(String content) {
      this.content = content;
      return this;
    }

    public Builder extra(Extra extra) {
      this.extra = extra;
      return this;
    }

    public Builder additional_info(String additional_info) {
      this.additional_info = additional_info;
      return this;
    }

    @Override
    public PushMessage build() {
      return new PushMessage(title, content, extra, additional_info, super.buildUnknownFields());
    }
  }

  /**
   * 跳转信息
   */
  public static final class Extra extends Message<Extra, Extra.Builder> {
    /**
     * Adapter for the nested message; the outer adapter delegates tag 3 to it.
     */
    public static final ProtoAdapter<Extra> ADAPTER = new ProtoAdapter_Extra();

    private static final long serialVersionUID = 0L;

    public static final String DEFAULT_JUMP = "";

    /**
     * 路由 schema，如 ubabe://...
     */
    @WireField(
        tag = 1,
        adapter = "com.squareup.wire.ProtoAdapter#STRING"
    )
    public final String jump;

    public Extra(String jump) {
      this(jump, ByteString.EMPTY);
    }

    /**
     * The unknown fields come from decoding, or from newBuilder, and are re-emitted on encode.
     */
    public Extra(String jump, ByteString unknownFields) {
      super(ADAPTER, unknownFields);
      this.jump = jump;
    }

    @Override
    public Builder newBuilder() {
      Builder builder = new Builder();
      builder.jump = jump;
      builder.addUnknownFields(unknownFields());
      return builder;
    }

    @Override
    public boolean equals(Object other) {
      if (other == this) return true;
      if (!(other instanceof Extra)) return false;
      Extra o = (Extra) other;
      return unknownFields().equals(o.unknownFields())
          && Internal.equals(jump, o.jump);
    }

    @Override
    public int hashCode() {
      int result = hashCode;
      if (result == 0) {
        result = unknownFields().hashCode();
        result = result * 37 + (jump != null ? jump.hashCode() : 0);
        hashCode = result;
      }
      return result;
    }

    @Override
    public String toString() {
      StringBuilder builder = new StringBuilder();
      if (jump != null) builder.append(", jump=").append(jump);
      // Extra with jump "x" prints Extra{jump=x}, and an empty Extra prints Extra{}.
      return builder.replace(0, 2, "Extra{").append('}').toString();
    }

    public static final class Builder extends Message.Builder<Extra, Builder> {
      public String jump;

      public Builder() {
      }

      public Builder jump(String jump) {
        this.jump = jump;
        return this;
      }

      @Override
      public Extra build() {
        // A null jump stays null and is simply omitted on encode.
        return new Extra(jump, super.buildUnknownFields());
      }
    }

    private static final class ProtoAdapter_Extra extends ProtoAdapter<Extra> {
      ProtoAdapter_Extra() {
        super(FieldEncoding.LENGTH_DELIMITED, Extra.class);
      }

      @Override
      public int encodedSize(Extra value) {
        // Counts tag 1 plus the unknown bytes. A jump of "ab" costs one key byte, one length byte
        // and 2 data bytes, 4 in all.
        return (value.jump != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.jump) : 0)
            + value.unknownFields().size();
      }

      @Override
      public void encode(ProtoWriter writer, Extra value) throws IOException {
        // Unknown fields follow jump, matching the order that encodedSize counts.
        if (value.jump != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.jump);
        writer.writeBytes(value.unknownFields());
      }

      @Override
      public Extra decode(ProtoReader reader) throws IOException {
        Builder builder = new Builder();
        long token = reader.beginMessage();
        for (int tag; (tag = reader.nextTag()) != -1;) {
          switch (tag) {
            // A repeated tag 1 keeps the last value read.
            case 1: builder.jump(ProtoAdapter.STRING.decode(reader)); break;
            // Any other tag is read by its own wire encoding and kept, so newer fields survive a
            // round trip.
            default: {
              FieldEncoding fieldEncoding = reader.peekFieldEncoding();
              Object value = fieldEncoding.rawProtoAdapter().decode(reader);
              builder.addUnknownField(tag, fieldEncoding, value);
            }
          }
        }
        reader.endMessage(token);
        return builder.build();
      }

      @Override
      public Extra redact(Extra value) {
        // Nothing in Extra is marked redacted, so only the unknown fields are removed.
        Builder builder = value.newBuilder();
        builder.clearUnknownFields();
        return builder.build();
      }
    }
  }

  private static final class ProtoAdapter_PushMessage extends ProtoAdapter<PushMessage> {
    ProtoAdapter_PushMessage() {
      super(FieldEncoding.LENGTH_DELIMITED, PushMessage.class);
    }

    @Override
    public int encodedSize(PushMessage value) {
      // This must equal the bytes encode writes, because an enclosing message uses it for the
      // length prefix. A title of "你好" adds one key byte, one length byte and 6 UTF-8 bytes, 8 in
      // all.
      return (value.title != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.title) : 0)
          + (value.content != null ? ProtoAdapter.STRING.encodedSizeWithTag(2, value.content) : 0)
          + (value.extra != null ? Extra.ADAPTER.encodedSizeWithTag(3, value.extra) : 0)
          + (value.additional_info != null ? ProtoAdapter.STRING.encodedSizeWithTag(4, value.additional_info) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, PushMessage value) throws IOException {
      // Fields are written in tag order 1 to 4, skipping nulls, with the unknown fields appended
      // last.
      if (value.title != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.title);
      if (value.content != null) ProtoAdapter.STRING.encodeWithTag(writer, 2, value.content);
      if (value.extra != null) Extra.ADAPTER.encodeWithTag(writer, 3, value.extra);
      if (value.additional_info != null) ProtoAdapter.STRING.encodeWithTag(writer, 4, value.additional_info);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public PushMessage decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bound the loop to this message's bytes, and nextTag returns -1
      // at that bound.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.title(ProtoAdapter.STRING.decode(reader)); break;
          case 2: builder.content(ProtoAdapter.STRING.decode(reader)); break;
          // A second tag 3 replaces the first Extra whole rather than merging their fields.
          case 3: builder.extra(Extra.ADAPTER.decode(reader)); break;
          case 4: builder.additional_info(ProtoAdapter.STRING.decode(reader)); break;
          // Unrecognised tags are kept with their wire encoding so encode can write them back.
          default: {
            FieldEncoding fieldEncoding = reader.peekFieldEncoding();
            Object value = fieldEncoding.rawProtoAdapter().decode(reader);
            builder.addUnknownField(tag, fieldEncoding, value);
          }
        }
      }
      reader.endMessage(token);
      return builder.build();
    }

    @Override
    public PushMessage redact(PushMessage value) {
      Builder builder = value.newBuilder();
      // The nested Extra is redacted too, so its unknown fields are removed as well.
      if (builder.extra != null) builder.extra = Extra.ADAPTER.redact(builder.extra);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
