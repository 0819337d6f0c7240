/*
 * Enum of protobuf error codes, with OK as 0 its only constant. fromValue maps a wire number back
 * to its constant and gives null for any other number.
 */
package platform.push.protobuf.im;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * 错误码
 */
public enum ErrCode implements WireEnum {
  OK(0);

  public static final ProtoAdapter<ErrCode> ADAPTER = ProtoAdapter.newEnumAdapter(ErrCode.class);

  private final int value;

  ErrCode(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static ErrCode fromValue(int value) {
    switch (value) {
      case 0: return OK;
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
