/*
 * Round-trip tests for SMPPMessageTranscoder. Each test builds or changes a submit_sm, deliver_sm
 * or data_sm PDU, decodes it into a Message and checks the decoded properties, and most then
 * encode the Message back and compare fields with the original PDU. Two shared transcoders use one
 * config and differ only in the protocolVersion of their ConnectionContext: 2 for the 33 fixtures
 * and 3 for the 34 fixtures. Several tests build their own transcoder over a config with a
 * different default charset or DCS map. setUp refills four shared PDUs before every test, and the
 * private verify helpers change those PDUs in place, so later calls within one test see the fields
 * that earlier calls set.
 */
package network365.agora.unittest.connector.smpp;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.smpp.SMPPProp;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.api.server.ServiceContext;
import network365.agora.charset.gsm.GsmCharset;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDataSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;

import org.apache.log4j.Category;

/**
 * Implements ServiceContext so that every ConnectionContext built here can take this instance.
 * Connector log output then goes through logEvent(int, Object) into log4j. Any call to the
 * deprecated three-argument logEvent fails the running test.
 */
public class MessageTranscoderFidelityTest extends TestCase implements ServiceContext {
    /**
     * log4j Category that receives the events forwarded by logEvent(int, Object); nothing else in
     * the class writes to it.
     */
    private static final Category log = Category.getInstance(MessageTranscoderFidelityTest.class);

    /**
     * Fixture PDUs that setUp rebuilds and refills before every test. The 33 ones are tied to
     * connectionContext33 and the 34 ones to connectionContext34. Helpers overwrite single fields
     * on them, so a test that calls several helpers on one PDU carries earlier settings into later
     * calls, such as esm_class 64 left behind by a UDH check.
     */
    private SmppPduSubmitSm submitSm33;
    private SmppPduSubmitSm submitSm34;
    private SmppPduDeliverSm deliverSm33;
    private SmppPduDeliverSm deliverSm34;
    /**
     * Shared by transcoder33 and transcoder34, with default charset us-ascii. Tests that need
     * another charset or DCS map build a separate SmppConnectorConfig rather than change this one,
     * so every other test keeps the us-ascii default.
     */
    private SmppConnectorConfig smppConnectorConfig;
    /**
     * The two contexts differ only in protocolVersion: 2 here and 3 in connectionContext34. Each
     * PDU and transcoder is bound to one of them, so the 33 and 34 variants of a test run the same
     * field values through the two protocol settings.
     */
    private ConnectionContext connectionContext33;
    private ConnectionContext connectionContext34;
    /**
     * Built in the constructor, and JUnit 3 creates one instance per test method. Each test
     * therefore gets fresh transcoders as well as the fresh PDUs from setUp.
     */
    private SMPPMessageTranscoder transcoder33;
    private SMPPMessageTranscoder transcoder34;

	/**
	 * Field values that populateSubmitSm and populateDeliverSm copy into every fixture PDU, and
	 * that the round-trip checks compare against. The delivery-report tests swap the two address
	 * groups, putting the destination constants in the PDU's source fields and the source
	 * constants in its destination fields.
	 */
	private static final String TEST_SERVICE_TYPE = "AGR";
    private static final byte TEST_SOURCE_ADDR_TON = 1;
    private static final byte TEST_SOURCE_ADDR_NPI = 1;
    private static final String TEST_SOURCE_ADDR = "353871111111";
    private static final byte TEST_DEST_ADDR_TON = 1;
    private static final byte TEST_DEST_ADDR_NPI = 1;
    private static final String TEST_DESTINATION_ADDR = "353872222222";
    private static final byte TEST_ESM_CLASS = 0;
    private static final byte TEST_PROTOCOL_ID = 0;
    private static final byte TEST_PRIORITY_FLAG = 0;
    private static final String TEST_SCHEDULE_DELIVERY_TIME = "";
    private static final String TEST_VALIDITY_PERIOD = "";
    /**
     * registered_delivery starts at 1. The registered-delivery helpers also set 1 explicitly
     * before decoding, so they do not depend on this starting value.
     */
    private static final byte TEST_REGISTERED_DELIVERY = 1;
    private static final int TEST_REPLACE_IF_PRESENT_FLAG = 1;
    private static final byte TEST_DATA_CODING = 0;
    private static final int TEST_SM_DEFAULT_MSG_ID = 0;
    /**
     * Default short message of every fixture PDU, written by the populate methods as getBytes() in
     * the platform default charset. The data-coding tests replace it with GsmCharset or UTF-16BE
     * bytes before decoding.
     */
    private static final String TEST_SHORT_MESSAGE_TEXT = "Hello, World!";
    /**
     * Each of these three texts mixes ASCII with one character outside us-ascii. The matching
     * tests encode them with ISO-8859-1, ISO-8859-5 or ISO-8859-8 and decode them through a
     * transcoder whose default charset is set to the same name.
     */
    private static final String TEST_SHORT_MESSAGE_TEXT_LATIN1 = "Hello, \u00c6 \u00c4 needs Latin1";
    private static final String TEST_SHORT_MESSAGE_TEXT_CYRLLIC = "Hello, \u0402 needs cyrllic";
    private static final String TEST_SHORT_MESSAGE_TEXT_HEBREW = "Hello \u05dd needs latin hebrew";
    /**
     * Each JIS text is paired with a byte array that is used as the short message exactly as
     * written; no encoder is called on the string. The decoder must return the string from those
     * bytes, and re-encoding must give the same bytes back.
     */
    private static final String TEST_SHORT_MESSAGE_TEXT_JIS = "\u3041\u3051";
    private static final byte[] TEST_SHORT_MESSAGE_TEXT_JIS_BYTES = {(byte)0x24, (byte)0x21, (byte)0x24, (byte)0x31};
    private static final String TEST_SHORT_MESSAGE_TEXT_EXTENDED_JIS = "\u4e24\u4e28";
    private static final byte[] TEST_SHORT_MESSAGE_TEXT_EXTENDED_JIS_BYTES = {(byte)0x30, (byte)0x28, (byte)0x30, (byte)0x29};
    /**
     * Encoded as UTF-16BE by the tests that pair it with data_coding 8, and expected back as
     * TEXT_CONTENT.
     */
    private static final String TEST_SHORT_MESSAGE_TEXT_UCS2 = "katakana \u30a7 needs ucs2";
    /**
     * One-byte payload used with data_coding 4. The decoded Message must expose it as
     * BINARY_CONTENT with content type application/x-network365-agora-gsm-binary.
     */
    private static final byte[] TEST_SHORT_MESSAGE_BINARY = { (byte)0x00 };
    /**
     * User data header that prependUdh places before a payload, after a leading octet holding its
     * length, 11. Decoding with esm_class 64 must return exactly these 11 bytes, without that
     * length octet, in SMS_UDH_PREENCODED.
     */
    private static final byte[] TEST_SHORT_MESSAGE_UDH =  {(byte)0x00, (byte)0x03, (byte)0x01, (byte)0x02, (byte)0x01, (byte)0x05, (byte)0x04, (byte)0x18,
                                                            (byte)0x51, (byte)0x18, (byte)0x51};

    /**
     * Text receipt placed in the short message. verifyShortMsgReceiptDecoding expects err:012 to
     * become reason code 12, and the done date 0303041156 to become a GMT timestamp of 2003, month
     * index 2, day 4, 11:56. The submit date is not checked.
     */
    private static final String DELIVERY_MESSAGE_3_3 = new StringBuffer(128)
    	.append("id:1234567890 sub:001 dlvrd:001 ")
    	.append("submit date:0303041154 done date:0303041156 stat:DELIVRD")
    	.append(" err:012 Text:Delivered")
    	.toString();

    /**
     * Hex form of the receipt's decimal id: 0x499602D2 = 1234567890. verifyDeliveryReport expects
     * this string in the correlation id both for TLV receipts, which set it directly, and for text
     * receipts, which carry only id:1234567890.
     */
    private static final String RECEIPTED_MESSAGE_ID = "499602D2";

    /**
     * Creates the config, both contexts and both transcoders here rather than in setUp. setUp
     * builds its PDUs from these contexts, so the contexts must exist before it runs.
     */
    public MessageTranscoderFidelityTest(String name) {
        super(name);
	    smppConnectorConfig = new SmppConnectorConfig();
        smppConnectorConfig.setSmscDefaultCharset("us-ascii");
        connectionContext33 = new ConnectionContext(this);
        // Each transcoder reads the protocolVersion of the context it is given, so these values
        // must be set before any PDU is decoded.
        connectionContext33.protocolVersion = 2;
        connectionContext34 = new ConnectionContext(this);
        connectionContext34.protocolVersion = 3;
		transcoder33 = new SMPPMessageTranscoder(smppConnectorConfig, connectionContext33);
		transcoder34 = new SMPPMessageTranscoder(smppConnectorConfig, connectionContext34);
	}

    //
    //  Implementation of the ServiceContext interface.
    //
    public void logEvent(int logLevel, Object logMessage) {
        // Maps level numbers to log4j methods: 50 and 60 to debug, 55 and 65 to info, 70 and 75 to
        // warn, 80 to error, and 85 and 90 to fatal. Any other level is dropped without output.
        switch (logLevel) {

            case 50:
            case 60:
                log.debug(logMessage);
				break;
            case 55:
            case 65:
                log.info(logMessage);
                break;
            case 70:
            case 75:
                log.warn(logMessage);
                break;
            case 80:
                log.error(logMessage);
                break;
            case 85:
            case 90:
            	log.fatal(logMessage);
                break;
            default:
                // No action for other log levels.
                break;
        }
    }

    /**
    * <p>
    * This implementation of {@link ServiceContext#logEvent(int, int, Object)}
    * always fails. Thus calling this method will cause the current test case
    * to fail. The following may cause this method to be called: <ol>
    * <li>Legacy code that is still using the deprecated log-level system;
    * <li>A bug in the service;
    * <li>A bug in the unit test.
    * </ol>
    *
    * @param classId - The classId. Ignored.
    * @param categoryId - The categoryId. Ignored.
    * @param details - Details of the event. Ignored.
    */
    public void logEvent(int classId, int categoryId, Object details) {
        fail("Deprecated logEvent() called. Please correct.");
    }

