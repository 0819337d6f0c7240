package apiserver;

import java.io.IOException;

import pushserver.PushServer;

/**
 * The push long link's address lookup (/push/long_link, as platform.push's IMSocketManager asks
 * it): each API replacement starts its own push server replacement, and a lookup answers that
 * server's address with a fresh conn_id and token (LongLinkConnectObject).
 */
class LongLinkRoutes {

    static void register(ApiServer server) throws IOException {
        PushServer pushServer = PushServer.start(0);
        server.route("/push/long_link", false, request -> pushServer.issue());
    }
}
