/*
 * Empty marker event that SysMsgManager posts after updating its red dot.
 */
package com.alvilia.ubabe.core.message;

public class SysMsgUpdatedEvent {
}