    /**
     * Runs before each test method. The 33 and 34 PDUs get identical field values from the same
     * populate methods, so their only difference is the ConnectionContext. A SMPPException from
     * any setter fails the test before its body runs.
     */
    public void setUp()
    {
        try {
            submitSm33 = new SmppPduSubmitSm(connectionContext33);
            submitSm34 = new SmppPduSubmitSm(connectionContext34);
            populateSubmitSm(submitSm33);
            populateSubmitSm(submitSm34);
            deliverSm33 = new SmppPduDeliverSm(connectionContext33);
            deliverSm34 = new SmppPduDeliverSm(connectionContext34);
            populateDeliverSm(deliverSm33);
            populateDeliverSm(deliverSm34);
        }
        catch (SMPPException smppe) {
             fail("Could not create test PDUs.");
        }
    }

    /**
     * Reply-path round trip, run once on the 33 fixtures and once on the 34 fixtures.
     */
    public void testReplyPathSubmit33() {
		verifyReplyFlagSubmit(transcoder33, submitSm33);
	}

    public void testReplyPathSubmit34() {
		verifyReplyFlagSubmit(transcoder34, submitSm34);
    }

    public void X_testMessageTypeSubmit34() {
        verifyMessageTypeSubmit(transcoder34, submitSm34,
                                (byte) 8, 4, true);
        verifyMessageTypeSubmit(transcoder34, submitSm34,
                                (byte) 16, 4, false);
    }

    /**
     * Puts the text receipt into the 33 deliver_sm, then sets esm_class 1 inside the helper. Only
     * the message/delivery-status content type is checked.
     */
    public void testMessageTypeDeliver33() {
        try
        {
            // getBytes() uses the platform default charset. The receipt text is plain ASCII, so
            // its bytes match ASCII.
            deliverSm33.setShortMessage(DELIVERY_MESSAGE_3_3.getBytes());
        }
        catch (SmppProtocolException e)
        {
            fail("failed to set message");
        }
        verifyMessageTypeDeliver(transcoder33, deliverSm33,
                (byte) 1);
    }

    public void testDeliveryReportDeliver33() {
        try
        {
            deliverSm33.setShortMessage(DELIVERY_MESSAGE_3_3.getBytes());
        }
        catch (SmppProtocolException e)
        {
            fail("failed to set message");
        }
        verifyMessageTypeDeliver(transcoder33, deliverSm33,
                (byte) 1);
    }
    /**
     * The 34 variant carries no receipt text. It sets receipted_message_id and message_state 2,
     * and the helper then decodes with esm_class 4.
     */
    public void testMessageTypeDeliver34() {
        try
        {
            deliverSm34.setReceiptedMessageId(RECEIPTED_MESSAGE_ID);
            deliverSm34.setMessageState(2);
        }
        catch (SmppProtocolException e)
        {
            fail("Could not set the message id");
        }
        verifyMessageTypeDeliver(transcoder34, deliverSm34, (byte) 4);
    }

    public void testReplyPathDeliver33() {
		verifyReplyFlagDeliver(transcoder33, deliverSm33);
	}

    public void testReplyPathDeliver34() {
		verifyReplyFlagDeliver(transcoder34, deliverSm34);
    }

    public void testServiceTypeSubmit33() {
        verifyServiceTypeSubmit(transcoder33, submitSm33);
    }

    public void testServiceTypeSubmit34() {
        verifyServiceTypeSubmit(transcoder34, submitSm34);
    }

    public void testServiceTypeDeliver33() {
        verifyServiceTypeDeliver(transcoder33, deliverSm33);
    }

    public void testServiceTypeDeliver34() {
        verifyServiceTypeDeliver(transcoder34, deliverSm34);
    }

    /**
     * Expected mapping for the 33 transcoder: priority_flag 0 gives PRIORITY 5, and 1 gives 9.
     * Both calls change submitSm33, so the second call decodes with flag 1.
     */
    public void testPriorityFlagSubmit33() {
        verifyPriorityFlagSubmit(transcoder33, (byte) 0, 5, submitSm33);
        verifyPriorityFlagSubmit(transcoder33, (byte) 1, 9, submitSm33);
    }

    /**
     * For the 34 transcoder, flags 0, 1 and 2 all give PRIORITY 5, and only 3 gives 9. Each call
     * also requires encodeSubmit to write back the exact original flag, so a decoded 5 must still
     * encode to 0, 1 or 2, whichever came in.
     */
    public void testPriorityFlagSubmit34() {
        verifyPriorityFlagSubmit(transcoder34, (byte) 0, 5, submitSm34);
        verifyPriorityFlagSubmit(transcoder34, (byte) 1, 5, submitSm34);
        verifyPriorityFlagSubmit(transcoder34, (byte) 2, 5, submitSm34);
        verifyPriorityFlagSubmit(transcoder34, (byte) 3, 9, submitSm34);
    }

    public void testPriorityFlagDeliver33() {
        verifyPriorityFlagDeliver(transcoder33, (byte) 0, 5, deliverSm33);
        verifyPriorityFlagDeliver(transcoder33, (byte) 1, 9, deliverSm33);
    }

    public void testRegisteredDeliveryDeliver33()
    {
        verifyRegisteredDeliveryDeliver(transcoder33, deliverSm33);
    }

    public void testRegisteredDeliveryDeliver34()
    {
        verifyRegisteredDeliveryDeliver(transcoder34, deliverSm34);
    }

    public void testRegisteredDeliverySubmit33()
    {
        verifyRegisteredDeliverySubmit(transcoder33, submitSm33);
    }

    public void testRegisteredDeliverySubmit34()
    {
        verifyRegisteredDeliverySubmit(transcoder34, submitSm34);
    }

    /**
     * Deliver-side copy of the 34 priority table above, checked through encodeDeliver.
     */
    public void testPriorityFlagDeliver34() {
        verifyPriorityFlagDeliver(transcoder34, (byte) 0, 5, deliverSm34);
        verifyPriorityFlagDeliver(transcoder34, (byte) 1, 5, deliverSm34);
        verifyPriorityFlagDeliver(transcoder34, (byte) 2, 5, deliverSm34);
        verifyPriorityFlagDeliver(transcoder34, (byte) 3, 9, deliverSm34);
    }

    /**
     * Protocol-id round trip on the populated submit_sm, run for both 33 and 34 fixtures.
     */
    public void testProtocolIdSubmit33() {
        verifyProtocolIdSubmit(transcoder33, submitSm33);
    }

    public void testProtocolIdSubmit34() {
        verifyProtocolIdSubmit(transcoder34, submitSm34);
    }

    public void testProtocolIdDeliver33() {
        verifyProtocolIdDeliver(transcoder33, deliverSm33);
    }

    public void testProtocolIdDeliver34() {
        verifyProtocolIdDeliver(transcoder34, deliverSm34);
    }

    /**
     * Three round trips on the same submitSm33 with the us-ascii transcoder. data_coding 0 with
     * GSM 7-bit bytes expects text, 4 with one raw byte expects binary content, and 8 with
     * UTF-16BE bytes expects text. In each pair of expected values, the unused one is passed as
     * null and the helper never reads it.
     */
    public void testDataCodingSubmit33() {
        byte[] gsm7BitShortMessage = null;
        byte[] gsm8BitShortMessage = TEST_SHORT_MESSAGE_BINARY;
        byte[] gsmUcs2ShortMessage = null;

        try {
            GsmCharset gsmCharset = new GsmCharset();
            // toBytes is called with false as its second argument. Its output becomes the short
            // message and must come back byte for byte after re-encoding.
            gsm7BitShortMessage = gsmCharset.toBytes(TEST_SHORT_MESSAGE_TEXT, false);
            gsmUcs2ShortMessage = TEST_SHORT_MESSAGE_TEXT_UCS2.getBytes("UTF-16BE");
        } catch (java.io.UnsupportedEncodingException e) {
            String s = new StringBuffer(128).
                        append("Failed to encode test content to byte[]. Exception:").
                        append(e.toString()).
                        toString();
            fail(s);
        }

        verifyDataCodingSubmitSm(transcoder33, submitSm33,
                                 (byte) 0, gsm7BitShortMessage,
        						 "text/plain",
        						 TEST_SHORT_MESSAGE_TEXT, null);

        verifyDataCodingSubmitSm(transcoder33, submitSm33,
                (byte) 4, gsm8BitShortMessage,
				"application/x-network365-agora-gsm-binary",
				null, TEST_SHORT_MESSAGE_BINARY);

        verifyDataCodingSubmitSm(transcoder33, submitSm33,
                (byte) 8, gsmUcs2ShortMessage,
				"text/plain",
				TEST_SHORT_MESSAGE_TEXT_UCS2, null);
        }

    /**
     * Builds a separate transcoder over a config whose default charset is ISO-8859-1. The test
     * expects data_coding 3 to decode as that charset and the text to re-encode with data_coding
     * 3. The plain check must run before the UDH check, because the UDH helper leaves esm_class 64
     * on submitSm34 and the plain helper does not reset it.
     */
    public void testDataCodingSubmitLatin134() {
        //Create a transcoder with a different charset
        SmppConnectorConfig newConfig = new SmppConnectorConfig();
        byte[] latin1ShortMessage = null;
        newConfig.setSmscDefaultCharset("ISO-8859-1");
        SMPPMessageTranscoder newTranscoder34 = new SMPPMessageTranscoder(newConfig, connectionContext34);
        try {
            latin1ShortMessage = TEST_SHORT_MESSAGE_TEXT_LATIN1.getBytes("ISO-8859-1");
        } catch (java.io.UnsupportedEncodingException e) {
            String s = new StringBuffer(128).
            append("Failed to encode test content to byte[]. Exception:").
            append(e.toString()).
            toString();
            fail(s);
        }
        verifyDataCodingSubmitSm(newTranscoder34, submitSm34,
                (byte) 3, latin1ShortMessage,
                "text/plain",
                TEST_SHORT_MESSAGE_TEXT_LATIN1, null);
        verifyDataCodingSubmitSmUdh(newTranscoder34, submitSm34,
                (byte) 3, latin1ShortMessage,
                "text/plain",
                TEST_SHORT_MESSAGE_TEXT_LATIN1, null);
    }

