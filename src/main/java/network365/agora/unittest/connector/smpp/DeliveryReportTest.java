/*
 * JUnit tests that encode one sample delivery report into deliver_sm PDUs with
 * SMPPMessageTranscoder.encodeDeliverSmDeliveryReport and check every field against fixed
 * expectations. Before each test, setUp builds a fresh config, connection context, address factory
 * and GSM charset. Each test sets ctx.protocolVersion before transcodeReport builds the transcoder
 * from cfg and ctx. assertDeliverSmCommon checks what both versions share: six PDUs, their source
 * addresses and their destination address. A version-specific check then follows: SMPP 3.3 puts
 * the receipt into the short message text, and SMPP 3.4 puts it into separate PDU fields. The
 * class also acts as the ServiceContext of the connection, so transcoder log events reach log4j
 * through logEvent.
 */
package network365.agora.unittest.connector.smpp;

import java.io.UnsupportedEncodingException;
import java.util.Arrays;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.server.ServiceContext;
import network365.agora.charset.gsm.GsmCharset;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSm;
import network365.agora.unittest.framework.message.SmsAddressFactory;

import org.apache.log4j.Category;

/**
 * Re-encodes delivery reports to forward to SMPP users over SMPP and tests that they're
 * encoded as per the SMPP spec.
 * 
 */
public class DeliveryReportTest extends TestCase implements ServiceContext {
    
    /**
     * Serves two purposes: the per-test progress lines, and the log levels that logEvent maps.
     */
    private static final Category log = Category.getInstance(DeliveryReportTest.class);
    
    /** The configuration object used to configure the message transcoder. */
    SmppConnectorConfig cfg;
    
    /** The {@link ConnectionContext} used to configure the message transcoder. */
    ConnectionContext ctx;
    
    /** The factory to use to get addresses. */
    SmsAddressFactory addressFactory;
    
    /** The object used to decode the SMPP message payload. */
    GsmCharset gsm7bitEncDec;
    
    /** Main run method for the test class. */
    public static void main(String[] args) {
        TestRunner.run(suite());
    }

    public static Test suite() {
        TestSuite suite = new TestSuite(DeliveryReportTest.class);
        return suite;
    }

    /**
     * Constructor.
     * @param name the name of the JUnit test case.
     */
    public DeliveryReportTest(String name) {
        super(name);
    }
    
    /** Initializes the message transcoder to test. */
    public void setUp() {
        cfg = new SmppConnectorConfig();
        // Passing this test as the ServiceContext routes the transcoder's log events into logEvent
        // below.
        ctx = new ConnectionContext(this);
        addressFactory = new SmsAddressFactory();
        gsm7bitEncDec = new GsmCharset();
    }

    /**
     * Encodes a delivery report into an SMPP 3.3 formatted DeliverSm delivery report.
     */
    public void testEncToSmpp33DeliverSm() {
        log.info(this.getClass().getName() + ".testEncToSmpp33DeliverSm()");
        // Version 2 is the value these tests pair with SMPP 3.3 output, so the assertions expect
        // esm_class 1 and the receipt written as text in short_message.
        ctx.protocolVersion = 2;
        SmppDeliveryReportMessage report = new SmppDeliveryReportMessage(addressFactory);
        SmppPduDeliverSm[] pdus = transcodeReport(report.asMessage());
        assertDeliverSmSmpp33(pdus);
    }
    
    /**
     * Encodes a delivery report into an SMPP 3.4 formatted DeliverSm delivery report.
     */
    public void testEncToSmpp34DeliverSm() {
        log.info(this.getClass().getName() + ".testEncToSmpp34DeliverSm()");
        // Version 3 is the value paired with SMPP 3.4 output, so the assertions expect esm_class 4
        // and the receipt details in separate fields.
        ctx.protocolVersion = 3;
        SmppDeliveryReportMessage report = new SmppDeliveryReportMessage(addressFactory);
        SmppPduDeliverSm[] pdus = transcodeReport(report.asMessage());
        assertDeliverSmSmpp34(pdus);
    }
    
