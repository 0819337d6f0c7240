/*
 * Enum of the channel a NotifyMessage payload belongs to. Each constant carries its protobuf
 * number, and ADAPTER encodes and decodes it by that number.
 */
package platform.push.protobuf.im.common;

import com.squareup.wire.ProtoAdapter;
import com.squareup.wire.WireEnum;

/**
 * 推送通道类型
 */
public enum ChannelType implements WireEnum {
  /**
   * 通知栏推送
   */
  PUSH(1),

  /**
   * 静默推送，不显示通知
   */
  SILENT_PUSH(2),

  /**
   * 滚动新闻
   */
  ROLL_NEWS(3);

  public static final ProtoAdapter<ChannelType> ADAPTER = ProtoAdapter.newEnumAdapter(ChannelType.class);

  private final int value;

  ChannelType(int value) {
    this.value = value;
  }

  /**
   * Return the constant for {@code value} or null.
   */
  public static ChannelType fromValue(int value) {
    switch (value) {
      case 1: return PUSH;
      case 2: return SILENT_PUSH;
      case 3: return ROLL_NEWS;
      // A number outside 1 to 3 gives null, which ADAPTER's decode turns into an
      // EnumConstantNotFoundException; NotifyMessage's decoder catches that exception.
      default: return null;
    }
  }

  @Override
  public int getValue() {
    return value;
  }
}
