package com.alvilia.ubabe.login;

/**
 * Posted when the user's data changed on the server (e.g. the address was saved), so screens can
 * reload it.
 */
public class LoginSuccessEvent {
}
