/*
 * Immutable protobuf message wrapping one channel payload: channel_type names the kind, and data
 * holds its bytes still encoded. Builder collects the fields, and build() attaches any unknown
 * fields gathered during decoding, so fields from a newer schema survive a decode and re-encode.
 * The private adapter reads and writes tags 1 and 2, skips null fields, and appends unknown fields
 * unchanged.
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
 * 通道消息：channel_type 决定 data 中编码的消息类型（PushMessage 或 RollNewsMessage）
 */
public final class NotifyMessage extends Message<NotifyMessage, NotifyMessage.Builder> {
  public static final ProtoAdapter<NotifyMessage> ADAPTER = new ProtoAdapter_NotifyMessage();

  private static final long serialVersionUID = 0L;

  /**
   * These defaults are never applied here. An absent channel_type stays null after decoding, not
   * PUSH, and an absent data stays null.
   */
  public static final ChannelType DEFAULT_CHANNEL_TYPE = ChannelType.PUSH;

  public static final ByteString DEFAULT_DATA = ByteString.EMPTY;

  @WireField(
      tag = 1,
      adapter = "platform.push.protobuf.im.common.ChannelType#ADAPTER"
  )
  public final ChannelType channel_type;

  /**
   * The payload is kept as raw bytes, and nothing in this class decodes it; the reader picks a
   * decoder from channel_type.
   */
  @WireField(
      tag = 2,
      adapter = "com.squareup.wire.ProtoAdapter#BYTES"
  )
  public final ByteString data;

  public NotifyMessage(ChannelType channel_type, ByteString data) {
    this(channel_type, data, ByteString.EMPTY);
  }

  public NotifyMessage(ChannelType channel_type, ByteString data, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.channel_type = channel_type;
    this.data = data;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.channel_type = channel_type;
    builder.data = data;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof NotifyMessage)) return false;
    NotifyMessage o = (NotifyMessage) other;
    // Unknown fields are compared too. Two messages with the same channel and data but different
    // extra wire fields are unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(channel_type, o.channel_type)
        && Internal.equals(data, o.data);
  }

  @Override
  public int hashCode() {
    // The hash is cached in the inherited hashCode field, where 0 means not yet computed. A
    // message whose hash really is 0 recomputes it on every call.
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (channel_type != null ? channel_type.hashCode() : 0);
      result = result * 37 + (data != null ? data.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (channel_type != null) builder.append(", channel_type=").append(channel_type);
    if (data != null) builder.append(", data=").append(data);
    // The replace drops the leading ", " of the first present field. SILENT_PUSH alone gives
    // NotifyMessage{channel_type=SILENT_PUSH}, and no fields give NotifyMessage{}.
    return builder.replace(0, 2, "NotifyMessage{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<NotifyMessage, Builder> {
    public ChannelType channel_type;

    public ByteString data;

    public Builder() {
    }

    public Builder channel_type(ChannelType channel_type) {
      this.channel_type = channel_type;
      return this;
    }

    public Builder data(ByteString data) {
      this.data = data;
      return this;
    }

    @Override
    public NotifyMessage build() {
      return new NotifyMessage(channel_type, data, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_NotifyMessage extends ProtoAdapter<NotifyMessage> {
    ProtoAdapter_NotifyMessage() {
      super(FieldEncoding.LENGTH_DELIMITED, NotifyMessage.class);
    }

    @Override
    public int encodedSize(NotifyMessage value) {
      // This must equal the bytes that encode writes, because an enclosing message uses it for its
      // length prefix.
      return (value.channel_type != null ? ChannelType.ADAPTER.encodedSizeWithTag(1, value.channel_type) : 0)
          + (value.data != null ? ProtoAdapter.BYTES.encodedSizeWithTag(2, value.data) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, NotifyMessage value) throws IOException {
      if (value.channel_type != null) ChannelType.ADAPTER.encodeWithTag(writer, 1, value.channel_type);
      if (value.data != null) ProtoAdapter.BYTES.encodeWithTag(writer, 2, value.data);
      // Unknown fields go out after the known ones. That includes a channel number decode kept as
      // unknown, which is written back under tag 1 after data.
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public NotifyMessage decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage and endMessage bound the loop to this message's bytes, and nextTag returns -1
      // at that bound.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // A channel number this client does not know is kept as an unknown field and
            // channel_type stays null.
            try {
              builder.channel_type(ChannelType.ADAPTER.decode(reader));
            } catch (ProtoAdapter.EnumConstantNotFoundException e) {
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
          // A repeated tag 2 keeps only the last bytes read.
          case 2: builder.data(ProtoAdapter.BYTES.decode(reader)); break;
          // Any other tag is read with its own wire encoding and kept, so it is re-emitted on
          // encode.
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
    public NotifyMessage redact(NotifyMessage value) {
      // No field is marked redacted, so redaction only strips the unknown fields.
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
