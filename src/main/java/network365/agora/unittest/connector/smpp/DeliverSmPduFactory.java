/*
 * Builds SmppV4PduDeliverSm test messages that share one baseline and then differ in a single
 * field or a coding-plus-payload pair. Each public builder creates a new PDU for the given
 * ConnectionContext and calls getStandardDeliverSm to fill in addresses, message class, priority,
 * timestamp, data coding and text from the public static fields. It then overwrites what makes
 * that variant distinct. The baseline reads the static fields at call time, so a test that
 * reassigns one changes every PDU built afterwards. The builders are instance methods, reached
 * through the shared object that getInstance creates on first call.
 */
package network365.agora.unittest.connector.smpp;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliverSm;

public class DeliverSmPduFactory {
    /**
     * These fields are public and non-final, so tests can read them to check decoded PDUs or
     * reassign them. The baseline picks up their current values each time a PDU is built.
     */
    public static int SRC_TON=0;
    public static int SRC_NPI=1;
    public static String SRC_ADDR="353871234567";

    public static int DST_TON=2;
    public static int DST_NPI=0;
    public static String DST_ADDR="353877654321";

    public static int NON_REPLACE = 0;
    public static int LOW_PRIORITY = 0;
    public static int DEF_DATA_CODING=0;

    public static String BASIC_MESSAGE="Top-up please";
    public static byte[] BINARY_CONTENT={0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15};
    public static String UCS2_MESSAGE="katakana \u30a7 hangzhou \u3029";
    public static String JIS_MESSAGE="人儿入八";

    /**
     * Null until the first getInstance call; from then on every call returns this same object.
     */
    private static DeliverSmPduFactory pduFactory=null;

    public static DeliverSmPduFactory getInstance()
    {
        if (pduFactory==null) pduFactory=new DeliverSmPduFactory();
        return pduFactory;
    }



    public SmppV4PduDeliverSm getSimpleDeliverSmPdu(ConnectionContext context)
    {
        SmppV4PduDeliverSm deliverSm=new SmppV4PduDeliverSm(context);
        getStandardDeliverSm(deliverSm);
        return deliverSm;
    }

    public SmppV4PduDeliverSm getReplaceMessageDeliverSmPdu(ConnectionContext context)
    {
        SmppV4PduDeliverSm deliverSm=new SmppV4PduDeliverSm(context);
        getStandardDeliverSm(deliverSm);
        // This is set after the baseline, which writes NON_REPLACE into the same field; reversing
        // the order would lose this value. The priority and coding variants below follow the same
        // order for the same reason.
        deliverSm.setMessageClass(32768);
        return deliverSm;
    }

    public SmppV4PduDeliverSm getMediumPriorityDeliverSmPdu(ConnectionContext context)
    {
        SmppV4PduDeliverSm deliverSm=new SmppV4PduDeliverSm(context);
        getStandardDeliverSm(deliverSm);
        deliverSm.setPriorityLevel(1);
        return deliverSm;
    }

    public SmppV4PduDeliverSm getHighPriorityDeliverSmPdu(ConnectionContext context)
    {
        SmppV4PduDeliverSm deliverSm=new SmppV4PduDeliverSm(context);
        getStandardDeliverSm(deliverSm);
        deliverSm.setPriorityLevel(2);
        return deliverSm;
    }

    public SmppV4PduDeliverSm getHighestPriorityDeliverSmPdu(ConnectionContext context)
    {
        SmppV4PduDeliverSm deliverSm= new SmppV4PduDeliverSm(context);
        getStandardDeliverSm(deliverSm);
        deliverSm.setPriorityLevel(3);
        return deliverSm;
    }


    public SmppV4PduDeliverSm getBinaryContentDeliverSmPdu(ConnectionContext context)
    {
        SmppV4PduDeliverSm deliverSm=new SmppV4PduDeliverSm(context);
        getStandardDeliverSm(deliverSm);
        // Data coding and payload are both replaced, so the coding value describes these raw bytes
        // rather than the baseline text.
        deliverSm.setDataCoding(2);
        deliverSm.setShortMessage(BINARY_CONTENT);
        return deliverSm;
    }

    public SmppV4PduDeliverSm getUCS2DeliverSmPdu(ConnectionContext context)
    {
        SmppV4PduDeliverSm deliverSm=new SmppV4PduDeliverSm(context);
        getStandardDeliverSm(deliverSm);
        deliverSm.setDataCoding(8);
        try
        {
            // Java requires every platform to support UTF-16BE, and all characters here are single
            // UTF-16 units. So the 21-character message encodes to 42 bytes, two per character.
            byte[] ar=UCS2_MESSAGE.getBytes("UTF-16BE");
            deliverSm.setShortMessage(ar);
        }
        catch (Exception e) {}
        return deliverSm;
    }

    public SmppV4PduDeliverSm getJISDeliverSmPdu(ConnectionContext context)
    {
        SmppV4PduDeliverSm deliverSm =new SmppV4PduDeliverSm(context);
        getStandardDeliverSm(deliverSm);
        deliverSm.setDataCoding(5);
        try
        {
            // JIS0208 is not among the charsets Java guarantees; where the JVM lacks it, getBytes
            // throws and the catch leaves the baseline text under data coding 5.
            byte[] ar=JIS_MESSAGE.getBytes("JIS0208");
            deliverSm.setShortMessage(ar);
        }
        catch (Exception e) {}
        return deliverSm;
    }

    public SmppV4PduDeliverSm getSJISDeliverSmPdu(ConnectionContext context)
    {
        SmppV4PduDeliverSm deliverSm= new SmppV4PduDeliverSm(context);
        getStandardDeliverSm(deliverSm);
        deliverSm.setDataCoding(0x04);
        try
        {
            byte[] ar=JIS_MESSAGE.getBytes("SHIFT_JIS");
            deliverSm.setShortMessage(ar);
        }
        catch (Exception e) {}
        return deliverSm;
    }


    /**
     * Despite the get prefix, this returns nothing and mutates the PDU passed in. Every builder
     * calls it before applying its own changes.
     */
    private void getStandardDeliverSm(SmppV4PduDeliverSm deliverSm)
    {
        deliverSm.setSourceAddrTon(SRC_TON);
        deliverSm.setSourceAddrNpi(SRC_NPI);
        deliverSm.setSourceAddr(SRC_ADDR);

        deliverSm.setDestAddrTon(DST_TON);
        deliverSm.setDestAddrNpi(DST_NPI);
        deliverSm.setDestinationAddr(DST_ADDR);

        deliverSm.setMessageClass(NON_REPLACE);
        deliverSm.setPriorityLevel(LOW_PRIORITY);
        deliverSm.setSubmitTimeStamp(getDate());
        deliverSm.setDataCoding(DEF_DATA_CODING);
        // The no-argument getBytes uses the platform default charset; the text is plain ASCII, so
        // any ASCII-compatible default gives the same bytes.
        deliverSm.setShortMessage(BASIC_MESSAGE.getBytes());
    }

    /**
     * Starts from the current time but overwrites every field from year down to millisecond, so
     * every call returns the same instant. The zone is set before the fields so they are read as
     * GMT. Clearing milliseconds lets the resulting Dates compare equal.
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
