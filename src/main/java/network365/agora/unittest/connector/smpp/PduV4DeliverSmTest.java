package network365.agora.unittest.connector.smpp;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliverSm;

import org.apache.log4j.Category;

/**
 * Unit tests for the SmppV4PduDeliverSm object.
 */
public class PduV4DeliverSmTest extends SmppV4TestBase {

    /** Class log */
    private static final Category log = Category
            .getInstance(PduV4DeliverSmTest.class);

    /**
     * Recreated in setUp before every test method, so values left behind by checkEncodeParameters
     * (an oversize short message, reset fields) never reach testDecode or
     * testEncodeMandatoryParameters.
     */
    protected SmppV4PduDeliverSm deliverSm;

   /**
    * This single fixture is both the decode input in testDecode and the expected output in
    * encodeMandatoryParameters. It must therefore agree byte for byte with the constants below and
    * with the sequence number 1 set at encode time. Changing a constant without changing these
    * bytes breaks both tests.
    */
   private static final byte[] DELIVER_SM = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x05, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point
            0x37, 0x39, 0x37, 0x35, //
            0x36, 0x37, 0x34, 0x35, //
            0x35, 0x00, 0x00, 0x01, // dest ton, npi
            0x33, 0x35, 0x33, 0x38, // dest end point
            0x37, 0x31, 0x32, 0x33, //
            0x34, 0x35, 0x36, 0x37, //
            0x00, 0x30, 0x30, // msg reference
            0x30, 0x30, 0x31, 0x32, //
            0x33, 0x34, 0x00,
            0x00, 0x01,   // msg class
            0x01, // telematic inter
            0x01, // priority
            0x30, 0x33, 0x30, 0x36, // sub time
            0x33, 0x30, 0x31, 0x33, //
            0x31, 0x30, 0x30, 0x30, //
            0x30, 0x30, 0x30, 0x2b, // sub time
            0x00, 0x01, // data coding sch
            0x00, 0x16, // data length
            0x54, 0x68, 0x69, 0x73, // message
                    0x20, 0x69, 0x73, 0x20, //
                    0x61, 0x20, 0x74, 0x65,
                    0x73, 0x74, 0x20,
                    0x6d, 0x65, 0x73, 0x73, //
                    0x61, 0x67, 0x65, // message
            };

    /** Invalid Source Ton is specified */
    private static final byte[] BAD_SRC_TON = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x10,   // source ton : invalid
    };

    /** Invalid Source NPI is specified */
    private static final byte[] BAD_SRC_NPI = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x02,   // source ton, npi : invalid npi
    };

    /** No Source address */
    private static final byte[] NO_SRC_ADDR = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01,   // source ton, npi : no source address follows
    };

    /** Invalid Dest Ton is specified */
    private static final byte[] BAD_DST_TON = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command status
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point
            0x37, 0x39, 0x37, 0x35, //
            0x36, 0x37, 0x34, 0x35, //
            0x35, 0x00, 0x12 // dest end point : invalid ton
    };

    /** Invalid Dest NPI is specified */
    private static final byte[] BAD_DST_NPI = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command status
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point
            0x37, 0x39, 0x37, 0x35, //
            0x36, 0x37, 0x34, 0x35, //
            0x35, 0x00, 0x01, 0x02  // dest end point : invalid npi
    };

    /** No Dest address */
    private static final byte[] NO_DST_ADDR = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // cmd length
            0x00, 0x01, 0x00, 0x09, // deliver sm
            0x00, 0x00, 0x00, 0x00, // cmd status
            0x00, 0x00, 0x00, 0x01, // seq number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38,
            0x37, 0x39, 0x37, 0x35,
            0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x01, 0x01, // dest end point : invalid
    };

    /** Invalid message reference */
    private static final byte[] BAD_MSG_REF = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point  			 
            0x37, 0x39, 0x37, 0x35, // source end point
            0x36, 0x37, 0x34, 0x35, // source end point
            0x35, 0x00, 0x01, 0x01, // source end point, dest ton, npi
            0x33, 0x35, 0x33, 0x38, // dest end point          
            0x37, 0x31, 0x32, 0x33, // dest end point
            0x34, 0x35, 0x36, 0x37, // dest end point
            0x00, 0x30, 0x30, 0x30, // msg ref
            0x30, 0x30, 0x31, 0x32, // msg ref
            0x33, 0x34, 0x36, 0x00 // msg ref
    };

    /** Invalid message class type */
    private static final byte[] BAD_MSG_CLASS = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point  			 
            0x37, 0x39, 0x37, 0x35, // source end point
            0x36, 0x37, 0x34, 0x35, // source end point
            0x35, 0x00, 0x01, 0x01, // source end point, dest ton, npi
            0x33, 0x35, 0x33, 0x38, // dest end point          
            0x37, 0x31, 0x32, 0x33, // dest end point
            0x34, 0x35, 0x36, 0x37, // dest end point
            0x00, 0x30, 0x30, 0x30, // msg ref
            0x30, 0x30, 0x31, 0x32, // msg ref
            0x33, 0x34, 0x00, 0x10,  // msg class : invalid class type
            0x01
    };

    /** Invalid telematic internetworking type */
    private static final byte[] BAD_INTER = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point  			 
            0x37, 0x39, 0x37, 0x35, // source end point
            0x36, 0x37, 0x34, 0x35, // source end point
            0x35, 0x00, 0x01, 0x01, // source end point, dest ton, npi
            0x33, 0x35, 0x33, 0x38, // dest end point          
            0x37, 0x31, 0x32, 0x33, // dest end point
            0x34, 0x35, 0x36, 0x37, // dest end point
            0x00, 0x30, 0x30, 0x30, // msg ref
            0x30, 0x30, 0x31, 0x32, // msg ref
            0x33, 0x34, 0x00,  // msg ref
            0x00, 0x00, 0x2b // msg class, telmatic inter : invalid type
    };

    /** Invalid priority level */
    private static final byte[] BAD_PRIORITY = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point  			 
            0x37, 0x39, 0x37, 0x35, // source end point
            0x36, 0x37, 0x34, 0x35, // source end point
            0x35, 0x00, 0x01, 0x01, // source end point, dest ton, npi
            0x33, 0x35, 0x33, 0x38, // dest end point          
            0x37, 0x31, 0x32, 0x33, // dest end point
            0x34, 0x35, 0x36, 0x37, // dest end point
            0x00, 0x30, 0x30, 0x30, // msg ref
            0x30, 0x30, 0x31, 0x32, // msg ref
            0x33, 0x34, 0x00,  // msg ref
            0x00, 0x00, 0x12, // msg class, tel inter
            0x04
    };

    /** Invalid submit date */
    private static final byte[] BAD_SUBMIT_DATE = new byte[] {
            0x00, 0x00, 0x00, 0x6a, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point  			 
            0x37, 0x39, 0x37, 0x35, // source end point
            0x36, 0x37, 0x34, 0x35, // source end point
            0x35, 0x00, 0x01, 0x01, // source end point, dest ton, npi
            0x33, 0x35, 0x33, 0x38, // dest end point          
            0x37, 0x31, 0x32, 0x33, // dest end point
            0x34, 0x35, 0x36, 0x37, // dest end point
            0x00, 0x30, 0x30, 0x30, // msg ref
            0x30, 0x30, 0x31, 0x32, // msg ref
            0x33, 0x34, 0x00, 0x00, // msg class
            0x00, 0x00, 0x01, //telemtaic inter
            0x01, 0x30, 0x33, 0x00,  // submit date
    };

    /** Invalid data coding type */
    private static final byte[] BAD_DCS = new byte[] {
            0x00, 0x00, 0x00, (byte)0x87, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point  			 
            0x37, 0x39, 0x37, 0x35, // source end point
            0x36, 0x37, 0x34, 0x35, // source end point
            0x35, 0x00, 0x01, 0x01, // source end point, dest ton, npi
            0x33, 0x35, 0x33, 0x38, // dest end point          
            0x37, 0x31, 0x32, 0x33, // dest end point
            0x34, 0x35, 0x36, 0x37, // dest end point
            0x00, 0x30, 0x30, 0x30, // msg ref
            0x30, 0x30, 0x31, 0x32, // msg ref
            0x33, 0x34, 0x00, 0x00, // msg class
            0x00, 0x00, 0x01, //telemtaic inter, priority
            0x30, 0x33, 0x30, 0x36, // submit date
            0x33, 0x30, 0x31, 0x33, //
            0x31, 0x30, 0x30, 0x30, //
            0x30, 0x30, 0x30, 0x2b, // 
            0x00, 0x06, // bad dcs type
    };

    /** Message len is larger that the message lenght */
    private static final byte[] BAD_MESSAGE = new byte[] {
            0x00, 0x00, 0x00, (byte)0x87, // length
            0x00, 0x01, 0x00, 0x09, // deliver sm command id
            0x00, 0x00, 0x00, 0x00, // command statis
            0x00, 0x00, 0x00, 0x01, // sequence number
            0x00, 0x00, 0x00, 0x00,
            0x00, 0x01, // source ton, npi
            0x33, 0x35, 0x33, 0x38, // source end point  			 
            0x37, 0x39, 0x37, 0x35, // source end point
            0x36, 0x37, 0x34, 0x35, // source end point
            0x35, 0x00, 0x01, 0x01, // source end point, dest ton, npi
            0x33, 0x35, 0x33, 0x38, // dest end point          
            0x37, 0x31, 0x32, 0x33, // dest end point
            0x34, 0x35, 0x36, 0x37, // dest end point
            0x00, 0x30, 0x30, 0x30, // msg ref
            0x30, 0x30, 0x31, 0x32, // msg ref
            0x33, 0x34, 0x00, 0x00, // msg class
            0x00, 0x00, 0x01, //telemtaic inter, priority
            0x30, 0x33, 0x30, 0x36, // submit date
            0x33, 0x30, 0x31, 0x33, //
            0x31, 0x30, 0x30, 0x30, //
            0x30, 0x30, 0x30, 0x2b, // 
            0x00, 0x01,  // dcs type
            0x00, 0x12, // message len
            0x01,0x00,0x00,0x00,0x01,0x01, 0x00 // message
    };
    /**
     * Expected field values. decodeMandatoryParameters checks DELIVER_SM against them, and
     * encodeMandatoryParameters feeds them to the setters, so they must stay consistent with that
     * fixture.
     */
    private static final int SRC_ADDR_TON = 0;
    private static final int SRC_ADDR_NPI = 1;  // ISDN

    private static final String SRC_ADDR = "3538797567455";

    private static final int DST_ADDR_TON = 0;
    private static final int DST_ADDR_NPI = 1;  // ISDN

    private static final String DST_ADDR = "353871234567";

    private static final String MSG_REF = "00001234";

    private static final int MSG_CLASS = 1;

    private static final int TEL_INT = 1;

    private static final int PRIORITY = 1;

    /**
     * Static and mutable, so every test instance shares it. setUp sets every field from year down
     * to millisecond on each run, which keeps the value the same whatever ran before.
     */
    private static final Calendar SUBMIT_DATE = Calendar.getInstance();

    private static final int DCS = 1;

    /**
     * Length of "This is a test message": 4 + 1 + 2 + 1 + 1 + 1 + 4 + 1 + 7 = 22. This matches the
     * 0x16 in DELIVER_SM's data length field.
     */
    private static final int SM_LENGTH = 22;

    private static final byte[] MESSAGE = new String("This is a test message")
            .getBytes();

    /**
     * Built before the constructor body runs and shared with every PDU that setUp creates for this
     * instance.
     */
    protected ConnectionContext connectionContext =
            new ConnectionContext(null);

    /** Construct the test object */
    public PduV4DeliverSmTest(String method) {
        super(method);

        // Set once per test instance, before setUp passes this context to the PDU, so each
        // deliverSm is created against protocol version 1.
        connectionContext.protocolVersion = 1;
    }

    public void setUp() {
        deliverSm = new SmppV4PduDeliverSm(connectionContext);

        // The time zone is set before the fields, so the fields are read as GMT. Otherwise the
        // expected instant would shift with the machine's default zone and no longer match what
        // decode produces from DELIVER_SM.
        SUBMIT_DATE.setTimeZone(TimeZone.getTimeZone("GMT"));
        SUBMIT_DATE.set(Calendar.YEAR, 2003);
        // Calendar months are zero based, so 5 is June.
        SUBMIT_DATE.set(Calendar.MONTH, 5);  // its zero based
        SUBMIT_DATE.set(Calendar.DATE, 30);
        SUBMIT_DATE.set(Calendar.HOUR_OF_DAY, 13);
        SUBMIT_DATE.set(Calendar.MINUTE, 10);
        SUBMIT_DATE.set(Calendar.SECOND, 0);
        // getInstance() starts from the current time. Without zeroing milliseconds, the expected
        // value would carry whatever millisecond the test started in, and the exact comparison in
        // decodeMandatoryParameters would vary from run to run.
        SUBMIT_DATE.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Tests the encoding of the mandatory parameters of the PDU request
     */
    public void testEncodeMandatoryParameters() {
        log.info(this.getClass().getName()
                + ".testEncodeMandatoryParameters()");
        encodeMandatoryParameters(deliverSm);
    }

    /**
     * Tests encoding of invalid PDU parameters
     * 
     */
    public void testEncodeInvalidParameters() {
        log.info(this.getClass().getName() + ".testEncodeInvalidParameters()");
        checkEncodeParameters(deliverSm);

    }

    /**
     * Tests the decoding of a correctly formed PDU
     */
    public void testDecode() {
        log.info(this.getClass().getName() + ".testDecode()");
        try {
            // A protocol error on the well-formed fixture is turned into a test failure that
            // carries the exception text.
            decodeMandatoryParameters(deliverSm, DELIVER_SM);
        } catch (SmppProtocolException pe) {
            fail("unexpected protocol error" + pe);
        }
    }

    /**
     * Each bad fixture ends right after its faulty field, with only the bytes needed to reach it.
     * Decode is expected to reject that field with the listed command status before it reads
     * further. Reaching fail() means the bad value was accepted.
     */
    public void testDecodeBadPDUs() {
        log.info(this.getClass().getName() + ".testDecodeBadPDUs()");
        SmppByteBuffer data = new SmppByteBuffer();

        // invalid src ton
        data = new SmppByteBuffer(BAD_SRC_TON);

        try {
            deliverSm.decode(data);
            fail("should have caught source ton error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid src ton error code",
                    72, pe.getCommandStatus());
        }

        // invalid src add npi
        data = new SmppByteBuffer(BAD_SRC_NPI);

        try {
            deliverSm.decode(data);
            fail("should have caught source npi error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid src npi error code",
                    73, pe.getCommandStatus());
        }

        // no source address
        data = new SmppByteBuffer(NO_SRC_ADDR);

        // Source TON and NPI are valid here, but the buffer ends before any address bytes. The
        // expected status is 70, the same one the encoder gives for an oversize source address.
        try {
            deliverSm.decode(data);
            fail("should have caught source addr error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid src addr len error code",
                    70, pe.getCommandStatus());
        }

        // invalid dest ton
        data = new SmppByteBuffer(BAD_DST_TON);

        try {
            deliverSm.decode(data);
            fail("should have caught dest ton error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid dst ton error code",
                    80, pe.getCommandStatus());
        }

        // invalid dest npi
        data = new SmppByteBuffer(BAD_DST_NPI);

        try {
            deliverSm.decode(data);
            fail("should have caught dest npi error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid src dest error code",
                    81, pe.getCommandStatus());
        }

        // no dest address
        data = new SmppByteBuffer(NO_DST_ADDR);

        // Unlike the encode side, which expects 71 for an oversize destination address, decode is
        // expected to report 70 here.
        try {
            deliverSm.decode(data);
            fail("should have caught dest addr error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid dest addr len error code",
                    70, pe.getCommandStatus());
        }

        // bad message reference
        data = new SmppByteBuffer(BAD_MSG_REF);

        try {
            deliverSm.decode(data);
            fail("should have caught error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid msg ref error code",
                    0x000000A4, pe.getCommandStatus());
        }

        // bad message class
        data = new SmppByteBuffer(BAD_MSG_CLASS);

        try {
            deliverSm.decode(data);
            fail("should have caught message encode error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid message class error code",
                    0x000000A9, pe.getCommandStatus());
        }

        // bad telematic internetworking type
        data = new SmppByteBuffer(BAD_INTER);

        try {
            deliverSm.decode(data);
            fail("should have caught error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid telematic inter error code",
                    0x000000AA, pe.getCommandStatus());
        }

        // bad priority level
        data = new SmppByteBuffer(BAD_PRIORITY);

        try {
            deliverSm.decode(data);
            fail("should have caught priority error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid priority code",
                    0x000000A5, pe.getCommandStatus());
        }

        // bad submit date
        data = new SmppByteBuffer(BAD_SUBMIT_DATE);

        try {
            deliverSm.decode(data);
            fail("should have caught submit date error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid submit date error code",
                    9, pe.getCommandStatus());
        }

        // bad data core scheme type
        data = new SmppByteBuffer(BAD_DCS);

        try {
            deliverSm.decode(data);
            fail("should have caught dcs error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid dcs error code",
                    0x000000A8, pe.getCommandStatus());
        }

        // The message length field declares 0x12 (18) bytes, but only 7 follow, so decode must
        // detect the shortfall rather than read past the end.
        data = new SmppByteBuffer(BAD_MESSAGE);

        try {
            deliverSm.decode(data);
            fail("should have caught msg length error");
        } catch (SmppProtocolException pe) {
            assertEquals("Invalid msg length error code",
                    1, pe.getCommandStatus());
        }
    }

    /**
     * Tests invalid data in mondatory encode parameters.
     */
    private void checkEncodeParameters(SmppV4PduDeliverSm smppV4PduDelSm) {
        // One buffer serves every failing encode below. Each case is expected to throw, so nothing
        // about the buffer's contents is asserted.
        SmppByteBuffer data = new SmppByteBuffer();

        try {

            // source addr ton 
            smppV4PduDelSm.setSourceAddrTon(10);

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught src addr ton error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code",
                        72, pe.getCommandStatus());
            }
            // Restoring a valid value before the next case keeps each encode failing on exactly
            // one field, so the asserted status belongs to the field under test. The same pattern
            // follows every case below.
            smppV4PduDelSm.setSourceAddrTon(0);

            // source addr npi
            smppV4PduDelSm.setSourceAddrNpi(2);

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught src addr Npi error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code",
                        73, pe.getCommandStatus());
            }
            smppV4PduDelSm.setSourceAddrNpi(1);

            // source addr - make it bigger than 65 characters
            StringBuffer badSrcAddr = new StringBuffer(66);
            // 66 digits, one more than the 65 the comment above treats as the limit.
            for (int i = 0; i < 66; i++) {
                badSrcAddr.append("3");
            }
            smppV4PduDelSm.setSourceAddr(badSrcAddr.toString());

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught src addr error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code",
                        70, pe.getCommandStatus());
            }
            smppV4PduDelSm.setSourceAddr(SRC_ADDR);

            // destaddr ton  
            smppV4PduDelSm.setDestAddrTon(10);

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught dst addr ton error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code",
                        80, pe.getCommandStatus());
            }
            smppV4PduDelSm.setDestAddrTon(0);

            // destination addr npi
            smppV4PduDelSm.setDestAddrNpi(2);

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught dst addr Npi error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code",
                        81, pe.getCommandStatus());
            }
            smppV4PduDelSm.setDestAddrNpi(1);

            // dest addr - make it 66 characters long
            StringBuffer badDstAddr = new StringBuffer(67);
            // 66 digits again, but the expected status for the destination address is 71, not the
            // 70 used for the source address.
            for (int i = 0; i < 66; i++) {
                badDstAddr.append("5");
            }
            smppV4PduDelSm.setDestinationAddr(badDstAddr.toString());

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught dst addr error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code",
                        71, pe.getCommandStatus());
            }
            smppV4PduDelSm.setDestinationAddr(DST_ADDR);

            // message reference              
            smppV4PduDelSm.setMessageReference("12345678910");

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught message reference error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code", 0x000000A4,
                        pe.getCommandStatus());
            }
            smppV4PduDelSm.setMessageReference(MSG_REF);

            // message class
            smppV4PduDelSm.setMessageClass(0x9000);

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught message encode error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code", 0x000000A9,
                        pe.getCommandStatus());
            }
            // The reset uses 0x8001 rather than MSG_CLASS. The telematic case that follows relies
            // on the encoder accepting it, since that case expects the telematic status, not the
            // message class one.
            smppV4PduDelSm.setMessageClass(0x8001);

            // telematic internetworking scheme
            smppV4PduDelSm.setTelematicInternetworking(0x0E);

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught teletmatic internetworking error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code", 0x000000AA,
                        pe.getCommandStatus());
            }
            // 0x0E is rejected and 0x0D accepted. Later cases depend on 0x0D passing.
            smppV4PduDelSm.setTelematicInternetworking(0x0D);

            // priority level
            smppV4PduDelSm.setPriorityLevel(0x04);

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught priority error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code", 0x000000A5,
                        pe.getCommandStatus());
            }
            // Priority 0x04 is rejected and 0x03 accepted. A valid submit time is then set without
            // a failing case of its own, so the next encode can fail only on the data coding.
            smppV4PduDelSm.setPriorityLevel(0x03);

            // submit date
            smppV4PduDelSm.setSubmitTimeStamp(SUBMIT_DATE.getTime());

            // data coding scheme
            smppV4PduDelSm.setDataCoding(0x06);

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught data coding error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code", 0x000000A8,
                        pe.getCommandStatus());
            }
            // 0x06 is rejected and 0x05 accepted, leaving the short message as the only invalid
            // field in the last case.
            smppV4PduDelSm.setDataCoding(0x05);

            // message length
            byte[] x = new byte[4097];

            // 4097 bytes of the character '2'. The expected status for an oversize short message
            // is 1. This is the last case, so the field is not reset; setUp builds a new PDU for
            // the next test.
            for (int i = 0; i < 4097; i++) {
                x[i] = 0x32; // character 2
            }

            smppV4PduDelSm.setShortMessage(x);

            try {
                smppV4PduDelSm.encode(data);
                fail("should have caught message length error");
            } catch (SmppProtocolException pe) {
                assertEquals("Invalid protocol error code",
                        1, pe.getCommandStatus());
            }
        } catch (Exception e) {
            e.printStackTrace();
            fail("Unexpected exception during tests" + e.getMessage());
        }
    }

    private void decodeMandatoryParameters(SmppV4PduDeliverSm delSm,
            byte[] preCannedPDU) throws SmppProtocolException {
        // Decodes from a new buffer over the given bytes and then reads each mandatory field back
        // through the getters.
        delSm.decode(new SmppByteBuffer(preCannedPDU));

        assertEquals("Invalid source address ton ", SRC_ADDR_TON, 
                delSm.getSourceAddrTon());
        assertEquals("Invalid source address npi ", SRC_ADDR_NPI,
                delSm.getSourceAddrNpi());
        assertEquals("Invalid source address ", SRC_ADDR,
                delSm.getSourceAddr());
        assertEquals("Invalid dest address ton ", DST_ADDR_TON,
                delSm.getDestAddrTon());
        assertEquals("Invalid dest address npi ", DST_ADDR_NPI, 
                delSm.getDestAddrNpi());
        assertEquals("Invalid dest address ", DST_ADDR, 
                delSm.getDestinationAddr());
        assertEquals("Invalid message reference ", MSG_REF,
                delSm.getMessageReference());
        assertEquals("Invalid message class ", MSG_CLASS,
                delSm.getMessageClass());
        assertEquals("Invalid telematic internetworking code ", TEL_INT, 
                delSm.getTelematicInternetworking());
        assertEquals("Invalid priority code ", PRIORITY, 
                delSm.getPriorityLevel());

        Date submitDate = delSm.getSubmitTimeStamp();
        // The comparison is exact to the millisecond. It relies on setUp having set SUBMIT_DATE to
        // GMT with seconds and milliseconds zeroed.
        assertEquals("invalid submit date timestamp ", 
                SUBMIT_DATE.getTime().getTime(),
                submitDate.getTime());
        assertEquals("Invalid data coding scheme ", DCS, 
                delSm.getDataCoding());
        // getSmLength() is checked separately from the short message bytes, so the decoded length
        // field and the decoded body are both verified.
        assertEquals("Invalid message length ", SM_LENGTH, delSm
                .getSmLength());

        byte[] shortMessage = delSm.getShortMessage();
        // Lengths are compared first so the loop below cannot index past the end of the decoded
        // message.
        assertEquals("Invalid short message", MESSAGE.length,
                shortMessage.length);

        for (int i = 0; i < MESSAGE.length; i++) {
            assertEquals("Invalid short message", MESSAGE[i], shortMessage[i]);
        }
    }

    /**
     * Sets all mandatory parameters in the packet and confirms that the
     * correct packet is output by the encoding routines.
     */
    private void encodeMandatoryParameters(SmppV4PduDeliverSm smppV4PduDelSm) {
        try {
            // Sequence number 1 matches the sequence number field in DELIVER_SM's header.
            smppV4PduDelSm.setSequenceNumber(1);
            smppV4PduDelSm.setSourceAddrTon(SRC_ADDR_TON);
            smppV4PduDelSm.setSourceAddrNpi(SRC_ADDR_NPI);
            smppV4PduDelSm.setSourceAddr(SRC_ADDR);
            smppV4PduDelSm.setDestAddrTon(DST_ADDR_TON);
            smppV4PduDelSm.setDestAddrNpi(DST_ADDR_NPI);
            smppV4PduDelSm.setDestinationAddr(DST_ADDR);
            smppV4PduDelSm.setMessageReference(MSG_REF);
            smppV4PduDelSm.setMessageClass(MSG_CLASS);
            smppV4PduDelSm.setTelematicInternetworking(TEL_INT);
            smppV4PduDelSm.setPriorityLevel(PRIORITY);
            smppV4PduDelSm.setSubmitTimeStamp(SUBMIT_DATE.getTime());
            smppV4PduDelSm.setDataCoding(DCS);
            smppV4PduDelSm.setShortMessage(MESSAGE);

            // A fresh buffer holds only this PDU, so its bytes can be compared with the whole
            // fixture.
            SmppByteBuffer data = new SmppByteBuffer();
            smppV4PduDelSm.encode(data);
            // Any change to the values set above has to be mirrored in DELIVER_SM, and the
            // reverse.
            assertEquals("Invalid Deliver Sm pdu ", DELIVER_SM, data.getBytes());
        } catch (SmppProtocolException pe) {
            pe.printStackTrace();
            fail("Not expecting to get a protocol exception here " + pe);
        }
    }
}
