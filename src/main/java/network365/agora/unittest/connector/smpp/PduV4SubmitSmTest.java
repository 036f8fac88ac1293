/*
 * Unit tests for the version-4 SMPP submit PDU class: they encode a fully populated PDU and
 * compare it byte for byte with the SUBMIT_SM fixture, and decode that same fixture and check
 * every getter against the expected-value constants. Two further tests feed one out-of-range value
 * at a time, through the setters before encode and through truncated byte fixtures before decode,
 * and assert the command status carried by the SmppProtocolException. Each test gets a new PDU
 * from setUp, bound to a ConnectionContext whose protocol version the constructor sets. A private
 * assertEquals overload for byte arrays does the element-wise comparisons used by the encode check
 * and the short-message check.
 */
package network365.agora.unittest.connector.smpp;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import junit.framework.TestCase;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;

import org.apache.log4j.Category;

/**
 * Uses the JUnit 3 style: public void methods whose names start with test, each run on its own
 * instance, so instance fields are fresh per test while static fields are shared.
 */
public class PduV4SubmitSmTest extends TestCase{
    /**
     * Logs the name of each test as it starts through the log4j Category API.
     */
    private static final Category log = Category.getInstance(PduV4SubmitSmTest.class);

    /**
     * Serves both as the exact output expected from encode in encodeMandatoryParameters and as the
     * input to decode in testDecode, so a layout change in either the encoder or the decoder must
     * be matched here and in the constants below.
     */
    private static final byte[] SUBMIT_SM = { 0x00, 0x00, 0x00, (byte)0x82, 0x00, 0x01, 0x00, 0x04, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x01, 0x00, 0x00, 0x00, 0x00,
        0x00, 0x00, 0x00, 0x01, 0x33, 0x35, 0x33, 0x38,
        0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
        0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0x00, 0x01,
        0x33, 0x35, 0x33, 0x38, 0x37, 0x31, 0x32, 0x33,
        0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
        0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
        0x33, 0x32, 0x31, 0x00, 0x00, 0x30, 0x30, 0x30,
        0x30, 0x31, 0x32, 0x33, 0x34, 0x00, 0x12, 0x02, // telematic interworking, priority
        0x30, 0x33, 0x30, 0x36, 0x33, 0x30, 0x31, 0x33,
        0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x2B,
        0x00, 0x00, 0x00, 0x01, 0x01, 0x00, 0x00, 0x16,
        0x54, 0x68, 0x69, 0x73, 0x20, 0x69, 0x73, 0x20,
        0x61, 0x20, 0x74, 0x65, 0x73, 0x74, 0x20, 0x6D,
        0x65, 0x73, 0x73, 0x61, 0x67, 0x65 };

