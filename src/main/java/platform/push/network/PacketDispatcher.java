package platform.push.network;

import c.a.a.c_2;

import com.squareup.wire.Message;

import g.f_2;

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

            if (channelType == null) {
                return;
            }
            switch (channelType) {
                case PUSH:
                case SILENT_PUSH:
                    PushMessage pushMessage = null;
                    f_2 data = inMsg.msg.data;
                    try {
                        pushMessage = PushMessage.ADAPTER.decode(data);
                    } catch (IOException e) {
                        logger.e("packetDispatch# parse PushMessage failed");
                    }

                    MsgEvent pushEvent = new MsgEvent();
                    pushEvent.messageId = sid;
                    pushEvent.type = channelType;
                    pushEvent.msg = pushMessage;

                    c_2.e().c(pushEvent);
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

                    c_2.e().c(rollMsgEvent);
                    break;
                default:
                    logger.e("packetDispatch# get wrong channel type:%d", channelType.getValue());
            }
        } else if (protoLite instanceof ReConnectRequest) {
            IMSocketManager.instance().onMsgServerDisconn();
            IMHeartBeatManager.instance().onMsgServerDisconn();
        }
    }
}
