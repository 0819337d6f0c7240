package com.alvilia.ubabe.core;

/**
 * Server and web-page addresses. The base address is read from the system property
 * "ubabe.server" (for example -Dubabe.server=http://127.0.0.1:8421), so a run points the app at
 * the API replacement on this machine; the web pages are served under "<base>/h5/".
 */
public class AppConfig {

    public static final String SERVER_PROPERTY = "ubabe.server";
    public static final String DEFAULT_SERVER = "http://127.0.0.1:8421";

    /**
     * Push client id (written by the push service, sent by AppSessionTracker.bindPush).
     */
    public static String pushClientId = "";

    /**
     * The API base address without a trailing slash; request paths start with "/".
     */
    public static String getApiUrl() {
        // The property is read on every call, so a change takes effect on the next request.
        String server = System.getProperty(SERVER_PROPERTY, DEFAULT_SERVER);
        while (server.endsWith("/")) {
            server = server.substring(0, server.length() - 1);
        }
        return server;
    }

    private static String h5(String page) {
        return getApiUrl() + "/h5/" + page;
    }

    /**
     * User service terms (Mine tab's first terms link, settings' user terms).
     */
    public static String getWebUrl() {
        return h5("user_service_terms");
    }

    /**
     * Privacy policy (Mine tab's second terms link, settings' feedback).
     */
    public static String getPrivacyPolicyUrl() {
        return h5("privacy_policy");
    }

    /**
     * Customer service page (Mine tab's service row).
     */
    public static String getServiceUrl() {
        return h5("service_info");
    }

    /**
     * About page (settings' about row).
     */
    public static String getAboutUrl() {
        return h5("about_us");
    }

    /**
     * The H5 pay page (Router.payPage).
     */
    public static String getPayUrl() {
        return h5("pay");
    }

    /**
     * Activity rules page (my shares header).
     */
    public static String getActivityRoleUrl() {
        return h5("activity_rule");
    }
}
