package com.openwave.mms.content;

/**
 * Stand-in for the MM7 SDK (no registry serves it): only what Agora calls.
 *
 * Raised when multimedia content cannot be built.
 */
public class ContentException extends Exception {

    public ContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
