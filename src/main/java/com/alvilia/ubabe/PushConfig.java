/*
 * Builds a push-service permission name by appending BuildInfo's application id.
 */
package com.alvilia.ubabe;

public final class PushConfig {

    public static final class PushPermission {

        public static final String PERMISSION = "getui.permission.GetuiService." + BuildInfo.APPLICATION_ID;
    }
}
