// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.content;

/**
 * Raised when multimedia content cannot be built.
 */
public class ContentException extends Exception {

    public ContentException(String message, Throwable cause) {
        super(message, cause);
    }
}
