/*
 * Handles server-initiated messages that no listener was waiting for. A NotifyMessageRequest has
 * its payload decoded according to its channel type and is posted as a MsgEvent on the EventBus. A
 * ReConnectRequest makes both the socket manager and the heartbeat manager drop the connection,
 * and any other message type is ignored.
 */
package platform.push.network;

import de.greenrobot.event.EventBus;

import com.squareup.wire.Message;

import okio.ByteString;

import java.io.IOException;

import platform.push.event.MsgEvent;
import platform.push.protobuf.im.common.ChannelType;
import platform.push.protobuf.im.common.PushMessage;
import platform.push.protobuf.im.common.RollNewsMessage;
import platform.push.protobuf.im.connect.NotifyMessageRequest;
import platform.push.protobuf.im.connect.ReConnectRequest;
import platform.push.util.Logger;

public class PacketDispatcher {

    private static Logger logger = Logger.getLogger(PacketDispatcher.class);

    public static void packetDispatch(long sid, Message protoLite) {

        if (protoLite instanceof NotifyMessageRequest) {
            NotifyMessageRequest inMsg = (NotifyMessageRequest)protoLite;
            ChannelType channelType = inMsg.msg.channel_type;

            logger.d("package#packetDispatch %s", channelType);

            // Without a channel type nothing is posted.
            if (channelType == null) {
                return;
            }
            switch (channelType) {
                case PUSH:
                // PUSH and SILENT_PUSH share the PushMessage decoding; the event's type field lets
                // subscribers tell them apart.
                case SILENT_PUSH:
                    PushMessage pushMessage = null;
                    ByteString data = inMsg.msg.data;
                    try {
                        pushMessage = PushMessage.ADAPTER.decode(data);
                    } catch (IOException e) {
                        // On a decode failure the event is still posted, with msg left null; the
                        // ROLL_NEWS branch behaves the same way.
                        logger.e("packetDispatch# parse PushMessage failed");
                    }

                    MsgEvent pushEvent = new MsgEvent();
                    // messageId carries the packet's mid, the same id already used for the
                    // acknowledgement sent by IMSocketManager.
                    pushEvent.messageId = sid;
                    pushEvent.type = channelType;
                    pushEvent.msg = pushMessage;

                    EventBus.getDefault().post(pushEvent);
                    break;
                case ROLL_NEWS:
                    RollNewsMessage newsMessage = null;
                    data = inMsg.msg.data;
                    try {
                        newsMessage = RollNewsMessage.ADAPTER.decode(data);
                    } catch (IOException e) {
                        logger.e("packetDispatch# parse RollNewsMessage failed");
                    }

                    MsgEvent rollMsgEvent = new MsgEvent();
                    rollMsgEvent.messageId = sid;
                    rollMsgEvent.type = channelType;
                    rollMsgEvent.msg = newsMessage;

                    EventBus.getDefault().post(rollMsgEvent);
                    break;
                default:
                    logger.e("packetDispatch# get wrong channel type:%d", channelType.getValue());
            }
        } else if (protoLite instanceof ReConnectRequest) {
            // Both managers are told the server disconnected, so the socket is closed and
            // MSG_SERVER_DISCONNECTED is reported.
            IMSocketManager.instance().onMsgServerDisconn();
            IMHeartBeatManager.instance().onMsgServerDisconn();
        }
    }
}