    /**
     * Same pattern with ISO-8859-5 as the default charset, paired with data_coding 6.
     */
    public void testDataCodingSubmitCyrllic34() {
        //Create a transcoder with a different charset
        SmppConnectorConfig newConfig = new SmppConnectorConfig();
        byte[] cyrllicShortMessage = null;
        newConfig.setSmscDefaultCharset("ISO-8859-5");
        SMPPMessageTranscoder newTranscoder34 = new SMPPMessageTranscoder(newConfig, connectionContext34);
        try {
            cyrllicShortMessage = TEST_SHORT_MESSAGE_TEXT_CYRLLIC.getBytes("ISO-8859-5");
        } catch (java.io.UnsupportedEncodingException e) {
            String s = new StringBuffer(128).
            append("Failed to encode test content to byte[]. Exception:").
            append(e.toString()).
            toString();
            fail(s);
        }
        verifyDataCodingSubmitSm(newTranscoder34, submitSm34,
        		(byte) 6, cyrllicShortMessage,
                "text/plain",
        		TEST_SHORT_MESSAGE_TEXT_CYRLLIC, null);
        verifyDataCodingSubmitSmUdh(newTranscoder34, submitSm34,
        		(byte) 6, cyrllicShortMessage,
        		"text/plain",
        		TEST_SHORT_MESSAGE_TEXT_CYRLLIC, null);
    }

    /**
     * Same pattern with ISO-8859-8 as the default charset, paired with data_coding 7.
     */
    public void testDataCodingSubmitHebrew34() {
        //Create a transcoder with a different charset
        SmppConnectorConfig newConfig = new SmppConnectorConfig();
        byte[] hebrewShortMessage = null;
        newConfig.setSmscDefaultCharset("ISO-8859-8");
        SMPPMessageTranscoder newTranscoder34 = new SMPPMessageTranscoder(newConfig, connectionContext34);
        try {
            hebrewShortMessage = TEST_SHORT_MESSAGE_TEXT_HEBREW.getBytes("ISO-8859-8");
        } catch (java.io.UnsupportedEncodingException e) {
            String s = new StringBuffer(128).
            append("Failed to encode test content to byte[]. Exception:").
            append(e.toString()).
            toString();
            fail(s);
        }
        verifyDataCodingSubmitSm(newTranscoder34, submitSm34,
        		(byte) 7, hebrewShortMessage,
                "text/plain",
        		TEST_SHORT_MESSAGE_TEXT_HEBREW, null);
        verifyDataCodingSubmitSmUdh(newTranscoder34, submitSm34,
        		(byte) 7, hebrewShortMessage,
        		"text/plain",
        		TEST_SHORT_MESSAGE_TEXT_HEBREW, null);
    }

    /**
     * Same pattern with JIS0208 and data_coding 5. Here the short message is the fixed byte array,
     * so the test itself calls no encoder.
     */
    public void testDataCodingSubmitJIS34() {
        //Create a transcoder with a different charset
        SmppConnectorConfig newConfig = new SmppConnectorConfig();
        byte[] jisShortMessage = null;
        newConfig.setSmscDefaultCharset("JIS0208");
        SMPPMessageTranscoder newTranscoder34 = new SMPPMessageTranscoder(newConfig, connectionContext34);
        // Use the pre-encoded JIS bytes directly.
        jisShortMessage = TEST_SHORT_MESSAGE_TEXT_JIS_BYTES;
        verifyDataCodingSubmitSm(newTranscoder34, submitSm34,
                (byte) 5, jisShortMessage,
                "text/plain",
                TEST_SHORT_MESSAGE_TEXT_JIS, null);
        verifyDataCodingSubmitSmUdh(newTranscoder34, submitSm34,
                (byte) 5, jisShortMessage,
                "text/plain",
                TEST_SHORT_MESSAGE_TEXT_JIS, null);
    }

    /**
     * JIS0212 paired with data_coding 13, again using fixed bytes as the short message.
     */
    public void testDataCodingSubmitExtendedJIS34() {
        //Create a transcoder with a different charset
        SmppConnectorConfig newConfig = new SmppConnectorConfig();
        byte[] jisShortMessage = null;
        newConfig.setSmscDefaultCharset("JIS0212");
        SMPPMessageTranscoder newTranscoder34 = new SMPPMessageTranscoder(newConfig, connectionContext34);
        // Use the pre-encoded JIS bytes directly.
        jisShortMessage = TEST_SHORT_MESSAGE_TEXT_EXTENDED_JIS_BYTES;
        verifyDataCodingSubmitSm(newTranscoder34, submitSm34,
                (byte) 13, jisShortMessage,
                "text/plain",
                TEST_SHORT_MESSAGE_TEXT_EXTENDED_JIS, null);
        verifyDataCodingSubmitSmUdh(newTranscoder34, submitSm34,
                (byte) 13, jisShortMessage,
                "text/plain",
                TEST_SHORT_MESSAGE_TEXT_EXTENDED_JIS, null);
    }

    /**
     * Replaces the DCS-to-charset pairing in both directions: DCS 1 maps to ISO-8859-5, and
     * ISO-8859-5 maps back to 1. The round trip needs both. Decoding the data_coding 1 PDU must
     * produce the Cyrillic text, and re-encoding must write data_coding 1 again.
     */
    public void testMapOverload() {
        //create a config with the DCS->Charset map overloaded
        SmppConnectorConfig newConfig = new SmppConnectorConfig();
        byte[] shortMessage = null;
        newConfig.setSmscDefaultCharset("ISO-8859-5");
        HashMap dcs2CharSet = new HashMap();
        byte overloadedDCSValue = 1;
        // Keys of the DCS map and values of the reverse map are Integer objects boxed from the
        // byte value 1.
        dcs2CharSet.put(new Integer(overloadedDCSValue), "ISO-8859-5");
        newConfig.setDcsToCharsetMap(dcs2CharSet);
        HashMap charSet2Dcs = new HashMap();
        charSet2Dcs.put("ISO-8859-5", new Integer(overloadedDCSValue));
        newConfig.setCharsetToDcsMap(charSet2Dcs);
        SMPPMessageTranscoder newTranscoder34 = new SMPPMessageTranscoder(newConfig, connectionContext34);
        try {
            shortMessage = TEST_SHORT_MESSAGE_TEXT_CYRLLIC.getBytes("ISO-8859-5");
        } catch (java.io.UnsupportedEncodingException e) {
            String s = new StringBuffer(128).
            append("Failed to encode test content to byte[]. Exception:").
            append(e.toString()).
            toString();
            fail(s);
        }
        verifyDataCodingSubmitSm(newTranscoder34, submitSm34,
        		overloadedDCSValue, shortMessage,
                "text/plain",
        		TEST_SHORT_MESSAGE_TEXT_CYRLLIC, null);
    }

    /**
     * Builds a 34 data_sm receipt from scratch. The test addresses are swapped, so the source is
     * TEST_DESTINATION_ADDR. It also carries esm_class 4, receipted_message_id, message_state 2
     * and a three-byte network_error_code.
     */
    public void testDataSMDeliveryReport() {
        SmppPduDataSm dataSm34 = new SmppPduDataSm(connectionContext34);
        try {
            dataSm34.setServiceType(TEST_SERVICE_TYPE);
            dataSm34.setSourceAddrTon(TEST_DEST_ADDR_TON);
            dataSm34.setSourceAddrNpi(TEST_DEST_ADDR_NPI);
            dataSm34.setSourceAddr(TEST_DESTINATION_ADDR);
            dataSm34.setDestAddrTon(TEST_SOURCE_ADDR_TON);
            dataSm34.setDestAddrNpi(TEST_SOURCE_ADDR_NPI);
            dataSm34.setDestinationAddr(TEST_SOURCE_ADDR);
            dataSm34.setDataCoding((byte) 0);
            dataSm34.setReceiptedMessageId(RECEIPTED_MESSAGE_ID);
            dataSm34.setMessageState(2);
            // The reason code 74548 expected below equals these three bytes read as one big-endian
            // number: 0x012334 = 65536 + 0x23*256 + 0x34 = 65536 + 8960 + 52.
            byte[] network_error_code = new byte[3];
            network_error_code[0] = (byte) 0x1;
            network_error_code[1] = (byte) 0x23;
            network_error_code[2] = (byte) 0x34;
            dataSm34.setNetworkErrorCode(network_error_code);
            dataSm34.setEsmClass((byte) 0x4);

            //Decode once without a message payload, then again with one
            transcoder34.decodeDataSm(dataSm34);
            dataSm34.setMessagePayload("Delivered".getBytes());
            Message decodedMessage = transcoder34.decodeDataSm(dataSm34);
            PropertySet recipient = verifyDeliveryReport(decodedMessage);

            //Check the error code has been decoded
            assertEquals("Invalid reason code error", 74548, recipient.getInt(Prop.DELIVERY_STATUS_REASON_CODE));
            // No timestamp is expected here. The text-receipt cases do get one, taken from the
            // done date.
            assertTrue("Shouldn't have got a timestamp", !recipient.containsProperty(Prop.DELIVERY_STATUS_TIMESTAMP));

        } catch (Exception ex) {

            fail("Unknown exception testing delivery report" + ex);
        }
    }

    /**
     * Same receipt built as a 34 deliver_sm, but without network_error_code, so no reason code may
     * appear. The receipt text goes into message_payload instead of short_message.
     */
    public void testDeliverSM34DeliveryReport() {
        SmppPduDeliverSm delivSm34 = new SmppPduDeliverSm(connectionContext34);
        try {
            delivSm34.setServiceType(TEST_SERVICE_TYPE);
            delivSm34.setSourceAddrTon(TEST_DEST_ADDR_TON);
            delivSm34.setSourceAddrNpi(TEST_DEST_ADDR_NPI);
            delivSm34.setSourceAddr(TEST_DESTINATION_ADDR);
            delivSm34.setDestAddrTon(TEST_SOURCE_ADDR_TON);
            delivSm34.setDestAddrNpi(TEST_SOURCE_ADDR_NPI);
            delivSm34.setDestinationAddr(TEST_SOURCE_ADDR);
            delivSm34.setDataCoding((byte) 0);

            delivSm34.setEsmClass((byte) 0x4);
            delivSm34.setReceiptedMessageId(RECEIPTED_MESSAGE_ID);
            delivSm34.setMessageState(2);

            //Use the message payload TLV rather than a short message
            delivSm34.setMessagePayload("Delivered".getBytes());
            // Any exception from the setters or the decode is caught below and turned into a
            // failure that includes the exception text.
            Message decodedMessage = transcoder34.decodeDeliverSm(delivSm34);
            PropertySet recipient = verifyDeliveryReport(decodedMessage);

            //Check the error code hasn't been decoded
            assertTrue("Shouldn't have got a reason code error", !recipient.containsProperty(Prop.DELIVERY_STATUS_REASON_CODE));
            assertTrue("Shouldn't have got a timestamp", !recipient.containsProperty(Prop.DELIVERY_STATUS_TIMESTAMP));

        } catch (Exception ex) {

            fail("Unknown exception testing delivery report. " + ex);
        }
    }

