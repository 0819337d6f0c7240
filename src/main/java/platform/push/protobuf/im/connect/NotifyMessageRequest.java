/*
 * Wraps one nested NotifyMessage, tag 1, in an immutable protobuf message and moves it to and from
 * wire bytes through ADAPTER, which hands the nested bytes to NotifyMessage.ADAPTER. Decoding
 * fills a Builder tag by tag, and build turns it into an instance. Encoding writes the nested
 * message when present, then any preserved unknown bytes. redact recurses into the nested message
 * before it drops the unknown fields.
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

import platform.push.protobuf.im.common.NotifyMessage;

/**
 * 接受消息
 */
public final class NotifyMessageRequest extends Message<NotifyMessageRequest, NotifyMessageRequest.Builder> {
  public static final ProtoAdapter<NotifyMessageRequest> ADAPTER = new ProtoAdapter_NotifyMessageRequest();

  private static final long serialVersionUID = 0L;

  @WireField(
      tag = 1,
      adapter = "platform.push.protobuf.im.common.NotifyMessage#ADAPTER"
  )
  public final NotifyMessage msg;

  public NotifyMessageRequest(NotifyMessage msg) {
    this(msg, ByteString.EMPTY);
  }

  public NotifyMessageRequest(NotifyMessage msg, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.msg = msg;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.msg = msg;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof NotifyMessageRequest)) return false;
    NotifyMessageRequest o = (NotifyMessageRequest) other;
    // Unknown fields take part in equality, so two requests with an equal msg but different
    // retained unknown bytes compare unequal.
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(msg, o.msg);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (msg != null ? msg.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (msg != null) builder.append(", msg=").append(msg);
    return builder.replace(0, 2, "NotifyMessageRequest{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<NotifyMessageRequest, Builder> {
    public NotifyMessage msg;

    public Builder() {
    }

    public Builder msg(NotifyMessage msg) {
      this.msg = msg;
      return this;
    }

    @Override
    public NotifyMessageRequest build() {
      return new NotifyMessageRequest(msg, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_NotifyMessageRequest extends ProtoAdapter<NotifyMessageRequest> {
    ProtoAdapter_NotifyMessageRequest() {
      super(FieldEncoding.LENGTH_DELIMITED, NotifyMessageRequest.class);
    }

    @Override
    public int encodedSize(NotifyMessageRequest value) {
      // This must count exactly the bytes that encode writes: the tag, the nested message's length
      // prefix and body, and the raw unknown bytes. A mismatch would make the length prefix wrong
      // when this message is itself embedded in another.
      return (value.msg != null ? NotifyMessage.ADAPTER.encodedSizeWithTag(1, value.msg) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, NotifyMessageRequest value) throws IOException {
      if (value.msg != null) NotifyMessage.ADAPTER.encodeWithTag(writer, 1, value.msg);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public NotifyMessageRequest decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      // beginMessage returns a token that endMessage checks, so the loop must read until nextTag
      // returns -1 before endMessage is called.
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 appears more than once, each occurrence replaces the earlier nested message
          // rather than merging into it.
          case 1: builder.msg(NotifyMessage.ADAPTER.decode(reader)); break;
          default: {
            // Unrecognized tags are read with the raw adapter for their wire type and stored, so
            // encode writes them back unchanged after the known field.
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
    public NotifyMessageRequest redact(NotifyMessageRequest value) {
      Builder builder = value.newBuilder();
      if (builder.msg != null) builder.msg = NotifyMessage.ADAPTER.redact(builder.msg);
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
