/*
 * Builds SmppV4PduDeliveryReceipt test messages from one baseline plus a changed message state or
 * a changed coding and payload. Each public builder creates a receipt for the given
 * ConnectionContext and runs getStandardDeliveryReceipt to fill in addresses, message reference,
 * submit and done dates, state, network error code, data coding and text from the public static
 * fields. It then overwrites the variant's field. The state builders cover the values 1 through 8.
 * The three text-encoding builders react differently to an encoding failure: one returns null, one
 * prints the stack trace, and one stays silent.
 */
package network365.agora.unittest.connector.smpp;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliveryReceipt;

public class DeliveryReceiptPduFactory {
    public static int SRC_TON=0;
    public static int SRC_NPI=1;
    public static String SRC_ADDR="353871234567";

    public static int DST_TON=2;
    public static int DST_NPI=0;
    public static String DST_ADDR="353877654321";

    /**
     * Stored as a string, so the leading zeros are passed to setMsgReference unchanged.
     */
    public static String MSG_REF="00001234";
    /**
     * This is the baseline state. getDeliveredMessageStatePdu writes the same value 2 again, so
     * its fields match those of getSimpleDeliveryReceiptPdu.
     */
    public static int DELIVERED_STATE = 2;
    public static int DEF_DATA_CODING=0;

    public static String BASIC_MESSAGE="New balance ...";
    public static byte[] BINARY_CONTENT={0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
    public static String UCS2_MESSAGE="katakana \u30a7 hangzhou \u3029";
    public static String JIS_MESSAGE="人儿入八";
    /**
     * The hex literal 0x00007901 equals 30977 decimal; the baseline writes it into every receipt,
     * and no builder changes it.
     */
    public static int NET_ERROR_CODE=0x00007901;

    /**
     * Null until the first getInstance call; from then on every call returns this same object.
     */
    private static DeliveryReceiptPduFactory pduFactory=null;

    public static DeliveryReceiptPduFactory getInstance()
    {
        if (pduFactory==null) pduFactory=new DeliveryReceiptPduFactory();
        return pduFactory;
    }



    public SmppV4PduDeliveryReceipt getSimpleDeliveryReceiptPdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getEnrouteMessageStatePdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        // Each state builder replaces only the state the baseline wrote. Dates, error code, coding
        // and text stay at their baseline values.
        deliveryReceipt.setMessageState(1);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getDeliveredMessageStatePdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setMessageState(2);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getExpiredMessageStatePdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setMessageState(3);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getDeletedMessageStatePdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setMessageState(4);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getUndeliverableMessageStatePdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setMessageState(5);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getAcceptedMessageStatePdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setMessageState(6);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getUnspecifiedMessageStatePdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setMessageState(7);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getRejectedMessageStatePdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setMessageState(8);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getBinaryContentDeliveryReceiptPdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        // Coding and payload are replaced together so the coding value matches these sixteen raw
        // bytes instead of the baseline text.
        deliveryReceipt.setDataCoding(2);
        deliveryReceipt.setShortMessage(BINARY_CONTENT);
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getUCS2DeliveryReceipt(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt=new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setDataCoding(8);
        try
        {
            byte[] ar=UCS2_MESSAGE.getBytes("UTF-16BE");
            deliveryReceipt.setShortMessage(ar);
        }
        catch (Exception e) {return null; }
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getJISDeliveryReceiptPdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt = new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setDataCoding(5);
        try {
            byte[] ar = JIS_MESSAGE.getBytes("JIS0208");
            deliveryReceipt.setShortMessage(ar);
        } catch (Exception e) {e.printStackTrace();}
        return deliveryReceipt;
    }

    public SmppV4PduDeliveryReceipt getSJISDeliveryReceiptPdu(ConnectionContext context)
    {
        SmppV4PduDeliveryReceipt deliveryReceipt = new SmppV4PduDeliveryReceipt(context);
        getStandardDeliveryReceipt(deliveryReceipt);
        deliveryReceipt.setDataCoding(4);
        try {
            byte[] ar = JIS_MESSAGE.getBytes("SHIFT_JIS");
            deliveryReceipt.setShortMessage(ar);
        } catch (Exception e) {}
        return deliveryReceipt;
    }

    /**
     * Mutates the receipt passed in and returns nothing. Every builder calls it first, so any
     * field a variant changes must be set after this call.
     */
    private void getStandardDeliveryReceipt(SmppV4PduDeliveryReceipt deliveryReceipt)
    {
        deliveryReceipt.setSourceAddrTon(SRC_TON);
        deliveryReceipt.setSourceAddrNpi(SRC_NPI);
        deliveryReceipt.setSourceAddr(SRC_ADDR);

        deliveryReceipt.setDestAddrTon(DST_TON);
        deliveryReceipt.setDestAddrNpi(DST_NPI);
        deliveryReceipt.setDestinationAddr(DST_ADDR);

        deliveryReceipt.setMsgReference(MSG_REF);
        deliveryReceipt.setSubmitDate(getDate());
        // Submit and done dates come from separate getDate calls, yet both hold the same instant
        // because getDate fixes every field down to the millisecond.
        deliveryReceipt.setDoneDate(getDate());
        deliveryReceipt.setMessageState(DELIVERED_STATE);
        deliveryReceipt.setNetworkErrorCode(NET_ERROR_CODE);
        deliveryReceipt.setDataCoding(DEF_DATA_CODING);
        // The no-argument getBytes uses the platform default charset; the ASCII text gives
        // identical bytes under any ASCII-compatible default.
        deliveryReceipt.setShortMessage(BASIC_MESSAGE.getBytes());
    }

    /**
     * Starts from the current time, then overwrites all fields from year to millisecond with the
     * zone set to GMT first. Each call therefore returns the same instant.
     */
    public static Date getDate()
    {
        Calendar testDate =Calendar.getInstance();
        testDate.setTimeZone(TimeZone.getTimeZone("GMT"));
        testDate.set(Calendar.YEAR,2003);
        testDate.set(Calendar.MONTH,Calendar.JUNE);
        testDate.set(Calendar.DAY_OF_MONTH,30);
        testDate.set(Calendar.HOUR_OF_DAY,13);
        testDate.set(Calendar.MINUTE,10);
        testDate.set(Calendar.SECOND,0);
        testDate.set(Calendar.MILLISECOND,0);

        return testDate.getTime();
    }
}
