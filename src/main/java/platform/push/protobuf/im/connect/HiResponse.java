/*
 * Holds one optional string field, tag 1, as an immutable protobuf message, and converts it to and
 * from wire bytes through the shared ADAPTER. Decoding walks the tags into a Builder, keeps
 * unrecognized tags as unknown fields, and build creates the instance. Encoding writes field 1
 * when it is non-null, then the kept unknown bytes. newBuilder copies the value and the unknown
 * fields back out, so a message can be decoded, edited and re-encoded without losing fields this
 * class does not know.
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

public final class HiResponse extends Message<HiResponse, HiResponse.Builder> {
  public static final ProtoAdapter<HiResponse> ADAPTER = new ProtoAdapter_HiResponse();

  private static final long serialVersionUID = 0L;

  /**
   * Nothing in this class assigns this constant, so a message built or decoded without tag 1 holds
   * null in msg.
   */
  public static final String DEFAULT_MSG = "hi";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String msg;

  public HiResponse(String msg) {
    this(msg, ByteString.EMPTY);
  }

  public HiResponse(String msg, ByteString unknownFields) {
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
    if (!(other instanceof HiResponse)) return false;
    HiResponse o = (HiResponse) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(msg, o.msg);
  }

  @Override
  public int hashCode() {
    // The inherited hashCode field caches the result, with 0 meaning not yet computed, so a result
    // that happens to be 0 is recomputed on each call. With an unknown-field hash of 1 and a msg
    // hash of 2, the result is 1*37+2 = 39.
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
    // Each present field is written with a leading ", ", and the first two characters are then
    // replaced by the class name. For example, msg "hi" gives ", msg=hi" and then
    // "HiResponse{msg=hi}", while a null msg leaves the buffer empty and gives "HiResponse{}".
    return builder.replace(0, 2, "HiResponse{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<HiResponse, Builder> {
    public String msg;

    public Builder() {
    }

    public Builder msg(String msg) {
      this.msg = msg;
      return this;
    }

    @Override
    public HiResponse build() {
      return new HiResponse(msg, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_HiResponse extends ProtoAdapter<HiResponse> {
    ProtoAdapter_HiResponse() {
      super(FieldEncoding.LENGTH_DELIMITED, HiResponse.class);
    }

    @Override
    public int encodedSize(HiResponse value) {
      return (value.msg != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.msg) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, HiResponse value) throws IOException {
      if (value.msg != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.msg);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public HiResponse decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          case 1: builder.msg(ProtoAdapter.STRING.decode(reader)); break;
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
    public HiResponse redact(HiResponse value) {
      Builder builder = value.newBuilder();
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
