package network365.agora.connector.smsc.ucp;

/**
 * Delivery notification operation (OT 53), in the layout of ShortMessageOperation.
 */
public class DeliveryNotificationRequest extends ShortMessageOperation {

    public DeliveryNotificationRequest() {
        super(53);
    }
}
