// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

/**
 * An MM7 status code (3GPP TS 23.140): 1xxx success, 2xxx client errors, 3xxx server errors,
 * 4xxx service errors.
 */
public final class ErrorCode {

    public static final ErrorCode SUCCESS = new ErrorCode(1000, "Success");
    public static final ErrorCode ADDRESS_ERROR = new ErrorCode(2002, "Address Error");
    public static final ErrorCode SERVER_ERROR = new ErrorCode(3000, "Server Error");
    public static final ErrorCode GENERAL_SERVICE_ERROR = new ErrorCode(4000, "General service error");
    public static final ErrorCode UNSUPPORTED_OPERATION = new ErrorCode(4003, "Unsupported operation");
    public static final ErrorCode VALIDATION_ERROR = new ErrorCode(4004, "Validation error");
    public static final ErrorCode SERVICE_UNAVAILABLE = new ErrorCode(4006, "Service unavailable");

    private static final ErrorCode[] KNOWN = {
        SUCCESS, ADDRESS_ERROR, SERVER_ERROR, GENERAL_SERVICE_ERROR, UNSUPPORTED_OPERATION,
        VALIDATION_ERROR, SERVICE_UNAVAILABLE
    };

    private final int code;
    private final String text;

    private ErrorCode(int code, String text) {
        this.code = code;
        this.text = text;
    }

    /** The code as known here, or a new one for a code not listed. */
    public static ErrorCode valueOf(int code) {
        for (int i = 0; i < KNOWN.length; i++) {
            if (KNOWN[i].code == code)
                return KNOWN[i];
        }
        return new ErrorCode(code, "Status " + code);
    }

    public int getCode() {
        return code;
    }

    public String getText() {
        return text;
    }

    public String toString() {
        return code + " " + text;
    }
}
