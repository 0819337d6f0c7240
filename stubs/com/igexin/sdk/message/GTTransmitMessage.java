// A small stand-in for the Getui push SDK's pass-through message (com.igexin.sdk.message), not the
// vendor's code: the payload bytes a push carries.
package com.igexin.sdk.message;

public class GTTransmitMessage {

    private byte[] payload;

    public byte[] getPayload() {
        return payload;
    }

    public void setPayload(byte[] payload) {
        this.payload = payload;
    }
}
