package network365.agora.unittest.connector.smpp;

import junit.framework.Assert;

import network365.agora.api.Address;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.unittest.framework.message.AddressFactory;

/**
 * This factory class provides a set of valid and invalid Addresses that are
 * suitable to send by SMS to a PDC handset. It provides
 * methods that return a valid address when asked and methods that return the address
 * by index. The invalid address methods expect an index ranging from 0 thru 4. This
 * enables the data that is needed to generate an invalid address (to throw an error)
 * to be kept in synch with the index
 * of the address returned.<BR>
 */
public class PdcSmsAddressFactory implements AddressFactory {

    /**
     * Valid originators are handed out in turn. nextOriginator is the index of the next one.
     */
    private Address[] originators;
    private int nextOriginator;

    private Address[] recipients;
    private int nextRecipient;

    private Address[] invalidOriginators;
    private Address[] invalidRecipients;


    public PdcSmsAddressFactory() {
        // initialise valid originator addresses
        originators = new Address[4];
        // Valid originators use TON 0 and NPI 0. Valid recipients use TON 9 and NPI 0.
        originators[0] = makeAddress("1111", 0, 0);
        originators[1] = makeAddress("1112", 0, 0);
        originators[2] = makeAddress("1113", 0, 0);
        originators[3] = makeAddress("1114", 0, 0);


        // initialise valid recipient addresses
        recipients = new Address[8];
        recipients[0] = makeAddress("09098179670", 9, 0);
        recipients[1] = makeAddress("09098179671", 9, 0);
        recipients[2] = makeAddress("09098179672", 9, 0);
        recipients[3] = makeAddress("09098179673", 9, 0);
        recipients[4] = makeAddress("09098179674", 9, 0);
        recipients[5] = makeAddress("09098179675", 9, 0);
        recipients[6] = makeAddress("09098179676", 9, 0);
        recipients[7] = makeAddress("09098179677", 9, 0);

        // initialise invalid originator addresses
        invalidOriginators = new Address[5];

        // Invalid addresses are built through SMSAddress, unlike the valid ones, which are built
        // by makeAddress.
        SMSAddress addr = new SMSAddress("2111", 27, 1);    // invalid TON
        invalidOriginators[0] = addr.toAddress();

        addr = new SMSAddress("2112", 3, 59);                // invalid NPI
        invalidOriginators[1] = addr.toAddress();

        addr = new SMSAddress("2113", 27, 1);            // invalid TON
        invalidOriginators[2] = addr.toAddress();

        addr = new SMSAddress("", 3, 1);                // empty msn
        invalidOriginators[3] = addr.toAddress();

        // This string is 65 characters long. The alert_notification tests accept 64 and reject 65.
        addr = new SMSAddress("12345678911234567892123456789312345678941234567895123456789612345", 1, 1);
                // msn too long
        invalidOriginators[4] = addr.toAddress();

        // initialise invalid recipient addresses
        invalidRecipients = new Address[5];

        addr = new SMSAddress("09098179770", 1, 59);        // invalid NPI for this TON
        invalidRecipients[0] = addr.toAddress();

        addr = new SMSAddress("09098179771", 2, 59);        // invalid NPI for this TON
        invalidRecipients[1] = addr.toAddress();

        addr = new SMSAddress("09098179772", 27, 1);        // TON undefined
        invalidRecipients[2] = addr.toAddress();

        addr = new SMSAddress("", 1, 1);                    // empty msn
        invalidRecipients[3] = addr.toAddress();

        addr = new SMSAddress("12345678911234567892123456789312345678941234567895123456789612345", 1, 1);
                // msn too long
        invalidRecipients[4] = addr.toAddress();
    }

    /**
     * Return a new Address with the given parameters, but with ADDRESS_TYPE=SMS.
     */
    private Address makeAddress(String msn, int ton, int npi) {

        // Builds the Address directly rather than through SMSAddress, setting ADDRESS_TYPE to SMS.
        Address result = MessageFactory.createAddress();

        result.setString(Prop.ADDRESS_TYPE, "SMS");
        result.setString(Prop.ADDRESS, msn);
        result.setInt(SMSProp.SMS_TON, ton);
        result.setInt(SMSProp.SMS_NPI, npi);

        return result;
    }


    /**
     * Return the next valid originator Address
     */
    public Address getValidOriginatorAddress() {

        // The modulo wraps the cursor before use. After four calls it is 4, becomes 0, returns
        // originators[0] and leaves the cursor at 1.
        nextOriginator = nextOriginator % originators.length;
        return originators[nextOriginator++];
    }

    /**
     * Return the next valid recipient Address
     */
    public Address getValidRecipientAddress() {

        // Wraps after eight recipients in the same way as the originators.
        nextRecipient = nextRecipient % recipients.length;
        return recipients[nextRecipient++];
    }

    public Address getInvalidOriginatorAddress(int index) {

        // Assert.fail throws, so the null return is never reached. It is there only because the
        // compiler requires a return.
        if ((index < 0) || (index >= invalidOriginators.length)) {
            Assert.fail(new StringBuffer(64)
                    .append("Invalid originator index ")
                    .append(index)
                    .append(" is out of bounds. Maximum index is ")
                    .append(invalidOriginators.length - 1)
                    .toString());

            return null;
        }

        return invalidOriginators[index];
    }

    public Address getInvalidRecipientAddress(int index) {

        // Same bounds rule as for originators. Assert.fail throws before the null return.
        if ((index < 0) || (index >= invalidRecipients.length)) {
            Assert.fail(new StringBuffer(64)
                    .append("Invalid recipient index ")
                    .append(index)
                    .append(" is out of bounds. Maximum index is ")
                    .append(invalidRecipients.length - 1)
                    .toString());

            return null;
        }

        return invalidRecipients[index];
    }

    /**
     * Reset the IDs to the start values
     */
    public void reset() {

        // Restarts both rotations so the next calls return index 0 again.
        nextOriginator = 0;
        nextRecipient = 0;
    }

    /**
     * Return an array of valid originator Address objects.
     */
    public Address[] getValidOriginators() {

        // Returns the internal array itself, so changes made by a caller are seen by later calls.
        return originators;
    }

    /**
     * Return an array of valid recipient Address objects.
     */
    public Address[] getValidRecipients() {

        return recipients;
    }
}
