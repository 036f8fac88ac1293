package network365.agora.unittest.framework.message;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.extensions.sms.SMSAddress;

/**
 * Implementation of AddressFactory providing valid and invalid SMS addresses
 * for testing.
 *
 */
public class  SmsAddressFactory implements AddressFactory
    {
    /** Array of valid SMS originator addresses for use in testing. */
    private Address[] originators ;
    
    /** The Array index of the next valid originator address. */
    private int nextOriginator ;
    
    /** Array of valid SMS recipient addresses for use in testing. */
    private Address[] recipients ;
    
    /** The Array index of the next valid recipient address. */    
    private int nextRecipient ;
    
    /** Array of invalid SMS originator addresses for use in testing. */
    private Address[] invalidOriginators ;
    
    /** Array of invalid SMS recipient addresses for use in testing. */
    private Address[] invalidRecipients ;
    
    
    /**
     * Valid addresses are handed out in turn from fixed tables; invalid ones are chosen by index
     * for negative tests.
     */
    public SmsAddressFactory()
        {
            // 4 valid network-specific originator addresses
            originators = new Address[4] ;
            
            originators[0] = (new SMSAddress("50050", "network-specific", "isdn")).toAddress() ;    
            originators[1] = (new SMSAddress("50051", "network-specific", "isdn")).toAddress() ;  
            originators[2] = (new SMSAddress("50052", "network-specific", "isdn")).toAddress() ;  
            originators[3] = (new SMSAddress("50053", "network-specific", "isdn")).toAddress() ; 
            
            // There are eight distinct recipients, so a message asking for more than eight in a
            // row gets repeats.
            recipients = new Address[8] ;
            
            // eight recipients alternating between international and national numbers
            recipients[0] = (new SMSAddress("353862468000", "international", "isdn")).toAddress() ;    
            recipients[1] = (new SMSAddress("0862468001", "national", "isdn")).toAddress() ;    
            recipients[2] = (new SMSAddress("353862468002", "international", "isdn")).toAddress() ;    
            recipients[3] = (new SMSAddress("0862468003", "national", "isdn")).toAddress() ;    
            recipients[4] = (new SMSAddress("353862468004", "international", "isdn")).toAddress() ;    
            recipients[5] = (new SMSAddress("0862468005", "national", "isdn")).toAddress() ;    
            recipients[6] = (new SMSAddress("353862468006", "international", "isdn")).toAddress() ;    
            recipients[7] = (new SMSAddress("0862468007", "national", "isdn")).toAddress() ;    
            
            invalidOriginators = new Address[5] ;
            
            // array of five invalid originator addresses for negative test cases
            // 3 is a zero-length address; 4 is impossibly long
            invalidOriginators[0] = (new SMSAddress("50060", 27, 1)).toAddress() ;
            invalidOriginators[1] = (new SMSAddress("50061", 3, 59)).toAddress() ;
            invalidOriginators[2] = (new SMSAddress("50062", 27, 1)).toAddress() ;
            invalidOriginators[3] = (new SMSAddress("", 3, 1)).toAddress() ;
            // This address is 65 digits long.
            invalidOriginators[4] = (new SMSAddress("12345678911234567892123456789312345678941234567895123456789612345", 1, 1)).toAddress() ;
            
            invalidRecipients = new Address[5] ;
            
            // array of five invalid recipient addresses for negative test cases
            // 3 is a zero-length address; 4 is impossibly long
            invalidRecipients[0] = (new SMSAddress("353862468100", 1, 59)).toAddress() ;
            invalidRecipients[1] = (new SMSAddress("0862468101", 2, 59)).toAddress() ;
            invalidRecipients[2] = (new SMSAddress("353862468102", 27, 1)).toAddress() ;
            invalidRecipients[3] = (new SMSAddress("", 1, 1)).toAddress() ;
            invalidRecipients[4] = (new SMSAddress("12345678911234567892123456789312345678941234567895123456789612345", 1, 1)).toAddress() ;
        }
    
    /** Returns a valid originator address for use in testing. */
    public Address getValidOriginatorAddress()
        {
        // Wraps before indexing, so the fifth call returns originators[0] again and the counter
        // stays between 0 and 4. The stored Address itself is returned, not a copy, so any
        // property a caller sets on it stays there for later callers.
        nextOriginator %= originators.length ;
        
        return originators[nextOriginator++] ;
        }
        
    /** Returns a valid recipient address for use in testing. */
    public Address getValidRecipientAddress()
        {
        // The same wrap with eight entries: the ninth call returns recipients[0]. Properties set
        // on a returned address remain on the stored object through later cycles.
        nextRecipient %= recipients.length ;
        
        return recipients[nextRecipient++] ;
        }    

    /**
     * Returns one of the invalid originator addresses to be used in
     * negative test cases, where "index" identifies a specific invalid
     * address.
     *
     * @exception AssertionFailedError invalid index supplied
     */
    public Address getInvalidOriginatorAddress(int index)
        {
        // Assert.fail throws, so the return below is never reached with a bad index. For index 5
        // the message reports a maximum index of 4.
        if ((index < 0) || (index >= invalidOriginators.length))
            {
            Assert.fail(new StringBuffer(64)
                    .append("Invalid originator index ")
                    .append(index)
                    .append(" is out of bounds. Maximum index is ")
                    .append(invalidOriginators.length - 1)
                    .toString()) ;
            }
            
        return invalidOriginators[index] ;
        }
        
    /**
     * Returns one of the invalid recipient addresses to be used in
     * negative test cases, where "index" identifies a specific invalid
     * address.
     *
     * @exception AssertionFailedError invalid index supplied
     */
    public Address getInvalidRecipientAddress(int index)
        {
        if ((index < 0) || (index >= invalidRecipients.length))
            {
            Assert.fail(new StringBuffer(64)
                    .append("Invalid recipient index ")
                    .append(index)
                    .append(" is out of bounds. Maximum index is ")
                    .append(invalidRecipients.length - 1)
                    .toString()) ;
            }
            
        return invalidRecipients[index] ;
        }    
            
    /**
     * Resets to zero the index used to return valid originator and
     * recipient addresses.
     */
    public void reset()
        {
        // Without a reset the counters carry on from earlier calls, so the address order depends
        // on what was requested before.
        nextOriginator = 0 ;
        nextRecipient = 0 ;
        }
            
    /** Returns an array of valid SMS originator addresses for use in testing. */
    public Address[] getValidOriginators()
        {
        // The factory's own array is returned, so writing into it changes what later
        // getValidOriginatorAddress calls return.
        return originators ;
        }    
    
    /** Returns an array of valid SMS recipient addresses for use in testing. */
    public Address[] getValidRecipients()
        {
        // The factory's own array, as with the originators.
        return recipients ;
        }
    }
