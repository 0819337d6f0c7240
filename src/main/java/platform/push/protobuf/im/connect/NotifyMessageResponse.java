/*
 * Carries one ErrCode enum, tag 1, as an immutable protobuf reply and converts it to and from wire
 * bytes through ADAPTER, which writes the enum as a varint number through ErrCode.ADAPTER.
 * Decoding gathers the tags into a Builder, and build creates the instance. Encoding writes the
 * code when present, then the preserved unknown bytes. An enum number that ErrCode does not
 * recognize is kept as an unknown field instead of failing the decode.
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

public final class NotifyMessageResponse extends Message<NotifyMessageResponse, NotifyMessageResponse.Builder> {
  public static final ProtoAdapter<NotifyMessageResponse> ADAPTER = new ProtoAdapter_NotifyMessageResponse();

  private static final long serialVersionUID = 0L;

  /**
   * Neither build nor decode applies this constant, so a response without tag 1 leaves err_code
   * null, and encode then omits the field.
   */
  public static final ErrCode DEFAULT_ERR_CODE = ErrCode.OK;

  @WireField(
      tag = 1,
      adapter = "platform.push.protobuf.im.ErrCode#ADAPTER"
  )
  public final ErrCode err_code;

  public NotifyMessageResponse(ErrCode err_code) {
    this(err_code, ByteString.EMPTY);
  }

  public NotifyMessageResponse(ErrCode err_code, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.err_code = err_code;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.err_code = err_code;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof NotifyMessageResponse)) return false;
    NotifyMessageResponse o = (NotifyMessageResponse) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(err_code, o.err_code);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      // Java enum hashCode is identity-based, so this value can differ between JVM runs even for
      // equal messages.
      result = result * 37 + (err_code != null ? err_code.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (err_code != null) builder.append(", err_code=").append(err_code);
    return builder.replace(0, 2, "NotifyMessageResponse{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<NotifyMessageResponse, Builder> {
    public ErrCode err_code;

    public Builder() {
    }

    public Builder err_code(ErrCode err_code) {
      this.err_code = err_code;
      return this;
    }

    @Override
    public NotifyMessageResponse build() {
      return new NotifyMessageResponse(err_code, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_NotifyMessageResponse extends ProtoAdapter<NotifyMessageResponse> {
    ProtoAdapter_NotifyMessageResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, NotifyMessageResponse.class);
    }

    @Override
    public int encodedSize(NotifyMessageResponse value) {
      return (value.err_code != null ? ErrCode.ADAPTER.encodedSizeWithTag(1, value.err_code) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, NotifyMessageResponse value) throws IOException {
      if (value.err_code != null) ErrCode.ADAPTER.encodeWithTag(writer, 1, value.err_code);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public NotifyMessageResponse decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: {
            // ErrCode.ADAPTER throws when the varint has no matching constant, and catching the
            // exception lets the decode continue.
            try {
              builder.err_code(ErrCode.ADAPTER.decode(reader));
            } catch (EnumConstantNotFoundException e) {
              // The raw number is stored under tag 1 as a VARINT unknown field, so err_code stays
              // null but re-encoding still emits the received value. For example, a received 7
              // with no matching constant is written back as tag 1 with value 7.
              builder.addUnknownField(tag, FieldEncoding.VARINT, (long) e.value);
            }
            break;
          }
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
    public NotifyMessageResponse redact(NotifyMessageResponse value) {
      Builder builder = value.newBuilder();
      // Only unknown fields are dropped here and err_code is kept, so a response with an
      // unrecognized code loses that number on redaction.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
