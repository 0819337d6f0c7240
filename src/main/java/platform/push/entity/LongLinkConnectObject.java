/*
 * Long-connection address and credentials: server ip and port plus connection id and token.
 */
package platform.push.entity;

/**
 * 长连接地址及登录凭证
 */
public class LongLinkConnectObject {
    public String ip;
    public int port;
    public String conn_id;
    public String token;

    @Override
    public String toString() {
        return "LongLinkConnectObject{ip=" + ip + ", port=" + port + ", conn_id=" + conn_id + ", token=" + token + "}";
    }
}
