/*
 * Carries one optional string, conn_id at tag 1, as an immutable protobuf request and converts it
 * to and from wire bytes through ADAPTER. decode reads tags into a Builder until the message ends,
 * keeping unrecognized ones as unknown fields, and build creates the instance. encode writes
 * conn_id when it is non-null, then the kept unknown bytes. newBuilder copies both back out, so
 * edits keep those unknown fields.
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

public final class ReConnectRequest extends Message<ReConnectRequest, ReConnectRequest.Builder> {
  public static final ProtoAdapter<ReConnectRequest> ADAPTER = new ProtoAdapter_ReConnectRequest();

  private static final long serialVersionUID = 0L;

  /**
   * No code here assigns this constant, so an unset conn_id is null rather than empty. A null
   * conn_id omits tag 1 from the encoding, while an empty string still writes the tag.
   */
  public static final String DEFAULT_CONN_ID = "";

  @WireField(
      tag = 1,
      adapter = "com.squareup.wire.ProtoAdapter#STRING"
  )
  public final String conn_id;

  public ReConnectRequest(String conn_id) {
    this(conn_id, ByteString.EMPTY);
  }

  /**
   * unknownFields is held by the message and takes part in equals and hashCode, so requests with
   * the same conn_id but different retained bytes are unequal.
   */
  public ReConnectRequest(String conn_id, ByteString unknownFields) {
    super(ADAPTER, unknownFields);
    this.conn_id = conn_id;
  }

  @Override
  public Builder newBuilder() {
    Builder builder = new Builder();
    builder.conn_id = conn_id;
    builder.addUnknownFields(unknownFields());
    return builder;
  }

  @Override
  public boolean equals(Object other) {
    if (other == this) return true;
    if (!(other instanceof ReConnectRequest)) return false;
    ReConnectRequest o = (ReConnectRequest) other;
    return unknownFields().equals(o.unknownFields())
        && Internal.equals(conn_id, o.conn_id);
  }

  @Override
  public int hashCode() {
    int result = hashCode;
    if (result == 0) {
      result = unknownFields().hashCode();
      result = result * 37 + (conn_id != null ? conn_id.hashCode() : 0);
      hashCode = result;
    }
    return result;
  }

  @Override
  public String toString() {
    StringBuilder builder = new StringBuilder();
    if (conn_id != null) builder.append(", conn_id=").append(conn_id);
    return builder.replace(0, 2, "ReConnectRequest{").append('}').toString();
  }

  public static final class Builder extends Message.Builder<ReConnectRequest, Builder> {
    public String conn_id;

    public Builder() {
    }

    public Builder conn_id(String conn_id) {
      this.conn_id = conn_id;
      return this;
    }

    @Override
    public ReConnectRequest build() {
      return new ReConnectRequest(conn_id, super.buildUnknownFields());
    }
  }

  private static final class ProtoAdapter_ReConnectRequest extends ProtoAdapter<ReConnectRequest> {
    ProtoAdapter_ReConnectRequest() {
      super(FieldEncoding.LENGTH_DELIMITED, ReConnectRequest.class);
    }

    @Override
    public int encodedSize(ReConnectRequest value) {
      // The size is the tagged, length-prefixed string plus the raw unknown bytes, matching what
      // encode writes. For example, conn_id "ab" counts one tag byte, one length byte and two data
      // bytes, 4 in all.
      return (value.conn_id != null ? ProtoAdapter.STRING.encodedSizeWithTag(1, value.conn_id) : 0)
          + value.unknownFields().size();
    }

    @Override
    public void encode(ProtoWriter writer, ReConnectRequest value) throws IOException {
      if (value.conn_id != null) ProtoAdapter.STRING.encodeWithTag(writer, 1, value.conn_id);
      writer.writeBytes(value.unknownFields());
    }

    @Override
    public ReConnectRequest decode(ProtoReader reader) throws IOException {
      Builder builder = new Builder();
      long token = reader.beginMessage();
      for (int tag; (tag = reader.nextTag()) != -1;) {
        switch (tag) {
          // If tag 1 appears more than once, each occurrence overwrites the earlier value, so the
          // last conn_id on the wire wins.
          case 1: builder.conn_id(ProtoAdapter.STRING.decode(reader)); break;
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
    public ReConnectRequest redact(ReConnectRequest value) {
      Builder builder = value.newBuilder();
      // Redaction here removes only the unknown fields, and conn_id passes through unchanged.
      builder.clearUnknownFields();
      return builder.build();
    }
  }
}