    /**
     * A 33 receipt with only the text form in short_message, encoded with GsmCharset, and
     * esm_class 1. The correlation id must still end in RECEIPTED_MESSAGE_ID, the hex form of the
     * text id.
     */
    public void testDeliverSM33DeliveryReport() {
        SmppPduDeliverSm delivSm33 = new SmppPduDeliverSm(connectionContext33);
        try {
            delivSm33.setServiceType(TEST_SERVICE_TYPE);
            delivSm33.setSourceAddrTon(TEST_DEST_ADDR_TON);
            delivSm33.setSourceAddrNpi(TEST_DEST_ADDR_NPI);
            delivSm33.setSourceAddr(TEST_DESTINATION_ADDR);
            delivSm33.setDestAddrTon(TEST_SOURCE_ADDR_TON);
            delivSm33.setDestAddrNpi(TEST_SOURCE_ADDR_NPI);
            delivSm33.setDestinationAddr(TEST_SOURCE_ADDR);
            delivSm33.setDataCoding((byte) 0);

            delivSm33.setEsmClass((byte) 0x1);

            GsmCharset charset = new GsmCharset();
            delivSm33.setShortMessage(charset.toBytes(DELIVERY_MESSAGE_3_3));

            Message decodedMessage = transcoder33.decodeDeliverSm(delivSm33);
            PropertySet recipient = verifyDeliveryReport(decodedMessage);
            verifyShortMsgReceiptDecoding(recipient);
        } catch (Exception ex) {

            fail("Unknown exception testing delivery report" + ex);
        }
    }

    /**
     * A 34 deliver_sm with esm_class 4 but no receipted_message_id or message_state. Every value
     * the checks require, including the correlation id, the reason code and the timestamp, has to
     * come from the 33-style text in short_message.
     */
    public void testDeliverSM34DeliveryReportWithNoTLVs() {
        SmppPduDeliverSm delivSm34 = new SmppPduDeliverSm(connectionContext34);
        try {
            delivSm34.setServiceType(TEST_SERVICE_TYPE);
            delivSm34.setSourceAddrTon(TEST_DEST_ADDR_TON);
            delivSm34.setSourceAddrNpi(TEST_DEST_ADDR_NPI);
            delivSm34.setSourceAddr(TEST_DESTINATION_ADDR);
            delivSm34.setDestAddrTon(TEST_SOURCE_ADDR_TON);
            delivSm34.setDestAddrNpi(TEST_SOURCE_ADDR_NPI);
            delivSm34.setDestinationAddr(TEST_SOURCE_ADDR);
            delivSm34.setDataCoding((byte) 0);

            delivSm34.setEsmClass((byte) 0x4);

            //No TLV params, only a 3.3 style receipt in the short message
            GsmCharset charset = new GsmCharset();
            delivSm34.setShortMessage(charset.toBytes(DELIVERY_MESSAGE_3_3));

            Message decodedMessage = transcoder34.decodeDeliverSm(delivSm34);
            PropertySet recipient = verifyDeliveryReport(decodedMessage);
            verifyShortMsgReceiptDecoding(recipient);
        } catch (Exception ex) {

            fail("Unknown exception testing delivery report. " + ex);
        }
    }

    /**
     * Traces the receipt text. err:012 must give reason code 12, and the done date 0303041156,
     * read as year, month, day, hour, minute, must give 2003-03-04 11:56 in GMT. Calendar.MONTH is
     * zero-based, so March is 2. HOUR is the 12-hour field, which still reads 11 at 11:56.
     */
    private void verifyShortMsgReceiptDecoding(PropertySet recipient) throws PropertyNotFoundException {
        //Check the error code has been decoded
        assertEquals("Invalid reason code", 12, recipient.getInt(Prop.DELIVERY_STATUS_REASON_CODE));
        Date d = recipient.getDate(Prop.DELIVERY_STATUS_TIMESTAMP);
        Calendar c = Calendar.getInstance();
        // The zone is set before setTime so that the fields are read in GMT. Read in another zone,
        // the hour or day could shift and the check would fail.
        c.setTimeZone(TimeZone.getTimeZone("GMT"));
        c.setTime(d);
        if (c.get(Calendar.YEAR) - 2000 != 3 || c.get(Calendar.MONTH) != 2 ||
                c.get(Calendar.DATE) != 4 || c.get(Calendar.HOUR) != 11 || c.get(Calendar.MINUTE) != 56) {
            fail("Invalid date " + d);
        }
    }

    /**
     * UDH variants of the three 33 data_coding cases. Each call prefixes the header and sets
     * esm_class 64 itself, so their order does not matter.
     */
    public void testDataCodingSubmit33Udh() {
        byte[] gsm7BitShortMessage = null;
        byte[] gsm8BitShortMessage = TEST_SHORT_MESSAGE_BINARY;
        byte[] gsmUcs2ShortMessage = null;

        try {
            GsmCharset gsmCharset = new GsmCharset();
            gsm7BitShortMessage = gsmCharset.toBytes(TEST_SHORT_MESSAGE_TEXT, false);
            gsmUcs2ShortMessage = TEST_SHORT_MESSAGE_TEXT_UCS2.getBytes("UTF-16BE");
        } catch (java.io.UnsupportedEncodingException e) {
            String s = new StringBuffer(128).
                        append("Failed to encode test content to byte[]. Exception:").
                        append(e.toString()).
                        toString();
            fail(s);
        }

        verifyDataCodingSubmitSmUdh(transcoder33, submitSm33,
                                 (byte) 0, gsm7BitShortMessage,
        						 "text/plain",
        						 TEST_SHORT_MESSAGE_TEXT, null);

        verifyDataCodingSubmitSmUdh(transcoder33, submitSm33,
                (byte) 4, gsm8BitShortMessage,
				"application/x-network365-agora-gsm-binary",
				null, TEST_SHORT_MESSAGE_BINARY);

        verifyDataCodingSubmitSmUdh(transcoder33, submitSm33,
                (byte) 8, gsmUcs2ShortMessage,
				"text/plain",
				TEST_SHORT_MESSAGE_TEXT_UCS2, null);
        }

    /**
     * deliver_sm counterparts of the three 33 data_coding round trips, re-encoded with
     * encodeDeliver.
     */
    public void testDataCodingDeliver33() {
        byte[] gsm7BitShortMessage = null;
        byte[] gsm8BitShortMessage = TEST_SHORT_MESSAGE_BINARY;
        byte[] gsmUcs2ShortMessage = null;

        try {
            GsmCharset gsmCharset = new GsmCharset();
            gsm7BitShortMessage = gsmCharset.toBytes(TEST_SHORT_MESSAGE_TEXT, false);
            gsmUcs2ShortMessage = TEST_SHORT_MESSAGE_TEXT_UCS2.getBytes("UTF-16BE");
        } catch (java.io.UnsupportedEncodingException e) {
            String s = new StringBuffer(128).
                        append("Failed to encode test content to byte[]. Exception:").
                        append(e.toString()).
                        toString();
            fail(s);
        }

        verifyDataCodingDeliver(transcoder33, deliverSm33,
                                 (byte) 0, gsm7BitShortMessage,
        						 "text/plain",
        						 TEST_SHORT_MESSAGE_TEXT, null);

        verifyDataCodingDeliver(transcoder33, deliverSm33,
                (byte) 4, gsm8BitShortMessage,
				"application/x-network365-agora-gsm-binary",
				null, TEST_SHORT_MESSAGE_BINARY);

        verifyDataCodingDeliver(transcoder33, deliverSm33,
                (byte) 8, gsmUcs2ShortMessage,
				"text/plain",
				TEST_SHORT_MESSAGE_TEXT_UCS2, null);
        }

    /**
     * UDH deliver_sm counterparts. Unlike the submit UDH helper, verifyDataCodingDeliverUdh does
     * not compare esm_class after re-encoding.
     */
    public void testDataCodingDeliver33Udh() {
        byte[] gsm7BitShortMessage = null;
        byte[] gsm8BitShortMessage = TEST_SHORT_MESSAGE_BINARY;
        byte[] gsmUcs2ShortMessage = null;

        try {
            GsmCharset gsmCharset = new GsmCharset();
            gsm7BitShortMessage = gsmCharset.toBytes(TEST_SHORT_MESSAGE_TEXT, false);
            gsmUcs2ShortMessage = TEST_SHORT_MESSAGE_TEXT_UCS2.getBytes("UTF-16BE");
        } catch (java.io.UnsupportedEncodingException e) {
            String s = new StringBuffer(128).
                        append("Failed to encode test content to byte[]. Exception:").
                        append(e.toString()).
                        toString();
            fail(s);
        }

        verifyDataCodingDeliverUdh(transcoder33, deliverSm33,
                                 (byte) 0, gsm7BitShortMessage,
        						 "text/plain",
        						 TEST_SHORT_MESSAGE_TEXT, null);

        verifyDataCodingDeliverUdh(transcoder33, deliverSm33,
                (byte) 4, gsm8BitShortMessage,
				"application/x-network365-agora-gsm-binary",
				null, TEST_SHORT_MESSAGE_BINARY);

        verifyDataCodingDeliverUdh(transcoder33, deliverSm33,
                (byte) 8, gsmUcs2ShortMessage,
				"text/plain",
				TEST_SHORT_MESSAGE_TEXT_UCS2, null);
        }

    /**
     * For 33 the message class is carried in data_coding, and for 34 in dest_addr_subunit. The
     * boolean picks which field the helper sets and compares.
     */
    public void testSubmitSm33MessageClass() {
        verifySubmitSmMessageClass(connectionContext33, transcoder33, true);
    }

    public void testSubmitSm34MessageClass() {
        verifySubmitSmMessageClass(connectionContext34, transcoder34, false);
    }

