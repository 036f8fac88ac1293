/*
 * Marks every recipient of a delivery-report test message with a fixed SMPP user message reference
 * and delivery correlation ID.
 */
package network365.agora.unittest.connector.smpp;

import network365.agora.api.Address;
import network365.agora.api.Prop;
import network365.agora.api.extensions.smpp.SMPPProp;
import network365.agora.unittest.framework.message.AddressFactory;
import network365.agora.unittest.framework.message.DeliveryReportMessage;

public class SmppDeliveryReportMessage extends DeliveryReportMessage
{
    public static final int USER_MESSAGE_REFERENCE = 0xcafe;
    
    /**
     * One array instance is handed to every recipient.
     */
    public static final String [] CORRELATION_ID = { "cafe" };
    
    public SmppDeliveryReportMessage(AddressFactory addrFactory)
    {
        super(addrFactory);
    }
    
    /**
     * Runs the base preparation first, then sets those two properties on each address; an empty
     * array leaves nothing to set.
     */
    protected void prepareRecipients(Address[] recipients)
    {
        super.prepareRecipients(recipients);
        for (int i = 0; i < recipients.length; i++)
        {
            recipients[i].setInt(SMPPProp.USER_MESSAGE_REFERENCE, USER_MESSAGE_REFERENCE);
            recipients[i].setStringArray(Prop.DELIVERY_CORRELATION_ID, CORRELATION_ID);
        }
    }
}
