/*
 * Constants pair each in-progress step with its outcome, plus NONE and a disconnected state.
 */
package platform.push.event;

/**
 * 长连接状态事件：短连接请求地址、连接消息服务器、断开
 */
public enum SocketEvent {
    NONE,
    REQING_MSG_SERVER_ADDRS,
    REQ_MSG_SERVER_ADDRS_FAILED,
    CONNECTING_MSG_SERVER,
    CONNECT_MSG_SERVER_SUCCESS,
    CONNECT_MSG_SERVER_FAILED,
    MSG_SERVER_DISCONNECTED
}
