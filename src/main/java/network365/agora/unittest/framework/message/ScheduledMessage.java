package network365.agora.unittest.framework.message;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;

/**
 * A message with a scheduled delivery date/time and an expiry date/time. 
 *
 */
public class ScheduledMessage
    extends TestMessage
    {
    protected static final String BODY_TEXT =
            "Scheduled test message body." ;
            
    /* Delivery and expiry date/time; the time zone is set to GMT in the constructor. */
    protected static final GregorianCalendar TEST_DELIVERY_DATE = 
            new GregorianCalendar(2000, 2, 14, 9, 0) ;
    /**
     * Both calendars are static, so all ScheduledMessage instances share them, and every
     * constructor call sets their time zone again.
     */
    protected static final GregorianCalendar TEST_EXPIRY_DATE =
            new GregorianCalendar(2000, 2, 14, 20, 0) ;
    
    public ScheduledMessage(AddressFactory addressFactory)
        {
        super(addressFactory) ;
        
        Address[] from = new Address[1] ;
        from[0] = getValidOriginatorAddress() ;
        
        Address[] to = new Address[1] ;
        to[0] = getValidRecipientAddress() ;
        to[0].setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        
        message.setPropertySetArray(Prop.FROM, from) ;
        message.setPropertySetArray(Prop.TO, to) ;
        message.setInt(Prop.ROUTING_IDENTIFIER, 1) ;
        message.setString(Prop.CONTENT_TYPE, "text/plain") ;
        message.setString(Prop.TEXT_CONTENT, BODY_TEXT) ;
        
        // add scheduled delivery/expiry dates
        TEST_DELIVERY_DATE.setTimeZone(TimeZone.getTimeZone("GMT")) ;
        TEST_EXPIRY_DATE.setTimeZone(TimeZone.getTimeZone("GMT")) ;
        // getTime() is first called after the time zone is set, so the fields are read as GMT:
        // delivery at 14 March 2000 09:00 GMT (Calendar months start at 0, so 2 is March), and
        // expiry at 20:00 GMT the same day, eleven hours later.
        message.setDate(Prop.DELIVERY_DATE, TEST_DELIVERY_DATE.getTime()) ;
        message.setDate(Prop.EXPIRY_DATE, TEST_EXPIRY_DATE.getTime()) ;
        }
    
    /** Returns the test message's delivery date. */
    public Date getTestDeliveryDate()
        {
        // Each call builds a new Date from the shared calendar, so a caller changing it does not
        // alter the calendar.
        return TEST_DELIVERY_DATE.getTime() ;
        }
        
    /** Returns the test message's expiry date. */
    public Date getTestExpiryDate()
        {
        return TEST_EXPIRY_DATE.getTime() ;
        }        
        
    /**
     * Verifies the contents of a message received by a different client application
     * with that of the test message, including the delivery and expiry dates.
     *
     * @exception AssertionFailedError if messages do not match
     */
    public void compareTo(Message targetMessage)
        {
        super.compareTo(targetMessage) ;
        
        // compare delivery/expiry dates
        try
            {
            // Dates are compared with Date.equals, so they must match to the millisecond.
            Assert.assertEquals(
                    "Delivery dates do not match.",
                    TEST_DELIVERY_DATE.getTime(),
                    targetMessage.getDate(Prop.DELIVERY_DATE)) ;
            Assert.assertEquals(
                    "Expiry dates do not match.",
                    TEST_EXPIRY_DATE.getTime(),
                    targetMessage.getDate(Prop.EXPIRY_DATE)) ;
            }
        catch (PropertyNotFoundException exception)
            {
            Assert.fail ("Delivery/expiry date not found in target message.") ;
            }
        }
    }