    /**
     * For each mapping row, decodes a fresh submit_sm and checks MESSAGE_CLASS, then re-encodes it
     * and requires the original field to reappear. A missing MESSAGE_CLASS is accepted only when
     * the expected class is 0, so the rows with class 0 may decode with no class at all.
     */
    private void verifySubmitSmMessageClass(ConnectionContext context,
                                            SMPPMessageTranscoder transcoder,
                                            boolean is33) {
        // -12 as a byte is 0xF4. The next rows use -11, -10 and -9, and the expected class is the
        // value minus -12: 1, 2 and 3.
        final int DCS_WITH_MC = -12;  // DCS value with the message class bits in use

        final int ENTRIES_PER_MAPPING = 3;  // For the mapping array below; see comments

        // Mapping array, in groups of ENTRIES_PER_MAPPING.  These contain:
        // 1.  An SMPP DCS value.
        // 2.  The equivalent SMPP dest_addr_subunit value.
        // 3.  The expected Agora MESSAGE_CLASS property value.
        final int mappings[] = {
            // DCS                     destAddrSubunit  Msg Class
            0x00,                      1,               0,
            0x04,                      1,               0,
            DCS_WITH_MC,               1,               0,
            -11,                       2,               1,
            -10,                       3,               2,
            -9,                        4,               3,
        };

        // The table is read in rows of three, so its length must be a multiple of 3. With 18
        // entries, the loop visits i = 0, 3, 6, 9, 12 and 15.
        assertEquals("mappings array should have an appropriate size!",
                     mappings.length % ENTRIES_PER_MAPPING, 0);

        // Loop over mappings array, filling in a submit_sm destAddrSubunit or DCS field and
        // performing the decode.  We check that the decoded MESSAGE_CLASS property matches the
        // mapped value.
        for (int i = 0; i < mappings.length; i += ENTRIES_PER_MAPPING) {
            // On the subunit side, rows with subunit 2 to 4 expect the subunit minus 1. Subunit 1
            // expects 0, like the first three DCS rows.
            int dcsValue = mappings[i];
            int destSubunitValue = mappings[i + 1];
            int messageClassValue = mappings[i + 2];

            // A new PDU per row keeps one row's settings out of the next. populateSubmitSm sets
            // data_coding 0, so only dest_addr_subunit varies in the 34 branch. In the 33 branch,
            // dest_addr_subunit stays at whatever a new PDU starts with.
            SmppPduSubmitSm pdu = new SmppPduSubmitSm(context);
            try {
                populateSubmitSm(pdu);
                // Replaces the populated text with three ASCII bytes before the mapping field is
                // set.
                pdu.setShortMessage("abc".getBytes());
            } catch (SMPPException e) {
                fail("Failed to populate submit_sm PDU: " + e);
            }

            try {
                // SMPP 3.4 uses dest_addr_subunit to carry msg class.  Otherwise we use DCS.
                if (is33) {
                    pdu.setDataCoding((byte) dcsValue);
                } else {
                    pdu.setDestAddrSubunit(destSubunitValue);
                }
            } catch (SmppProtocolException e) {
                fail("Unexpected SMPP error setting mapping " + i + ", " + e);
            }

            Message msg = null;
            try {
                // fail throws, so msg is never null when the MESSAGE_CLASS lookup runs.
                msg = transcoder.decodeSubmitSm(pdu);
            } catch (SMPPException e) {
                fail("Unexpected failure transcoding mapping " + i + ", " + e);
            }

            // A MESSAGE_CLASS property must be present unless the expected value is 0.
            try {
                int val = msg.getInt(SMSProp.MESSAGE_CLASS);
                assertEquals("Wrong message class for mapping " + i, val, messageClassValue);
            } catch (PropertyNotFoundException e) {
                if (messageClassValue != 0) {
                    fail("Message should have a MESSAGE_CLASS prop for mapping " + i);
                }
            }

            // Re-encode and check the original field value survives.
            try {
                // pdu is replaced by the re-encoded PDU, so the comparison below reads the field
                // from encodeSubmit's output against the mapping row.
                pdu = (SmppPduSubmitSm) transcoder.encodeSubmit(msg);
            } catch (SMPPException e) {
                fail("Unexpected failure re-encoding for mapping " + i);
            }

            if (is33) {
                assertEquals("Re-encoded DCS mismatch for mapping " + i,
                             pdu.getDataCoding(),
                             (byte) dcsValue);
            } else {
                assertEquals("Re-encoded dest_addr_subunit mismatch for mapping " + i,
                             pdu.getDestAddrSubunit(),
                             (byte) destSubunitValue);
            }
        }
    }

    // Test MESSAGE_CLASS for MULTI messages
    public void XXXtestSubmitMultiMessageClass() {
    }

    // Test MESSAGE_CLASS for generic messages
    public void XXXtestSubmitGenericMessageClass() {
    }

    // Test MESSAGE_CLASS for DELIVER_SM
    public void XXXtestDeliverSmMessageClass() {
    }

    /**
     * Runs every test method of this class through the JUnit text runner when the class is started
     * directly.
     */
    public static void main(String[] args) {
		TestRunner.run(new TestSuite(MessageTranscoderFidelityTest.class));
	}

	//-----------------------------------------------------------------
	// M Auxiliary Routines
	//-----------------------------------------------------------------

