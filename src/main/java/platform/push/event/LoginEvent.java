/*
 * Has one constant, so posting it signals a successful login.
 */
package platform.push.event;

/**
 * 长连接登录（ConnectRequest）结果事件
 */
public enum LoginEvent {
    LOGIN_OK
}
