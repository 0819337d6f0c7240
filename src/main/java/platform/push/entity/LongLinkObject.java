/*
 * Wrapper whose single data field holds the parsed long-connection details.
 */
package platform.push.entity;

/**
 * 短连接返回的长连接地址：{"data":{"ip":..,"port":..,"conn_id":..,"token":..}}
 */
public class LongLinkObject {
    public LongLinkConnectObject data;

    @Override
    public String toString() {
        return "LongLinkObject{data=" + data + "}";
    }
}
