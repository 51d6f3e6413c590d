/*
 * Stand-in for a message of the service channel: its body carries the payload bytes.
 */
package com.hydra;

public class Message {
    public static class Body {
        private final byte[] data;

        public Body(byte[] data) {
            this.data = data;
        }

        public byte[] getData() {
            return data;
        }
    }

    private final Body body;

    public Message(byte[] data) {
        this.body = new Body(data);
    }

    public Body getBody() {
        return body;
    }
}