    /**
     * Builds a new transcoder on each call, so it sees the protocol version the caller has just
     * set. An SMPPEncodingException turns into a test failure that carries the exception text. The
     * empty-array initial value is only there because the compiler needs pdus assigned on the
     * catch path.
     */
    private SmppPduDeliverSm[] transcodeReport(Message report) {
        SMPPMessageTranscoder transcoder = new SMPPMessageTranscoder(cfg, ctx);
        SmppPduDeliverSm[] pdus = new SmppPduDeliverSm[0];
        try {
            pdus = transcoder.encodeDeliverSmDeliveryReport(report);
        } catch (SMPPEncodingException e) {
            fail(new StringBuffer(128).append("Failed to encode delivery report PDUs. ").append(e.toString()).toString());
        }
        return pdus;
    }
    
    /**
     * The same receipt id appears in two forms: "0000CAFE" is 51966 in hex, padded to eight
     * digits, and user_message_reference holds 51966 itself.
     */
    private void assertDeliverSmSmpp34(SmppPduDeliverSm[] pdus) {
        assertDeliverSmCommon(pdus);        
        for (int i = 0; i < 6; i++) {
            assertEquals(new StringBuffer(128).append("esm_class parameter in PDU ").append(i + 1).append(" is incorrect.").toString(), (byte)4, pdus[i].getEsmClass());
            assertEquals(new StringBuffer(128).append("receipted_message_id parameter in PDU ").append(i + 1).append(" is incorrect.").toString(), "0000CAFE", pdus[i].getReceiptedMessageId());
            assertEquals(new StringBuffer(128).append("user_message_reference parameter in PDU ").append(i + 1).append(" is incorrect.").toString(), 51966, pdus[i].getUserMessageReference());
        }
        // The states follow the order of the sample reports. In the 3.3 test the same reports give
        // stat UNKNOWN, DELIVRD, EXPIRED, UNDELIV, DELIVRD and REJECTD, so PDUs 2 and 5 differ
        // here (2 and 6) but share DELIVRD there.
        assertEquals("message_state incorrect for PDU 1.", 1, pdus[0].getMessageState());
        assertEquals("message_state incorrect for PDU 2.", 2, pdus[1].getMessageState());
        assertEquals("message_state incorrect for PDU 3.", 3, pdus[2].getMessageState());
        assertEquals("message_state incorrect for PDU 4.", 5, pdus[3].getMessageState());
        assertEquals("message_state incorrect for PDU 5.", 6, pdus[4].getMessageState());
        assertEquals("message_state incorrect for PDU 6.", 8, pdus[5].getMessageState());
        // network_error_code is a three-byte array. A failed report ends in 202, which matches
        // err:202 in the 3.3 text. The cast is needed because 202 lies outside the signed byte
        // range.
        byte[] necOk = new byte[] {0, 0, 0};
        byte[] necFailed = new byte[] {0, 0, (byte)202};
        assertTrue("network_error_code incorrect for PDU 1.", Arrays.equals(necFailed, pdus[0].getNetworkErrorCode()));
        assertTrue("network_error_code incorrect for PDU 2.", Arrays.equals(necOk, pdus[1].getNetworkErrorCode()));
        assertTrue("network_error_code incorrect for PDU 3.", Arrays.equals(necFailed, pdus[2].getNetworkErrorCode()));
        assertTrue("network_error_code incorrect for PDU 4.", Arrays.equals(necFailed, pdus[3].getNetworkErrorCode()));
        assertTrue("network_error_code incorrect for PDU 5.", Arrays.equals(necOk, pdus[4].getNetworkErrorCode()));
        assertTrue("network_error_code incorrect for PDU 6.", Arrays.equals(necFailed, pdus[5].getNetworkErrorCode()));
    }

    /**
     * Every PDU must have esm_class 1 and data_coding 0. Only stat and err vary in the text; PDUs
     * 2 and 5 carry 000, and the rest carry 202.
     */
    private void assertDeliverSmSmpp33(SmppPduDeliverSm[] pdus) {
        assertDeliverSmCommon(pdus);        
        for (int i = 0; i < 6; i++) {
            assertEquals(new StringBuffer(128).append("esm_class parameter in PDU ").append(i + 1).append(" is incorrect.").toString(), (byte)1, pdus[i].getEsmClass());
            assertEquals(new StringBuffer(128).append("data_coding parameter in PDU ").append(i + 1).append(" is incorrect.").toString(), (byte)0, pdus[i].getDataCoding());
        }
        assertSmpp33ShortMessage("Incorrect body in PDU 1.", "UNKNOWN", "202", pdus[0]);
        assertSmpp33ShortMessage("Incorrect body in PDU 2.", "DELIVRD", "000", pdus[1]);
        assertSmpp33ShortMessage("Incorrect body in PDU 3.", "EXPIRED", "202", pdus[2]);
        assertSmpp33ShortMessage("Incorrect body in PDU 4.", "UNDELIV", "202", pdus[3]);
        assertSmpp33ShortMessage("Incorrect body in PDU 5.", "DELIVRD", "000", pdus[4]);
        assertSmpp33ShortMessage("Incorrect body in PDU 6.", "REJECTD", "202", pdus[5]);
    }

