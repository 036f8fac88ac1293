package network365.agora.connector.smsc.ucp;

/**
 * Delivery short message operation (OT 52), in the layout of ShortMessageOperation.
 */
public class DeliveryShortMessageRequest extends ShortMessageOperation {

    public DeliveryShortMessageRequest() {
        super(52);
    }
}
