package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.extensions.sms.SMSProp;

/**
 * A plain text message that also carries SMS-specific properties set
 * through the API's extension mechanism.
 */
public class SmsSpecificMessage
    extends TestMessage
    {
    private static final byte PROTOCOL_IDENTIFIER = (byte)1 ;
    
    private static final String SERVICE_CENTER_ADDRESS = "3538655509000" ;
    
    protected static final String BODY_TEXT =
            "SMS-sepecific test message body." ;
    
    /**
     * Builds the same one-originator, one-recipient route-1 text message as the other tests, then
     * adds three SMS extension properties: protocol identifier, service-center address and
     * reply-path flag.
     */
    public SmsSpecificMessage(AddressFactory addressFactory)
        {
        super(addressFactory) ;

        Address from[] = new Address[1] ;
        from[0] = getValidOriginatorAddress() ;
        
        Address to[] = new Address[1] ;
        to[0] = getValidRecipientAddress() ;
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        // set up the propertyset that will be sent
        message.setPropertySetArray(Prop.FROM, from) ;
        message.setPropertySetArray(Prop.TO, to) ;
        message.setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        message.setString(Prop.CONTENT_TYPE, "text/plain") ;
        message.setString(Prop.TEXT_CONTENT, BODY_TEXT) ;
        
        // add SMS protocol ID
        message.setByte (SMSProp.SMS_PROTOCOL_IDENTIFIER, PROTOCOL_IDENTIFIER) ;
        
        // add SMS service-center address
        SMSAddress serviceCenterAddress = new SMSAddress(SERVICE_CENTER_ADDRESS) ;
        // The SMSAddress is converted to an Address before it is stored as a property set.
        message.setPropertySet(
                SMSProp.SMS_SERVICE_CENTER_ADDRESS,
                serviceCenterAddress.toAddress()) ;
        
        message.setBoolean (
                SMSProp.SMS_SERVICE_CENTER_REPLY_PATH,
                true) ;
        }

    /**
     * Comparison is not implemented for this message; always causes a
     * test failure.
     *
     * @exception AssertionFailedError always
     */
    public void compareTo(Message targetMessage)
        {
        // getClass() gives the runtime class, so a subclass that does not override this method is
        // reported under its own name.
        Assert.fail(new StringBuffer(128)
                .append("compareTo() implementation required by ")
                .append(getClass().getName())
                .toString()) ;
        }
    }
