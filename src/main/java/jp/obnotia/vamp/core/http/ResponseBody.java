package jp.obnotia.vamp.core.http;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class ResponseBody implements Serializable {
    private final byte[] bytes;

    public ResponseBody(byte[] bytes) {
        this.bytes = bytes;
    }

    public byte[] bytes() {
        return bytes;
    }

    public String asString() {
        return new String(bytes, StandardCharsets.UTF_8);
    }
}
