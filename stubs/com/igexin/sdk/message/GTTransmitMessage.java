// Declaration only: filled by issue 10 (push).
// A small stand-in for the Getui push SDK's pass-through message (com.igexin.sdk.message), not the
// vendor's code: only the members this app calls.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    public byte[] getPayload() {
        return null;
    }
}
