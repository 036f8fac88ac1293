package network365.agora.connector.smsc.ucp;

/**
 * Submit short message operation (OT 51), in the layout of ShortMessageOperation.
 */
public class SubmitShortMessageRequest extends ShortMessageOperation {

    public SubmitShortMessageRequest() {
        super(51);
    }
}
