// Stand-in for the Tapjoy SDK (an ad service, not rebuilt): an error of a content request.
package com.tapjoy;

public class TJError {

    public final int code;
    public final String message;

    public TJError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
