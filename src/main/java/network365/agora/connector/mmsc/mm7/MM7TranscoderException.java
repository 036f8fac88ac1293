package network365.agora.connector.mmsc.mm7;

import com.openwave.mms.mm7.ErrorCode;

/**
 * An Agora message that cannot become an MM7 request, or the reverse. Carries the MM7 status
 * code to answer with.
 */
public class MM7TranscoderException extends MM7Exception {

    private final ErrorCode errorCode;

    public MM7TranscoderException(String message, ErrorCode errorCode) {
        super(message);
        this.errorCode = errorCode;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
