/*
 * Empty marker event posted on the EventBus after new user and babe info is stored.
 */
package com.alvilia.ubabe.core.helper.registration;

public class UserInfoUpdatedEvent {
}