    /**
     * Each SUBMIT_SM_BAD_* fixture begins with the same twenty bytes as SUBMIT_SM, is shorter than
     * it, and is paired in testDecodeBadPDUs with the command status decode must report.
     */
    private static final byte[] SUBMIT_SM_BAD_MSG_CLASS = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0,
            0x10, 0x1 };

    private static final byte[] SUBMIT_SM_BAD_SRC_TON = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 10};

    private static final byte[] SUBMIT_SM_BAD_SRC_NPI = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 2};

    private static final byte[] SUBMIT_SM_BAD_SRC_ADDR = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1};

    private static final byte[] SUBMIT_SM_BAD_NUM_DESTS = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x01, 0};

    private static final byte[] SUBMIT_SM_BAD_MSG_MODE = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x31,
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
            0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
            0x33, 0x32, 0x31, 0x00, 1};

    /**
     * Byte for byte the same as SUBMIT_SM_BAD_MSG_MODE except the final byte, 0 instead of 1, yet
     * decode must report a different status (164 rather than 163).
     */
    private static final byte[] SUBMIT_SM_BAD_MSG_REF = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x31,
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
            0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
            0x33, 0x32, 0x31, 0x00, 0};

    private static final byte[] SUBMIT_SM_BAD_INTER = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x31,
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
            0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
            0x33, 0x32, 0x31, 0x00, 0x00, 0x30, 0x30, 0x30,
            0x30, 0x31, 0x32, 0x33, 0x34, 0x00, 0x2c};  /* bad telematic interworking */

    private static final byte[] SUBMIT_SM_BAD_PRIORITY = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x31,
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
            0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
            0x33, 0x32, 0x31, 0x00, 0x00, 0x30, 0x30, 0x30,
            0x30, 0x31, 0x32, 0x33, 0x34, 0x00, 0x12, 0x04 };  /* bad priority */

    /**
     * Identical to SUBMIT_SM_BAD_PRIORITY except the final byte, 0x03 instead of 0x04; the next
     * four fixtures all begin with these bytes.
     */
    private static final byte[] SUBMIT_SM_BAD_SCHED_DEL = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x31,
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
            0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
            0x33, 0x32, 0x31, 0x00, 0x00, 0x30, 0x30, 0x30,
            0x30, 0x31, 0x32, 0x33, 0x34, 0x00, 0x12, 0x03 };  /* bad schedule delivery time */

    private static final byte[] SUBMIT_SM_BAD_REG_DEL_MODE = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x31,
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
            0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
            0x33, 0x32, 0x31, 0x00, 0x00, 0x30, 0x30, 0x30,
            0x30, 0x31, 0x32, 0x33, 0x34, 0x00, 0x12, 0x03,
            0x30, 0x33, 0x30, 0x36, 0x33, 0x30, 0x31, 0x33,
            0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x2B, 0x00, 0x00, 0, 4  };  /* bad registered delivery mode */

    /**
     * Keeps every byte of SUBMIT_SM_BAD_REG_DEL_MODE but the last, 1 in place of 4, and appends
     * one more; the two fixtures after it follow the same pattern, each replacing the previous
     * fixture's last byte and appending more.
     */
    private static final byte[] SUBMIT_SM_BAD_DCS = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x31,
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
            0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
            0x33, 0x32, 0x31, 0x00, 0x00, 0x30, 0x30, 0x30,
            0x30, 0x31, 0x32, 0x33, 0x34, 0x00, 0x12, 0x03,
            0x30, 0x33, 0x30, 0x36, 0x33, 0x30, 0x31, 0x33,
            0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x2B, 0x00, 0x00, 0, 1, 6 };  /* bad data coding scheme */

    private static final byte[] SUBMIT_SM_BAD_MSG_ID = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x31,
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
            0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
            0x33, 0x32, 0x31, 0x00, 0x00, 0x30, 0x30, 0x30,
            0x30, 0x31, 0x32, 0x33, 0x34, 0x00, 0x12, 0x03,
            0x30, 0x33, 0x30, 0x36, 0x33, 0x30, 0x31, 0x33,
            0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x2B, 0x00, 0x00, 0, 1, 1, 101};  /* bad sm default message id */

    private static final byte[] SUBMIT_SM_BAD_MSG_LEN = {0, 0, 0, (byte)0x82, 0, 1, 0, 4, 0, 0, 0, 0, 0, 0, 0, 1, 0, 0, 0, 0, 0,
            0, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x39, 0x37, 0x35, 0x36, 0x37, 0x34, 0x35,
            0x35, 0x00, 0x00, 0x00, 0x00, 0x02, 0, 1, 0x33, 0x35, 0x33, 0x38, 0x37, 0x31,
            0x32, 0x33, 0x34, 0x35, 0x36, 0x37, 0x00, 0x00, 0x01, 0x33,
            0x35, 0x33, 0x38, 0x37, 0x37, 0x36, 0x35, 0x34,
            0x33, 0x32, 0x31, 0x00, 0x00, 0x30, 0x30, 0x30,
            0x30, 0x31, 0x32, 0x33, 0x34, 0x00, 0x12, 0x03,
            0x30, 0x33, 0x30, 0x36, 0x33, 0x30, 0x31, 0x33,
            0x31, 0x30, 0x30, 0x30, 0x30, 0x30, 0x30, 0x2B, 0x00, 0x00, 0, 1, 1, 100, 0, 5, 0x30 };  /* message length exceeds the data supplied */

    /**
     * Expected field values shared by the encode and decode tests; they must agree with SUBMIT_SM
     * or both testEncodeMandatoryParameters and testDecode fail.
     */
    private static final int MSG_CLASS =  0x0000;          // default message class
    private static final int SRC_ADDR_TON = 0x0000;          // unknown source address ton
    private static final int SRC_ADDR_NPI = 0x0001;      // ISDN/telephone
    private static final String SRC_ADDR = "3538797567455";
    private static final int NUM_OF_DESTS = 2;
    private static final int DEST_TON = 0x0000;             // unknown destination address ton
    private static final int DEST_NPI = 0x0001;          // ISDN/telephone
    private static final String DEST_ADDR_1 = "353871234567";
    private static final String DEST_ADDR_2 = "353877654321";
    private static final int MSG_MODE = 0x00;            // default mode
    private static final String MSG_REF = "00001234";
    private static final int TEL_INTER = 0x12;
    private static final int PRIORITY = 0x02;
    /**
     * Static and mutable: setUp resets every field from year down to millisecond before each test,
     * so the instant it holds does not depend on when getInstance ran.
     */
    private static final Calendar SCHED_DEL_TIME = Calendar.getInstance();
    private static final short VALIDITY_PERIOD_OFFSET = 0;
    private static final short VALIDITY_PERIOD_UNITS = 0;
    private static final int REG_DEL_MODE = 0x01;
    private static final int DCS = 0x01;
    private static final int DEF_MSG_ID = 0x00; /* none selected */
    /**
     * Equals the byte length of MESSAGE: "This is a test message" is 4+1+2+1+1+1+4+1+7 = 22
     * characters.
     */
    private static final int SM_LENGTH = 22;
    /**
     * getBytes uses the platform default charset; the text is plain ASCII, so it yields 22 bytes
     * under any ASCII-compatible default.
     */
    private static final byte[] MESSAGE = new String("This is a test message").getBytes();

    /**
     * Built with a null argument; because JUnit 3 creates a new instance per test, each test has
     * its own context, which setUp passes into the PDU.
     */
    protected ConnectionContext connectionContext = new ConnectionContext(null);
    /**
     * Replaced in setUp before every test, so setters called in one test do not carry into
     * another.
     */
    protected SmppV4PduSubmitSm submitSm;

    /**
     * The name selects which test method this instance runs; protocolVersion is set here so it is
     * already in place when setUp hands the context to the PDU constructor.
     */
    public PduV4SubmitSmTest(String name) {
        super(name);
        connectionContext.protocolVersion = 0x01;
    }

    /**
     * Runs before each test method: creates a fresh PDU, then rebuilds the shared schedule time.
     */
    public void setUp() {
        submitSm = new SmppV4PduSubmitSm(connectionContext);
        // The zone is set before the fields so they are read as GMT; in another zone the same
        // fields would give a different instant and the millisecond comparison in
        // decodeMandatoryParameters would fail.
        SCHED_DEL_TIME.setTimeZone(TimeZone.getTimeZone("GMT"));
        SCHED_DEL_TIME.set(Calendar.YEAR, 2003);
        // Calendar months count from zero, so 05 selects the sixth month; the leading zero makes
        // it an octal literal, which for 5 has the same value.
        SCHED_DEL_TIME.set(Calendar.MONTH, 05);
        SCHED_DEL_TIME.set(Calendar.DAY_OF_MONTH, 30);
        SCHED_DEL_TIME.set(Calendar.HOUR_OF_DAY, 13);
        SCHED_DEL_TIME.set(Calendar.MINUTE, 10);
        SCHED_DEL_TIME.set(Calendar.SECOND, 0);
        // Clearing milliseconds matters because decodeMandatoryParameters compares the decoded
        // time in whole milliseconds.
        SCHED_DEL_TIME.set(Calendar.MILLISECOND, 0);
    }

    public void testEncodeMandatoryParameters() {
        log.info(this.getClass().getName() + ".testEncodeMandatoryParameters()");

        // Sets every mandatory field to its expected constant, encodes, and checks the result
        // against SUBMIT_SM.
        encodeMandatoryParameters(submitSm);
    }

    public void testEncodeInvalidParameters() {
        log.info(this.getClass().getName() + ".testEncodeInvalidParameters()");

        // Walks one bad value at a time through the setters and checks the status each failed
        // encode reports.
        checkEncodeParameters(submitSm);
    }

    /**
     * A protocol exception from decode is turned into a test failure with its text, so any
     * rejection of the valid fixture fails the test.
     */
    public void testDecode() {
        log.info(this.getClass().getName() + ".testDecode()");
        try {
            decodeMandatoryParameters(submitSm, SUBMIT_SM);
        }
        catch (SmppProtocolException e) {
            fail("unexpected protocol error" + e);
        }
    }

    /**
     * The same PDU instance decodes every fixture in turn; each case only checks that decode
     * throws and which status it carries, not what state the PDU is left in.
     */
    public void testDecodeBadPDUs() {
        log.info(this.getClass().getName() + ".testDecodeBadPDUs()");

        SmppByteBuffer data;

        data = new SmppByteBuffer(SUBMIT_SM_BAD_MSG_CLASS);
        try {
            submitSm.decode(data);
            // fail throws an AssertionFailedError, not an SmppProtocolException, so it escapes the
            // catch below and the test fails if decode accepted the data.
            fail("should have caught message encode error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid message class error code", 169, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_SRC_TON);
        try {
            submitSm.decode(data);
            fail("should have caught source ton error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid src ton error code", 72, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_SRC_NPI);
        try {
            submitSm.decode(data);
            fail("should have caught source npi error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid src npi error code", 73, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_SRC_ADDR);
        try {
            submitSm.decode(data);
            fail("should have caught source addr error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid src addr len error code", 70, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_NUM_DESTS);
        try {
            submitSm.decode(data);
            fail("should have caught num dests error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid num dests error code", 51, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_MSG_MODE);
        try {
            submitSm.decode(data);
            fail("should have caught error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid error code", 163, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_MSG_REF);
        try {
            submitSm.decode(data);
            fail("should have caught error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid msg ref error code", 164, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_INTER);
        try {
            submitSm.decode(data);
            fail("should have caught error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid telematic inter error code", 170, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_PRIORITY);
        try {
            submitSm.decode(data);
            fail("should have caught priority error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid priority code", 165, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_SCHED_DEL);
        try {
            submitSm.decode(data);
            fail("should have caught schedule date error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid sched date code", 97, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_REG_DEL_MODE);
        try {
            submitSm.decode(data);
            fail("should have caught reg delivery mode error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid reg delivery mode error code", 166, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_DCS);
        try {
            submitSm.decode(data);
            fail("should have caught dcs error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid dcs error code", 168, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_MSG_ID);
        try {
            submitSm.decode(data);
            fail("should have caught msg id error");
        }
        catch (SmppProtocolException e) {
            assertEquals("Invalid msg id error code", 171, e.getCommandStatus());
        }

        data = new SmppByteBuffer(SUBMIT_SM_BAD_MSG_LEN);
        try {
            submitSm.decode(data);
            fail("should have caught msg length error");
        }
        catch (SmppProtocolException e) {
            // Unlike the other cases, this one expects status 1 rather than a field-specific code.
            assertEquals("Invalid msg length error code", 1, e.getCommandStatus());
        }
    }

    /**
     * Order matters: after each rejected value the field is set back to an accepted one before the
     * next field is tested, so the earlier field cannot throw first with its own status; the
     * restored values also show which neighbour of each rejected value encode accepts, for example
     * 0x9000 is rejected and 0x8001 passes.
     */
    private void checkEncodeParameters(SmppV4PduSubmitSm submitSm) {
        // One buffer is reused for every attempt; each attempt is expected to throw.
        SmppByteBuffer data = new SmppByteBuffer();
        try {

            submitSm.setMessageClass(0x9000);
            try {
                submitSm.encode(data);
                fail("should have caught message encode error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 169, e.getCommandStatus());
            }
            submitSm.setMessageClass(0x8001);

            submitSm.setSourceAddrTon(0x0a);
            try {
                submitSm.encode(data);
                fail("should have caught src addr ton error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 72, e.getCommandStatus());
            }
            submitSm.setSourceAddrTon(SRC_ADDR_TON);

            submitSm.setSourceAddrNpi(0x02);
            try {
                submitSm.encode(data);
                fail("should have caught src addr Npi error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 73, e.getCommandStatus());
            }
            submitSm.setSourceAddrNpi(SRC_ADDR_NPI);


            // Builds a 66-character source address of repeated "3"; encode must reject it with
            // status 70.
            StringBuffer badSrcAddr = new StringBuffer(66);
            for (int i=0; i<66; i++) {
                badSrcAddr.append("3");
            }
            submitSm.setSourceAddr(badSrcAddr.toString());
            try {
                submitSm.encode(data);
                fail("should have caught src addr error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 70, e.getCommandStatus());
            }
            submitSm.setSourceAddr(SRC_ADDR);

            // 256 copies of one destination push the count past what encode allows; addDestAddress
            // itself must not throw, because the check happens in encode and expects status 51.
            for (int i=0; i<256; i++) {
                submitSm.addDestAddress(new SmppV4SmeAddress(0, 1, DEST_ADDR_1));
            }
            try {
                submitSm.encode(data);
                fail("should have caught dest addr number error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 51, e.getCommandStatus());
            }
            // Clears the 256 entries so the later encode calls see only the two expected
            // destinations.
            submitSm.resetDestAddress();
            submitSm.addDestAddress(new SmppV4SmeAddress(DEST_TON, DEST_NPI, DEST_ADDR_1));
            submitSm.addDestAddress(new SmppV4SmeAddress(DEST_TON, DEST_NPI, DEST_ADDR_2));

            submitSm.setMessagingMode(0x02);
            try {
                submitSm.encode(data);
                fail("should have caught message mode error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 163, e.getCommandStatus());
            }
            submitSm.setMessagingMode(MSG_MODE);

            // Nine characters are rejected with status 164, while the eight-character MSG_REF is
            // accepted.
            submitSm.setMessageReference("123456789");
            try {
                submitSm.encode(data);
                fail("should have caught message reference error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 164, e.getCommandStatus());
            }
            submitSm.setMessageReference(MSG_REF);

            // 0x0e is rejected with 170, and the restore value 0x0d is accepted.
            submitSm.setTelematicInternetworking(0x0e);
            try {
                submitSm.encode(data);
                fail("should have caught teletmatic internetworking error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 170, e.getCommandStatus());
            }
            submitSm.setTelematicInternetworking(0x0d);

            submitSm.setPriorityLevel(0x04);
            try {
                submitSm.encode(data);
                fail("should have caught priority error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 165, e.getCommandStatus());
            }
            submitSm.setPriorityLevel(0x03);

            // The schedule time and validity period are set without a failing case because no
            // rejected value for them is tested here; they must still pass so the later cases
            // reach their own fields.
            submitSm.setScheduleDeliveryTime(SCHED_DEL_TIME.getTime());

            submitSm.setValidityPeriod(VALIDITY_PERIOD_OFFSET, VALIDITY_PERIOD_UNITS);

            submitSm.setRegisteredDeliveryMode(3);
            try {
                submitSm.encode(data);
                fail("should have caught registered delivery mode error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 166, e.getCommandStatus());
            }
            submitSm.setRegisteredDeliveryMode(2);

            submitSm.setDataCoding(0x06);
            try {
                submitSm.encode(data);
                fail("should have caught data coding error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 168, e.getCommandStatus());
            }
            submitSm.setDataCoding(0x05);

            submitSm.setSmDefaultMessageId(0x65);
            try {
                submitSm.encode(data);
                fail("should have caught sm default message id error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 171, e.getCommandStatus());
            }
            submitSm.setSmDefaultMessageId(0x64);

            // 4097 bytes of ASCII "2"; encode must reject this length with status 1, the same
            // status decode gives for SUBMIT_SM_BAD_MSG_LEN.
            byte[] badMsg = new byte[4097];
            for (int i=0; i<4097; i++) {
                badMsg[i] = 0x32;   // ASCII "2"
            }
            submitSm.setShortMessage(badMsg);
            try {
                submitSm.encode(data);
                fail("should have caught message length error");
            }
            catch (SmppProtocolException e) {
                assertEquals("Invalid protocol error code", 1, e.getCommandStatus());
            }
        }
        catch (Exception e) {
            // Only an unexpected Exception reaches here; assertion failures are Errors and pass
            // through this catch unchanged.
            fail("Unexpected exception during tests" + e);
        }
    }

    /**
     * Decodes the given bytes into the PDU and checks every getter against the expected constants;
     * a protocol exception propagates to the caller.
     */
    private void decodeMandatoryParameters(SmppV4PduSubmitSm submitSm, byte[] smBytes) throws SmppProtocolException {
        submitSm.decode(new SmppByteBuffer(smBytes));
        assertEquals("Invalid message class ", MSG_CLASS, submitSm.getMessageClass());
        assertEquals("Invalid source address ton ", SRC_ADDR_TON, submitSm.getSourceAddrTon());
        assertEquals("Invalid source address npi ", SRC_ADDR_NPI, submitSm.getSourceAddrNpi());
        assertEquals("Invalid source address ", SRC_ADDR, submitSm.getSourceAddr());

        assertEquals("Invalid number of destination addresses ", NUM_OF_DESTS, submitSm.getNumberOfDests());
        SmppV4SmeAddress[] addrs = submitSm.getDestAddress();
        // Each decoded destination must match either expected address, in any order; a matching
        // ton and npi are required for each entry.
        for (int i=0; i < addrs.length ; i++) {
            SmppV4SmeAddress address = addrs[i];
            if ((address.getNpi()) != DEST_NPI) {
                fail("Invalid destination address npi");
            }
            if ((address.getTon()) != DEST_TON) {
                fail("Invalid destination address ton");
            }
            String destAddress = address.getAddress();
            if (!(destAddress.equalsIgnoreCase(DEST_ADDR_1)) &&
                !(destAddress.equalsIgnoreCase(DEST_ADDR_2))) {
                fail("Invalid destination address");
            }
        }

        assertEquals("Invalid message mode ", MSG_MODE, submitSm.getMessagingMode());
        assertEquals("Invalid message reference ", MSG_REF, submitSm.getMessageReference());
        assertEquals("Invalid telematic internetworking  ", TEL_INTER, submitSm.getTelematicInternetworking());
        assertEquals("Invalid priority ", PRIORITY, submitSm.getPriorityLevel());
        assertEquals("Invalid validity period ", VALIDITY_PERIOD_UNITS, submitSm.getValidityPeriodUnits());
        assertEquals("Invalid validity period ", VALIDITY_PERIOD_OFFSET, submitSm.getValidityPeriodOffest());

        // Compared as milliseconds since the epoch, so the decoder must reproduce SCHED_DEL_TIME
        // to the millisecond.
        Date schDelTime = submitSm.getScheduleDeliveryTime();
        assertEquals("invalid scheduled delivery time ", SCHED_DEL_TIME.getTime().getTime(), schDelTime.getTime());

        assertEquals("Invalid registered delivery mode ", REG_DEL_MODE, submitSm.getRegisteredDeliveryMode());
        assertEquals("Invalid data coding scheme ", DCS, submitSm.getDataCoding());
        assertEquals("Invalid default message id ", DEF_MSG_ID, submitSm.getSmDefaultMessageId());
        assertEquals("Invalid message length ", SM_LENGTH, submitSm.getSmLength());

        // With byte arrays as arguments, Java picks the private overload below, which compares
        // contents rather than references.
        assertEquals("Invalid short message", MESSAGE, submitSm.getShortMessage());
    }

    /**
     * Populates every mandatory field from the constants, encodes into a new buffer, and requires
     * the output to equal SUBMIT_SM; any protocol exception fails the test.
     */
    private void encodeMandatoryParameters(SmppV4PduSubmitSm submitSm) {
        try {
            // The sequence number goes into the encoded bytes, so it must match what SUBMIT_SM
            // holds for the comparison to pass.
            submitSm.setSequenceNumber(1);
            submitSm.setMessageClass(MSG_CLASS);
            submitSm.setSourceAddrTon(SRC_ADDR_TON);
            submitSm.setSourceAddrNpi(SRC_ADDR_NPI);
            submitSm.setSourceAddr(SRC_ADDR);
            // Both destinations are added in this order; the byte comparison with SUBMIT_SM
            // depends on that order.
            submitSm.addDestAddress(new SmppV4SmeAddress(DEST_TON, DEST_NPI, DEST_ADDR_1));
            submitSm.addDestAddress(new SmppV4SmeAddress(DEST_TON, DEST_NPI, DEST_ADDR_2));
            submitSm.setMessagingMode(MSG_MODE);
            submitSm.setMessageReference(MSG_REF);
            submitSm.setTelematicInternetworking(TEL_INTER);
            submitSm.setPriorityLevel(PRIORITY);
            submitSm.setScheduleDeliveryTime(SCHED_DEL_TIME.getTime());
            submitSm.setValidityPeriod(VALIDITY_PERIOD_OFFSET, VALIDITY_PERIOD_UNITS);
            submitSm.setRegisteredDeliveryMode(REG_DEL_MODE);
            submitSm.setDataCoding(DCS);
            submitSm.setSmDefaultMessageId(DEF_MSG_ID);
            submitSm.setShortMessage(MESSAGE);

            SmppByteBuffer data = new SmppByteBuffer();
            submitSm.encode(data);

            int pdu = submitSm.getId();
            // 0x00010004 is the submit_sm command id
            if (pdu == 0x00010004) {
                // Uses the byte-array overload, so a mismatch reports either the differing lengths
                // or the first index where the bytes differ.
                assertEquals("Invalid Submit Sm pdu ", SUBMIT_SM, data.getBytes());
            }
            else {
                fail("Expected to get submit sm message id, but got " + pdu);
            }
        }
        catch (SmppProtocolException e) {
            fail("Not expecting to get a protocol exception here " + e);
        }
    }

    /**
     * Compares lengths first so the element loop never indexes past the end of actual, then fails
     * at the first differing index with both values; signed byte values are printed, so 0x82 shows
     * as -126.
     */
    private void assertEquals(String message, byte[] expected, byte[] actual) {
        assertEquals((new StringBuffer(128))
                .append(message)
                .append(" Lengths do not match. ").toString(),
                expected.length, actual.length);
        for (int i=0; i<expected.length; i++) {
            if (expected[i] != actual[i]) {
                fail((new StringBuffer(128))
                        .append("Byte values differ at index ").append(i)
                        .append(". Expected: ").append(expected[i])
                        .append(" Actual:").append(actual[i])
                        .append(".").toString());
            }
        }
    }
}
