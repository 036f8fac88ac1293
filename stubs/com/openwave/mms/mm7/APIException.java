// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

/**
 * Raised when an MM7 request or response cannot be built, sent or read.
 */
public class APIException extends Exception {

    public APIException(String message) {
        super(message);
    }

    public APIException(String message, Throwable cause) {
        super(message, cause);
    }
}