	private final void verifyReplyFlagSubmit(SMPPMessageTranscoder transcoder, SmppPduSubmitSm submitSm){
		// A SMS Reply flag can be extracted from the ESM Class
		try {
			// Sets esm_class to (byte)-128, which is 0x80 with all lower bits clear. Decoding must
			// report SMS_SERVICE_CENTER_REPLY_PATH as true, and encodeSubmit must write back the
			// same esm_class. A PropertyNotFoundException from any getter ends the method at the
			// outer catch without failing the test.
			try {
				submitSm.setEsmClass((byte) -128);
			} catch (SMPPException smppe){
				fail ("Could not set ESM Class of the test message.");
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeSubmitSm(submitSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}

			assertTrue("No SMS_SERVICE_CENTER_REPLY_PATH present in decoded message.",
			                messageDecoded.containsProperty(SMSProp.SMS_SERVICE_CENTER_REPLY_PATH));
			assertTrue ("SMS_SERVICE_CENTER_REPLY_PATH has been decoded incorrectly.",
			                messageDecoded.getBoolean(SMSProp.SMS_SERVICE_CENTER_REPLY_PATH));

			// Encode the message back to PDU and compare relevant content.
			SmppPduSubmitSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}

			assertEquals("Reply Path property has not been preserved correctly.",
							submitSm.getEsmClass(), pduEncoded.getEsmClass());

			// With the flag cleared, the second encode only has to succeed; its esm_class is not
			// compared.
			messageDecoded.setBoolean(SMSProp.SMS_SERVICE_CENTER_REPLY_PATH, false);
			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}

		} catch ( PropertyNotFoundException ignored) {
            //should have been set!?!
		}


    }

	/**
	 * Sets the given esm_class and decodes. Requires content type message/delivery-status and the
	 * given DELIVERY_STATUS value. The esm_class round trip is checked only when verifyReEncoding
	 * is true.
	 */
	private final void verifyMessageTypeSubmit(SMPPMessageTranscoder transcoder, SmppPduSubmitSm submitSm, byte esmByteToSet, int expectedDeliveryStatus, boolean verifyReEncoding){
		// A message type can be extracted from MessageType part of the ESM Class
		try {
			try {
				submitSm.setEsmClass(esmByteToSet);
			} catch (SMPPException smppe){
				fail ("Could not set ESM Class of the test message.");
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeSubmitSm(submitSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}
			assertEquals ("Content type is incorrect.", "message/delivery-status", messageDecoded.getString(Prop.CONTENT_TYPE));
			assertEquals ("DELIVERY_STATUS has been decoded incorrectly.", expectedDeliveryStatus,  messageDecoded.getInt(Prop.DELIVERY_STATUS));

			if (verifyReEncoding)
			{
				// Encode the message back to PDU and compare relevant content.
				SmppPduSubmitSm pduEncoded = null;

				try {
					pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit( messageDecoded );
				} catch (SMPPException smppe) {
					fail ("Encoding back to PDU has failed.");
				}

				assertEquals("Message type property has not been preserved correctly.",
								submitSm.getEsmClass(), pduEncoded.getEsmClass());
			}

		} catch ( PropertyNotFoundException ignored) {
            //should have been set!?!
		}
    }

	/**
	 * Only the content type is checked. The caller must already have put the receipt data, either
	 * text or TLVs, on the PDU before this helper sets esm_class and decodes.
	 */
	private final void verifyMessageTypeDeliver(SMPPMessageTranscoder transcoder, SmppPduDeliverSm deliverSm, byte esmByteToSet){
		// A message type can be extracted from MessageType part of the ESM Class
		try {
			try {
				deliverSm.setEsmClass(esmByteToSet);
			} catch (SMPPException smppe){
				fail ("Could not set ESM Class of the test message.");
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeDeliverSm(deliverSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed."+smppe);
			}
			assertEquals ("Content type is incorrect.", "message/delivery-status", messageDecoded.getString(Prop.CONTENT_TYPE));

		} catch ( PropertyNotFoundException ignored) {
            //should have been set!?!
		}



    }

	/**
	 * Decodes the populated submit_sm without changing it. SERVICE_TYPE must equal AGR in the
	 * Message and again after encodeSubmit.
	 */
	private final void verifyServiceTypeSubmit(SMPPMessageTranscoder transcoder, SmppPduSubmitSm submitSm){
		try {
			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeSubmitSm(submitSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}
			assertTrue("No SERVICE_TYPE present in decoded message.", messageDecoded.containsProperty(SMPPProp.SERVICE_TYPE));
			assertEquals("SERVICE_TYPE has not been preserved correctly.", submitSm.getServiceType(), messageDecoded.getString(SMPPProp.SERVICE_TYPE));

			// Encode the message back to PDU and compare relevant content.
			SmppPduSubmitSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Service Type has not been preserved correctly.",
							submitSm.getServiceType(), pduEncoded.getServiceType());

		} catch ( PropertyNotFoundException pnfe) {
			//should be set
		}
    }

	/**
	 * deliver_sm version of the service-type round trip, encoded back with encodeDeliver.
	 */
	private final void verifyServiceTypeDeliver(SMPPMessageTranscoder transcoder, SmppPduDeliverSm deliverSm){
		try {
			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeDeliverSm(deliverSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed."+smppe);
			}
			assertTrue("No SERVICE_TYPE present in decoded message.", messageDecoded.containsProperty(SMPPProp.SERVICE_TYPE));
			assertEquals("SERVICE_TYPE has not been preserved correctly.", deliverSm.getServiceType(), messageDecoded.getString(SMPPProp.SERVICE_TYPE));

			// Encode the message back to PDU and compare relevant content.
			SmppPduDeliverSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Service Type has not been preserved correctly.",
							deliverSm.getServiceType(), pduEncoded.getServiceType());

		} catch ( PropertyNotFoundException pnfe) {
			//should be set
		}
    }

	/**
	 * Forces registered_delivery to 1. Requires DELIVERY_STATUS_REQUESTED to be true and the
	 * REGISTERED_DELIVERY byte to equal the PDU's value. It then re-encodes twice, the second time
	 * with DELIVERY_STATUS_REQUESTED cleared, and each time requires the original esm_class.
	 */
	private final void verifyRegisteredDeliverySubmit(SMPPMessageTranscoder transcoder, SmppPduSubmitSm submitSm)
    {
		try {
			try {
				submitSm.setRegisteredDelivery((byte) 1);
			} catch (SMPPException smppe){
				fail ("Could not set Registered Delivery field of the test message.");
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeSubmitSm(submitSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}
			assertTrue("No DELIVERY_STATUS_REQUESTED present in decoded message.",
			                messageDecoded.containsProperty(Prop.DELIVERY_STATUS_REQUESTED));
			assertTrue("DELIVERY_STATUS_REQUESTED has been decoded incorrectly.",
			                messageDecoded.getBoolean(Prop.DELIVERY_STATUS_REQUESTED));

            assertTrue("No REGISTERED_DELIVERY present in decoded message.",
                            messageDecoded.containsProperty(SMPPProp.ESM_CLASS));
            assertEquals("REGISTERED_DELIVERY has not been preserved correctly.",
                            submitSm.getRegisteredDelivery(), messageDecoded.getByte(SMPPProp.REGISTERED_DELIVERY));

			// Encode the message back to PDU and compare relevant content.
			SmppPduSubmitSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Registered Delivery property has not been preserved correctly.",
							submitSm.getEsmClass(), pduEncoded.getEsmClass());

			// Clearing DELIVERY_STATUS_REQUESTED on the decoded Message must not change the
			// esm_class that encodeSubmit writes.
			messageDecoded.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, false);
			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Registered Delivery property has not been preserved correctly.",
							submitSm.getEsmClass(), pduEncoded.getEsmClass());
		} catch ( PropertyNotFoundException ignored) {
            //should have been set!?!
		}
   }

    /**
     * deliver_sm version of the registered-delivery checks, with both re-encodes done by
     * encodeDeliver.
     */
    private final void verifyRegisteredDeliveryDeliver(SMPPMessageTranscoder transcoder, SmppPduDeliverSm deliverSm)
    {
		try {
			try {
				deliverSm.setRegisteredDelivery((byte) 1);
			} catch (SMPPException smppe){
				fail ("Could not set Registered Delivery field of the test message.");
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeDeliverSm(deliverSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}
			assertTrue("No DELIVERY_STATUS_REQUESTED present in decoded message.",
			                messageDecoded.containsProperty(Prop.DELIVERY_STATUS_REQUESTED));
			assertTrue("DELIVERY_STATUS_REQUESTED has been decoded incorrectly.",
			                messageDecoded.getBoolean(Prop.DELIVERY_STATUS_REQUESTED));

            assertTrue("No REGISTERED_DELIVERY present in decoded message.",
                            messageDecoded.containsProperty(SMPPProp.ESM_CLASS));
            assertEquals("REGISTERED_DELIVERY has not been preserved correctly.",
                            deliverSm.getRegisteredDelivery(), messageDecoded.getByte(SMPPProp.REGISTERED_DELIVERY));

			// Encode the message back to PDU and compare relevant content.
			SmppPduDeliverSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Reply Path property has not been preserved correctly.",
							deliverSm.getEsmClass(), pduEncoded.getEsmClass());

			messageDecoded.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, false);
			try {
				pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Reply Path property has not been preserved correctly.",
							deliverSm.getEsmClass(), pduEncoded.getEsmClass());
		} catch ( PropertyNotFoundException ignored) {
            //should have been set!?!
		}
    }

	/**
	 * Sets the flag, requires the PRIORITY that the caller's table gives for it, then requires the
	 * exact flag back from encodeSubmit. The decoded PRIORITY alone may not be enough to restore
	 * the flag, because several flags share priority 5.
	 */
	private final void verifyPriorityFlagSubmit(SMPPMessageTranscoder transcoder, byte pduPriorityFlag, int agoraPriorityFlag, SmppPduSubmitSm submitSm){
		try {
			try {
				submitSm.setPriorityFlag(pduPriorityFlag);
			} catch (SMPPException smppe){
				fail ("Could not set Registered Delivery field of the test message.");
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeSubmitSm(submitSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}
			assertTrue("No PRIORITY present in decoded message.",
			                messageDecoded.containsProperty(Prop.PRIORITY));
			assertEquals("PRIORITY has been decoded incorrectly.", agoraPriorityFlag,
			                messageDecoded.getInt(Prop.PRIORITY));

			// Encode the message back to PDU and compare relevant content.
			SmppPduSubmitSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Priority has not been preserved correctly.",
							submitSm.getPriorityFlag(), pduEncoded.getPriorityFlag());

		} catch ( PropertyNotFoundException ignored) {
            //should have been set!?!
		}



    }

	/**
	 * deliver_sm version of the priority round trip.
	 */
	private final void verifyPriorityFlagDeliver(SMPPMessageTranscoder transcoder, byte pduPriorityFlag, int agoraPriorityFlag, SmppPduDeliverSm deliverSm){
		try {
			try {
				deliverSm.setPriorityFlag(pduPriorityFlag);
			} catch (SMPPException smppe){
				fail ("Could not set Registered Delivery field of the test message.");
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeDeliverSm(deliverSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}
			assertTrue("No PRIORITY present in decoded message.",
			                messageDecoded.containsProperty(Prop.PRIORITY));
			assertEquals("PRIORITY has been decoded incorrectly.", agoraPriorityFlag,
			                messageDecoded.getInt(Prop.PRIORITY));

			// Encode the message back to PDU and compare relevant content.
			SmppPduDeliverSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Priority has not been preserved correctly.",
							deliverSm.getPriorityFlag(), pduEncoded.getPriorityFlag());

		} catch ( PropertyNotFoundException ignored) {
            //should have been set!?!
		}

    }

	/**
	 * Sets protocol_id 7 and requires REPLACE_EXISTING to be true; the PDU still carries
	 * replace_if_present_flag 1 from populateSubmitSm. SMS_PROTOCOL_IDENTIFIER must equal 7.
	 * protocol_id must survive both encodes, the second one after DELIVERY_STATUS_REQUESTED is
	 * cleared.
	 */
	private final void verifyProtocolIdSubmit(SMPPMessageTranscoder transcoder, SmppPduSubmitSm submitSm){
		try {
			try {
				submitSm.setProtocolId((byte) 7);
			} catch (SMPPException smppe){
				fail ("Could not set Registered Delivery field of the test message.");
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeSubmitSm(submitSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}
			assertTrue("No REPLACE_EXISTING present in decoded message.",
			                messageDecoded.containsProperty(Prop.REPLACE_EXISTING));
			assertTrue("REPLACE_EXISTING has been decoded incorrectly.",
			                messageDecoded.getBoolean(Prop.REPLACE_EXISTING));

            assertTrue("No SMS_PROTOCOL_IDENTIFIER present in decoded message.",
                            messageDecoded.containsProperty(SMSProp.SMS_PROTOCOL_IDENTIFIER));
            assertEquals("SMS_PROTOCOL_IDENTIFIER has not been preserved correctly.",
                            submitSm.getProtocolId(), messageDecoded.getByte(SMSProp.SMS_PROTOCOL_IDENTIFIER));


			// Encode the message back to PDU and compare relevant content.
			SmppPduSubmitSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("ProtocolId property has not been preserved correctly.",
							submitSm.getProtocolId(), pduEncoded.getProtocolId());

			messageDecoded.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, false);
			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Protocol Id property has not been preserved correctly.",
							submitSm.getProtocolId(), pduEncoded.getProtocolId());
		} catch ( PropertyNotFoundException ignored) {
            //should have been set!?!
		}



    }

	/**
	 * deliver_sm version, without the REPLACE_EXISTING check.
	 */
	private final void verifyProtocolIdDeliver(SMPPMessageTranscoder transcoder, SmppPduDeliverSm deliverSm){
		try {
			try {
				deliverSm.setProtocolId((byte) 7);
			} catch (SMPPException smppe){
				fail ("Could not set Registered Delivery field of the test message.");
			}

            Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeDeliverSm(deliverSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}

            assertTrue("No SMS_PROTOCOL_IDENTIFIER present in decoded message.",
                            messageDecoded.containsProperty(SMSProp.SMS_PROTOCOL_IDENTIFIER));
            assertEquals("SMS_PROTOCOL_IDENTIFIER has not been preserved correctly.",
                            deliverSm.getProtocolId(), messageDecoded.getByte(SMSProp.SMS_PROTOCOL_IDENTIFIER));


            // Encode the message back to PDU and compare relevant content.
			SmppPduDeliverSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("ProtocolId property has not been preserved correctly.",
							deliverSm.getProtocolId(), pduEncoded.getProtocolId());

			messageDecoded.setBoolean(Prop.DELIVERY_STATUS_REQUESTED, false);
			try {
				pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Protocol Id property has not been preserved correctly.",
							deliverSm.getProtocolId(), pduEncoded.getProtocolId());
		} catch ( PropertyNotFoundException ignored) {
            //should have been set!?!
		}



    }

 	/**
 	 * Main data-coding round trip. Sets data_coding and the raw short message, decodes, and checks
 	 * the content type. It then checks TEXT_CONTENT when that type is text/plain and
 	 * BINARY_CONTENT otherwise, and finally requires encodeSubmit to reproduce both fields. Unlike
 	 * the earlier helpers, a missing property fails the test here.
 	 */
 	private final void verifyDataCodingSubmitSm(
            SMPPMessageTranscoder transcoder, SmppPduSubmitSm submitSm,
			byte dataCoding, byte[] shortMessage,
            String expectedContentType, String expectedTextContent, byte[] expectedBinaryContent) {

        try {
			try {
				submitSm.setDataCoding(dataCoding);
				submitSm.setShortMessage(shortMessage);
			} catch (SMPPException e) {
				String s = new StringBuffer(128).
				            append("Failed to set parameters in test PDU. ").
							append("Exception: ").
							append(e.toString()).
							toString();
				fail(s);
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeSubmitSm(submitSm);
			} catch (SMPPException e) {
				String s = new StringBuffer(128).
	                    	append("Failed to decode the test PDU. Exception: ").
	                    	append(e.toString()).
	                    	toString();
				fail(s);
			}

			assertTrue("No content type in decoded message.", messageDecoded.containsProperty(Prop.CONTENT_TYPE));
			assertEquals("Content type was decoded incorrectly.", expectedContentType, messageDecoded.getString(Prop.CONTENT_TYPE));
			// The branch is chosen by the expected content type string, not by data_coding. Only
			// the matching expected argument is read.
			if (expectedContentType.equals("text/plain"))
			{
				assertEquals("Text content has been decoded incorrectly.", expectedTextContent, messageDecoded.getString(Prop.TEXT_CONTENT));
			}
			else
			{
				// Resolves to the byte[] overload of assertEquals defined in this class, which
				// compares array contents.
				assertEquals("Binary content has been decoded incorrectly.", expectedBinaryContent, messageDecoded.getBytes(Prop.BINARY_CONTENT));
			}

			// Encode the message back to PDU and compare relevant content.
			SmppPduSubmitSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit(messageDecoded);
			} catch (SMPPException e) {
				String s = new StringBuffer(128).
								append("Failed to re-encode test message. Exception: ").
								append(e.toString()).
								toString();
				fail(s);
			}

			// data_coding and short_message must match the input exactly. For text cases, this
			// means the encoder writes the same bytes the test supplied, in the same charset.
			assertEquals("Re-encoded with different data_coding parameter.",
					submitSm.getDataCoding(), pduEncoded.getDataCoding());
			assertEquals("Re-encoded with different short_message parameter.",
					submitSm.getShortMessage(), pduEncoded.getShortMessage());

		} catch ( PropertyNotFoundException pnfe) {
			fail("Expected property missing from decoded message: " + pnfe);
		}
    }

	/**
	 * Same steps as verifyDataCodingSubmitSm, but with the UDH prefixed and esm_class 64. The
	 * decoded Message must hold the body without the header, with the header stored separately in
	 * SMS_UDH_PREENCODED. Re-encoding must rebuild the prefixed short message and keep esm_class
	 * 64. Example: the one-byte binary payload becomes a 13-byte short message.
	 */
	private final void verifyDataCodingSubmitSmUdh(
            SMPPMessageTranscoder transcoder, SmppPduSubmitSm submitSm,
			byte dataCoding, byte[] shortMessage,
            String expectedContentType, String expectedTextContent, byte[] expectedBinaryContent) {

        try {
			try {
				submitSm.setDataCoding(dataCoding);
				submitSm.setShortMessage(prependUdh(shortMessage));
				// 64 is 0x40. It is set together with the UDH-prefixed message and compared again
				// after re-encoding.
				submitSm.setEsmClass((byte) 64);
			} catch (SMPPException e) {
				String s = new StringBuffer(128).
				            append("Failed to set parameters in test PDU. ").
							append("Exception: ").
							append(e.toString()).
							toString();
				fail(s);
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeSubmitSm(submitSm);
			} catch (SMPPException e) {
				String s = new StringBuffer(128).
	                    	append("Failed to decode the test PDU. Exception: ").
	                    	append(e.toString()).
	                    	toString();
				fail(s);
			}

			assertTrue("No content type in decoded message.", messageDecoded.containsProperty(Prop.CONTENT_TYPE));
			assertEquals("Content type was decoded incorrectly.", expectedContentType, messageDecoded.getString(Prop.CONTENT_TYPE));
			if (expectedContentType.equals("text/plain"))
			{
				assertEquals("Text content has been decoded incorrectly.", expectedTextContent, messageDecoded.getString(Prop.TEXT_CONTENT));
			}
			else
			{
				assertEquals("Binary content has been decoded incorrectly.", expectedBinaryContent, messageDecoded.getBytes(Prop.BINARY_CONTENT));
			}
			assertTrue("No pre-encoded UDH in decoded message.", messageDecoded.containsProperty(SMSProp.SMS_UDH_PREENCODED));
			// The expected value is the 11 header bytes without the leading length octet that
			// prependUdh added.
			assertEquals("Pre-encoded UDH was decoded incorrectly.", TEST_SHORT_MESSAGE_UDH, messageDecoded.getBytes(SMSProp.SMS_UDH_PREENCODED));

			// Encode the message back to PDU and compare relevant content.
			SmppPduSubmitSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduSubmitSm) transcoder.encodeSubmit(messageDecoded);
			} catch (SMPPException e) {
				String s = new StringBuffer(128).
								append("Failed to re-encode test message. Exception: ").
								append(e.toString()).
								toString();
				fail(s);
			}

			assertEquals("Re-encoded with different data_coding parameter.",
					submitSm.getDataCoding(), pduEncoded.getDataCoding());
			assertEquals("Re-encoded with different short_message parameter.",
					submitSm.getShortMessage(), pduEncoded.getShortMessage());
			assertEquals("Re-encoded with different esm_class parameter.",
					submitSm.getEsmClass(), pduEncoded.getEsmClass());

		} catch ( PropertyNotFoundException pnfe) {
			fail("Expected property missing from decoded message: " + pnfe);
		}
    }

 	/**
 	 * deliver_sm version of the main data-coding round trip, using decodeDeliverSm and
 	 * encodeDeliver.
 	 */
 	private final void verifyDataCodingDeliver(
            SMPPMessageTranscoder transcoder, SmppPduDeliverSm deliverSm,
			byte dataCoding, byte[] shortMessage,
            String expectedContentType, String expectedTextContent, byte[] expectedBinaryContent) {

        try {
			try {
				deliverSm.setDataCoding(dataCoding);
				deliverSm.setShortMessage(shortMessage);
			} catch (SMPPException e) {
				String s = new StringBuffer(128).
				            append("Failed to set parameters in test PDU. ").
							append("Exception: ").
							append(e.toString()).
							toString();
				fail(s);
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeDeliverSm(deliverSm);
			} catch (SMPPException e) {
				String s = new StringBuffer(128).
	                    	append("Failed to decode the test PDU. Exception: ").
	                    	append(e.toString()).
	                    	toString();
				fail(s);
			}

			assertTrue("No content type present in decoded message.", messageDecoded.containsProperty(Prop.CONTENT_TYPE));
			assertEquals("Content type was decoded incorrectly.", expectedContentType, messageDecoded.getString(Prop.CONTENT_TYPE));
			if (expectedContentType.equals("text/plain"))
			{
				assertEquals("Text content was decoded incorrectly.", expectedTextContent, messageDecoded.getString(Prop.TEXT_CONTENT));
			}
			else
			{
				assertEquals("Binary content was decoded incorrectly.", expectedBinaryContent, messageDecoded.getBytes(Prop.BINARY_CONTENT));
			}

			// Encode the message back to PDU and compare relevant content.
			SmppPduDeliverSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver(messageDecoded);
			} catch (SMPPException e) {
				String s = new StringBuffer(128).
								append("Failed to re-encode test message. Exception: ").
								append(e.toString()).
								toString();
				fail(s);
			}

			assertEquals("Re-encoded with different data_coding parameter.",
					deliverSm.getDataCoding(), pduEncoded.getDataCoding());
			assertEquals("Re-encoded with different short_message parameter.",
					deliverSm.getShortMessage(), pduEncoded.getShortMessage());

		} catch ( PropertyNotFoundException pnfe) {
			fail("Expected property missing from decoded message: " + pnfe);
		}
    }



    /**
     * deliver_sm version of the UDH round trip. It compares data_coding and short_message after
     * re-encoding, but not esm_class.
     */
    private final void verifyDataCodingDeliverUdh(
        SMPPMessageTranscoder transcoder, SmppPduDeliverSm deliverSm,
        byte dataCoding, byte[] shortMessage,
        String expectedContentType, String expectedTextContent, byte[] expectedBinaryContent) {

        try {
            try {
                deliverSm.setDataCoding(dataCoding);
                deliverSm.setShortMessage(prependUdh(shortMessage));
                deliverSm.setEsmClass((byte) 64);
            } catch (SMPPException e) {
                String s = new StringBuffer(128).
                            append("Failed to set parameters in test PDU. ").
                            append("Exception: ").
                            append(e.toString()).
                            toString();
                fail(s);
            }

            Message messageDecoded = null;
            try {
                messageDecoded = transcoder.decodeDeliverSm(deliverSm);
            } catch (SMPPException e) {
                String s = new StringBuffer(128).
                            append("Failed to decode the test PDU. Exception: ").
                            append(e.toString()).
                            toString();
                fail(s);
            }

            assertTrue("No content type present in decoded message.", messageDecoded.containsProperty(Prop.CONTENT_TYPE));
            assertEquals("Content type was decoded incorrectly.", expectedContentType, messageDecoded.getString(Prop.CONTENT_TYPE));
            if (expectedContentType.equals("text/plain"))
            {
                assertEquals("Text content was decoded incorrectly.", expectedTextContent, messageDecoded.getString(Prop.TEXT_CONTENT));
            }
            else
            {
                assertEquals("Binary content was decoded incorrectly.", expectedBinaryContent, messageDecoded.getBytes(Prop.BINARY_CONTENT));
            }
            assertTrue("No pre-encoded UDH in decoded message.", messageDecoded.containsProperty(SMSProp.SMS_UDH_PREENCODED));
            assertEquals("Pre-encoded UDH was decoded incorrectly.", TEST_SHORT_MESSAGE_UDH, messageDecoded.getBytes(SMSProp.SMS_UDH_PREENCODED));

            // Encode the message back to PDU and compare relevant content.
            SmppPduDeliverSm pduEncoded = null;

            try {
                pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver(messageDecoded);
            } catch (SMPPException e) {
                String s = new StringBuffer(128).
                            append("Failed to re-encode test message. Exception: ").
                            append(e.toString()).
                            toString();
                fail(s);
            }

            assertEquals("Re-encoded with different data_coding parameter.",
                    deliverSm.getDataCoding(), pduEncoded.getDataCoding());
            assertEquals("Re-encoded with different short_message parameter.",
                    deliverSm.getShortMessage(), pduEncoded.getShortMessage());

        } catch ( PropertyNotFoundException pnfe) {
            fail("Expected property missing from decoded message: " + pnfe);
        }
    }


    /**
     * Chosen for byte[] arguments instead of TestCase.assertEquals(String, Object, Object), which
     * would compare arrays by reference. Lengths are checked first so the message can report both
     * lengths. fail throws, so the last fail runs only on a length mismatch. Neither argument may
     * be null, because .length is read on both.
     */
    private final void assertEquals(String diagnostic, byte[] expected, byte[] actual) {
		if (expected.length == actual.length)
		{
			if (Arrays.equals(expected, actual)) { return; }

			String s = new StringBuffer(128).
		        			append(diagnostic).
		        			append(" Lengths match but content differs.").
		        			toString();
			fail(s);
		}

		String s = new StringBuffer(128).
	    			append(diagnostic).
	    			append(" Expected length:").append(expected.length).
	    			append(" Actual length:").append(actual.length).
	    			toString();
		fail(s);

    }

    /**
     * Fills every submit_sm field from the TEST_ constants. The short message is
     * TEST_SHORT_MESSAGE_TEXT in the platform default charset. Setter exceptions propagate to the
     * caller, which turns them into a test failure.
     */
    private final void populateSubmitSm(SmppPduSubmitSm submitSm)
            throws SMPPException {
        submitSm.setServiceType(TEST_SERVICE_TYPE);
        submitSm.setSourceAddrTon(TEST_SOURCE_ADDR_TON);
        submitSm.setSourceAddrNpi(TEST_SOURCE_ADDR_NPI);
        submitSm.setSourceAddr(TEST_SOURCE_ADDR);
        submitSm.setDestAddrTon(TEST_DEST_ADDR_TON);
        submitSm.setDestAddrNpi(TEST_DEST_ADDR_NPI);
        submitSm.setDestinationAddr(TEST_DESTINATION_ADDR);
        submitSm.setEsmClass(TEST_ESM_CLASS);
        submitSm.setProtocolId(TEST_PROTOCOL_ID);
        submitSm.setPriorityFlag(TEST_PRIORITY_FLAG);
        submitSm.setScheduleDeliveryTime(TEST_SCHEDULE_DELIVERY_TIME);
        submitSm.setValidityPeriod(TEST_VALIDITY_PERIOD);
        submitSm.setRegisteredDelivery(TEST_REGISTERED_DELIVERY);
        submitSm.setReplaceIfPresentFlag(TEST_REPLACE_IF_PRESENT_FLAG);
        submitSm.setDataCoding(TEST_DATA_CODING);
        submitSm.setSmDefaultMessageId(TEST_SM_DEFAULT_MSG_ID);
        submitSm.setShortMessage(TEST_SHORT_MESSAGE_TEXT.getBytes());
    }

	/**
	 * Mirror of populateSubmitSm for deliver_sm, with identical values, so submit and deliver
	 * tests start from the same data.
	 */
	private final void populateDeliverSm(SmppPduDeliverSm deliverSm)
	        throws SMPPException {
	    deliverSm.setServiceType(TEST_SERVICE_TYPE);
	    deliverSm.setSourceAddrTon(TEST_SOURCE_ADDR_TON);
	    deliverSm.setSourceAddrNpi(TEST_SOURCE_ADDR_NPI);
	    deliverSm.setSourceAddr(TEST_SOURCE_ADDR);
	    deliverSm.setDestAddrTon(TEST_DEST_ADDR_TON);
	    deliverSm.setDestAddrNpi(TEST_DEST_ADDR_NPI);
	    deliverSm.setDestinationAddr(TEST_DESTINATION_ADDR);
	    deliverSm.setEsmClass(TEST_ESM_CLASS);
	    deliverSm.setProtocolId(TEST_PROTOCOL_ID);
	    deliverSm.setPriorityFlag(TEST_PRIORITY_FLAG);
	    deliverSm.setScheduleDeliveryTime(TEST_SCHEDULE_DELIVERY_TIME);
	    deliverSm.setValidityPeriod(TEST_VALIDITY_PERIOD);
	    deliverSm.setRegisteredDelivery(TEST_REGISTERED_DELIVERY);
	    deliverSm.setReplaceIfPresentFlag(TEST_REPLACE_IF_PRESENT_FLAG);
	    deliverSm.setDataCoding(TEST_DATA_CODING);
	    deliverSm.setSmDefaultMessageId(TEST_SM_DEFAULT_MSG_ID);
	    deliverSm.setShortMessage(TEST_SHORT_MESSAGE_TEXT.getBytes());
	}

    /**
     * Builds length octet, then UDH, then payload. Example: the 11-byte header and a 1-byte
     * payload give a 13-byte array. Its first byte is 11, the header sits at indexes 1 to 11, and
     * the payload at index 12.
     */
    private byte[] prependUdh(byte[] shortMessage) {
        byte[] tmp = new byte[1 + TEST_SHORT_MESSAGE_UDH.length + shortMessage.length];
        tmp[0] = (byte) TEST_SHORT_MESSAGE_UDH.length;
        System.arraycopy(TEST_SHORT_MESSAGE_UDH, 0, tmp, 1, TEST_SHORT_MESSAGE_UDH.length);
        System.arraycopy(shortMessage, 0, tmp, TEST_SHORT_MESSAGE_UDH.length + 1, shortMessage.length);
        return tmp;
    }

    /**
     * Shared receipt checks. Requires content type message/delivery-status and exactly one
     * recipient whose address is TEST_DESTINATION_ADDR, the PDU's source in these tests, of type
     * SMS with ton 1 and npi 1. Returns that recipient so the caller can check reason code and
     * timestamp.
     */
    private PropertySet verifyDeliveryReport(Message decodedMessage)
        throws PropertyNotFoundException {
        assertEquals("Unexpected delivery content type ", "message/delivery-status", decodedMessage.getString(Prop.CONTENT_TYPE));
        PropertySet[] recipients = decodedMessage.getPropertySetArrayReadOnly(Prop.DELIVERY_STATUS_RECIPIENTS);
        assertEquals("Invalid number of delivery report recipients", 1, recipients.length);
        PropertySet recipient = recipients[0];
        assertEquals("Invalid recipient address", TEST_DESTINATION_ADDR, recipient.getString(Prop.ADDRESS));
        assertEquals("Invalid recipient address type", "SMS", recipient.getString(Prop.ADDRESS_TYPE));
        assertEquals("Invalid recipient address ton", 1, recipient.getInt(SMSProp.SMS_TON));
        assertEquals("Invalid recipient address npi", 1, recipient.getInt(SMSProp.SMS_NPI));
        // Worked value: SMPP:353871111111:353872222222:499602D2, that is the PDU's destination,
        // then its source, then the hex receipted id. Only the first entry of the correlation-id
        // array is compared.
        String correlationID = new StringBuffer(32).
                    	    append("SMPP").
                    	    append(":").
                    	    append(TEST_SOURCE_ADDR).
                    	    append(":").
                    	    append(TEST_DESTINATION_ADDR).
                    	    append(":").
                    	    append(RECEIPTED_MESSAGE_ID).
                		    toString();
        assertEquals("Invalid correlation id", correlationID, recipient.getStringArray(Prop.DELIVERY_CORRELATION_ID)[0]);
        // Both message_state 2 and the stat:DELIVRD text are expected to give DELIVERY_STATUS 0.
        assertEquals("Invalid message state", 0, recipient.getInt(Prop.DELIVERY_STATUS));
        return recipient;
    }

	/**
	 * deliver_sm version of the reply-path check. It also requires the decoded ESM_CLASS byte to
	 * equal the PDU's esm_class.
	 */
	private final void verifyReplyFlagDeliver(SMPPMessageTranscoder transcoder, SmppPduDeliverSm deliverSm){
		// A SMS Reply flag can be extracted from the ESM Class
		try {
			try {
				deliverSm.setEsmClass((byte) -128);
			} catch (SMPPException smppe){
				fail ("Could not set ESM Class of the test message.");
			}

			Message messageDecoded = null;
			try {
				messageDecoded = transcoder.decodeDeliverSm(deliverSm);
			}	catch (SMPPException smppe) {
				fail ("Decoding has failed.");
			}

			assertTrue("No SMS_SERVICE_CENTER_REPLY_PATH present in decoded message.",
			                messageDecoded.containsProperty(SMSProp.SMS_SERVICE_CENTER_REPLY_PATH));
			assertTrue ("SMS_SERVICE_CENTER_REPLY_PATH has been decoded incorrectly.",
			                messageDecoded.getBoolean(SMSProp.SMS_SERVICE_CENTER_REPLY_PATH));

            assertTrue("No ESM_CLASS present in decoded message.",
                            messageDecoded.containsProperty(SMPPProp.ESM_CLASS));
            assertEquals("ESM_CLASS has not been preserved correctly.", 
            				messageDecoded.getByte(SMPPProp.ESM_CLASS), deliverSm.getEsmClass());


			// Encode the message back to PDU and compare relevant content.
			SmppPduDeliverSm pduEncoded = null;

			try {
				pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Reply Path property has not been preserved correctly.",
							pduEncoded.getEsmClass(), deliverSm.getEsmClass());

			// Here, unlike the submit version, the re-encoded esm_class must still equal the
			// original 0x80 after the reply-path flag is cleared.
			messageDecoded.setBoolean(SMSProp.SMS_SERVICE_CENTER_REPLY_PATH, false);
			try {
				pduEncoded = (SmppPduDeliverSm) transcoder.encodeDeliver( messageDecoded );
			} catch (SMPPException smppe) {
				fail ("Encoding back to PDU has failed.");
			}
			assertEquals("Reply Path property has not been preserved correctly.",
							pduEncoded.getEsmClass(), deliverSm.getEsmClass());
		} catch ( PropertyNotFoundException ignored) {
			//expected to be present
		}

    }

}
