/*
 * Links protobuf messages to the names that label them on the wire. getProtoName picks a name from
 * an outgoing message's class. getProtoLite decodes received bytes into the class that answers
 * that name.
 */
package platform.push.network.data;

import com.squareup.wire.Message;

import okio.ByteString;

import java.io.IOException;

import platform.push.protobuf.im.connect.ConnectRequest;
import platform.push.protobuf.im.connect.ConnectResponse;
import platform.push.protobuf.im.connect.HiRequest;
import platform.push.protobuf.im.connect.HiResponse;
import platform.push.protobuf.im.connect.NotifyMessageRequest;
import platform.push.protobuf.im.connect.NotifyMessageResponse;
import platform.push.util.Logger;

/**
 * proto 和 protoname映射
 */
public class ProtoMapper {

	public static final String PROTO_HI = "hi";
	public static final String PROTO_CONNECT = "connect";
	public static final String PROTO_NOTIFY_MSG = "notify_message";

	/**
	 * 从proto生成对应的protoname
	 */
	public static String getProtoName(Message proto) {

		if (proto instanceof HiRequest) {
			return PROTO_HI;
		} else if (proto instanceof ConnectRequest) {
			return PROTO_CONNECT;
		}
		else if(proto instanceof NotifyMessageRequest){
			return PROTO_NOTIFY_MSG;
		}
		else if(proto instanceof NotifyMessageResponse){
			return PROTO_NOTIFY_MSG;
		}
		// Any class not listed gives an empty name.
		return "";
	}

	public static Message getProtoLite(String protoName, ByteString content) {
		Message ret = null;

		try {
			// "hi" and "connect" decode as their Response classes, while "notify_message" decodes
			// as NotifyMessageRequest.
			switch (protoName) {
				case PROTO_HI:
					ret = HiResponse.ADAPTER.decode(content);
					break;
				case PROTO_CONNECT:
					ret = ConnectResponse.ADAPTER.decode(content);
					break;
				case PROTO_NOTIFY_MSG:
					ret = NotifyMessageRequest.ADAPTER.decode(content);
					break;

				default:
					break;

			}
		} catch (IOException e) {
			// A parse failure is logged and null returned, the same result as an unknown name.
			Logger.getLogger(ProtoMapper.class).e("getProtoLite#parse error:%s", protoName);
		}
		return ret;
	}
}
