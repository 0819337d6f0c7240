/*
 * Mutable carrier for one received channel message: packet id, channel type and decoded Wire
 * message, with a readable toString.
 */
package platform.push.event;

import com.squareup.wire.Message;

import platform.push.protobuf.im.common.ChannelType;

/**
 * 收到的通道消息：消息id（包的 mid）、通道类型和解码后的消息（PushMessage 或 RollNewsMessage）
 */
public class MsgEvent {
    public long messageId;
    public ChannelType type;
    public Message msg;

    @Override
    public String toString() {
        return "MsgEvent{messageId=" + messageId + ", type=" + type + ", msg=" + msg + "}";
    }
}
