package com.alvilia.ubabe.core.event;

/**
 * Empty event with no members; UserSession posts it after a login, the Mine tab reloads on it.
 */
public class LoginEvent {
}