    /**
     * The length check comes first so that a short array gives a clear failure instead of an index
     * exception on pdus[5]. Odd-numbered PDUs carry a 12-digit originator with TON 1,
     * even-numbered ones a 10-digit originator with TON 2, and all six go to 50050 with TON 3.
     */
    private void assertDeliverSmCommon(SmppPduDeliverSm[] pdus) {
        assertEquals("Incorrect number of deliver_sm PDUs returned. ", 6, pdus.length);
        assertSourceAddressEquals("Originator 1 is incorrect.", "353862468000", 1, pdus[0]);
        assertSourceAddressEquals("Originator 2 is incorrect.", "0862468001", 2, pdus[1]);
        assertSourceAddressEquals("Originator 3 is incorrect.", "353862468002", 1, pdus[2]);
        assertSourceAddressEquals("Originator 4 is incorrect.", "0862468003", 2, pdus[3]);
        assertSourceAddressEquals("Originator 5 is incorrect.", "353862468004", 1, pdus[4]);
        assertSourceAddressEquals("Originator 6 is incorrect.", "0862468005", 2, pdus[5]);
        for (int i = 0; i < 6; i++) {
            assertDestAddressEquals(new StringBuffer(128).append("Destination address in PDU ").append(i + 1).append(" is incorrect.").toString(), "50050", 3, pdus[i]);
        }
        
    }
    
    /**
     * The expected text pads the id to ten digits (0000051966) and fixes sub, dlvrd and both
     * dates, and it ends with an empty text field. The bytes are decoded through GsmCharset. An
     * UnsupportedEncodingException becomes a failure prefixed with the diagnostic.
     */
    private void assertSmpp33ShortMessage(String diagnostic, String status, String error, SmppPduDeliverSm pdu) {
        try {
            assertEquals(diagnostic, new StringBuffer(128).append("id:0000051966 sub:000 dlvrd:000 ")
                                                            .append("submit date:0002140900 done date:0002142000 ")
                                                            .append("stat:").append(status).append(" err:").append(error)
                                                            .append(" text:").toString(),
                                     gsm7bitEncDec.toString(pdu.getShortMessage(), false));
        } catch (UnsupportedEncodingException e) {
            fail(new StringBuffer(128).append(diagnostic).append(" ").append(e.toString()).toString());
        }
    }
    
    private void assertSourceAddressEquals(String diagnostic, String msisdn, int ton, SmppPduDeliverSm pdu) {
        assertEquals(diagnostic, msisdn, pdu.getSourceAddr());
        assertEquals(diagnostic, ton, pdu.getSourceAddrTon());
        // The source numbering plan is expected to be 1.
        assertEquals(diagnostic, 1, pdu.getSourceAddrNpi());
    }

    private void assertDestAddressEquals(String diagnostic, String msisdn, int ton, SmppPduDeliverSm pdu) {
        assertEquals(diagnostic, msisdn, pdu.getDestinationAddr());
        assertEquals(diagnostic, ton, pdu.getDestAddrTon());
        // The destination numbering plan is expected to be 1.
        assertEquals(diagnostic, 1, pdu.getDestAddrNpi());        
    }

    /** Implementation of {@link ServiceContext} to provide logging to JUnit. */
    public void logEvent(int logLevel, Object eventObject) {
        // Levels 50/60 go to debug, 55/65 to info, 70/75 to warn, 80 to error and 85/90 to fatal;
        // other levels are not logged.
        switch (logLevel) {
        case 50:
        case 60:
            log.debug(eventObject);
            break;
        case 55:
        case 65:
            log.info(eventObject);
            break;
        case 70:
        case 75:
            log.warn(eventObject);
            break;
        case 80:
            log.error(eventObject);
            break;
        case 85:
        case 90:
            log.fatal(eventObject);
            break;
        }
    }

    /** Deprecated */
    public void logEvent(int logLevel, int eventType, Object eventObject) {
        // If the transcoder calls this overload, the test fails.
        fail("Deprecated logEvent() called. Please correct.");
    }

}
