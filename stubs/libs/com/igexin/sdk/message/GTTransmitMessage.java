/*
 * Stand-in for the push SDK's pass-through message, which no registry serves: the payload bytes
 * and the push task id.
 */
package com.igexin.sdk.message;

public class GTTransmitMessage {
    private final byte[] payload;
    private final String payloadId;

    public GTTransmitMessage(byte[] payload, String payloadId) {
        this.payload = payload;
        this.payloadId = payloadId;
    }

    public byte[] getPayload() {
        return payload;
    }

    public String getPayloadId() {
        return payloadId;
    }
}
