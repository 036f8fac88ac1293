/*
 * Round-trips the SMPP connector's message transcoder: each test builds an agora Message fixture,
 * encodes it into an SMPP PDU, serialises that PDU to bytes and parses it back, then decodes it
 * into a Message and checks which properties survived. setUp rebuilds every fixture and a
 * protocol-version-3 transcoder before each test, so tests that change the shared ordinary message
 * cannot affect one another. encdec and getPdu carry out the byte-level step by encoding into a
 * buffer, reading the SMPP header and picking the PDU class from its command id. compare and the
 * three verify methods then judge the decoded Message. Other tests inspect the encoded PDU
 * directly to check the validity period and the short-message length limits for protocol versions
 * 3 and 2.
 */
package network365.agora.unittest.connector.smpp;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduAlertNotification;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindReceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindReceiverResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransceiverResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransmitter;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransmitterResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduCancelSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduCancelSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDataSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDataSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduEnquireLink;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduEnquireLinkResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduGenericNack;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduOutbind;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduQuerySm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduQuerySmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduReplaceSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduReplaceSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMulti;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMultiResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduUnbind;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduUnbindResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;

import org.apache.log4j.Category;

/**
 * The test case also implements ServiceContext, so the object itself is passed to each
 * ConnectionContext it builds and supplies the logEvent methods.
 */
public class MessageTranscoderTest extends TestCase implements ServiceContext
{
    /**
     * Sink for log events that logEvent maps to log4j severities.
     */
    private static final Category log =
        Category.getInstance(MessageTranscoderTest.class);

    /**
     * Baseline plain-text SMS with one SMS recipient and one SMS sender; every other message
     * fixture starts as a copy of it.
     */
    private Message                      ordinary;
    private Message                      ordinaryHighPriority;
    /**
     * Carries 254 distinct SMS recipients, so encodeSubmit must produce a multi-recipient submit
     * PDU.
     */
    private Message                      ordinaryMaxRecipients;
    /**
     * Mixes two identical SMS recipients with one SMTP recipient; the decoded result is compared
     * with ordinaryMultipleRecipientsCompareTo, not with this message.
     */
    private Message                      ordinaryMultipleRecipients;
    private Message                      ordinaryMultipleRecipientsCompareTo; // Strips down the original to the same as will be received.
    /**
     * Binary message whose user data header is given only as separate concatenation and port
     * properties.
     */
    private Message                      ordinaryBinaryContentUdh;
    /**
     * Binary message whose user data header is given only as raw pre-encoded bytes, with the same
     * content as ordinaryBinaryContentUdh.
     */
    private Message                      ordinaryBinaryContentPreencodedUdh;
    /**
     * Binary message with both a pre-encoded header and separate port properties, used to check
     * which source the decoded message keeps.
     */
    private Message                      ordinaryBinaryContentMixedUdh;
    /**
     * Delivery-status message with a MESSAGE_ID that decodeDeliverSm must reject.
     */
    private Message                      ordinaryInvalidMessageId;
    private Address                      toSms;
    private Address                      toSmtp;
    private Address                      fromSms;

    /**
     * Shared connector configuration; setUp sets its default SMSC charset.
     */
    private SmppConnectorConfig          smppConnectorConfig;
    /**
     * Protocol-version-3 context; every PDU built in getPdu uses it, whatever transcoder produced
     * the bytes.
     */
    private ConnectionContext            connectionContext;
    /**
     * Transcoder under test, built from the configuration and the version-3 context.
     */
    private SMPPMessageTranscoder        transcoder;

    public MessageTranscoderTest(String name)
    {
        super(name);
    }
    
    /**
     * Maps numeric event levels onto log4j severities: 50 and 60 become debug, 55 and 65 info, 70
     * and 75 warn, 80 error, 85 and 90 fatal. Any other level, such as the 1 used in
     * testSubmitExpiryDate, matches no case and is not logged.
     */
    public void logEvent(int level, Object event)
    {
        // Paired cases share one log call by falling through, so the first value of each pair must
        // stay directly above the second.
        switch (level)
        {
        case 50: /* FALL THOUGH */
        case 60:
            log.debug(event);
            break;
        case 55: /* FALL THOUGH */
        case 65:
            log.info(event);
            break;
        case 70: /* FALL THOUGH */
        case 75:
            log.warn(event);
            break;
        case 80:
            log.error(event);
            break;
        case 85: /* FALL THOUGH */
        case 90:
            log.fatal(event);
            break;
        }
    }
    
    /**
     * The three-argument form makes the running test fail as soon as anything calls it.
     */
    public void logEvent(int level, int locationID, Object event)
    {
        fail("Deprecated logEvent() called. Please correct.");
    }
    
    /**
     * JUnit calls this before every test method, so each test gets new addresses, messages and
     * transcoder. That is why tests may overwrite properties of ordinary without affecting later
     * tests.
     */
    public void setUp()
    {
        toSms = MessageFactory.createAddress();
        toSms.setString(Prop.ADDRESS_TYPE, "SMS");
        toSms.setString(Prop.ADDRESS, "353870000001");
        // TON and NPI are set on the SMS addresses only; compare never reads them, so they are not
        // checked after decoding.
        toSms.setInt(SMSProp.SMS_TON, 0x01);
        toSms.setInt(SMSProp.SMS_NPI, 0x01);

        toSmtp = MessageFactory.createAddress();
        toSmtp.setString(Prop.ADDRESS_TYPE, "SMTP");
        toSmtp.setString(Prop.ADDRESS, "recipient@mail.example");

        fromSms = MessageFactory.createAddress();
        fromSms.setString(Prop.ADDRESS_TYPE, "SMS");
        fromSms.setString(Prop.ADDRESS, "353870000002");
        fromSms.setInt(SMSProp.SMS_TON, 0x01);
        fromSms.setInt(SMSProp.SMS_NPI, 0x01);

        ordinary = MessageFactory.createMessage();
        ordinary.setString(Prop.CONTENT_TYPE, "text/plain");
        ordinary.setString(Prop.TEXT_CONTENT, "Hello, World!");
        // TO and FROM are one-element arrays; compare walks these arrays by index, so order and
        // length matter.
        ordinary.setPropertySetArray(Prop.TO, new Address[] {toSms});
        ordinary.setPropertySetArray(Prop.FROM, new Address[] {fromSms});
        
        ordinaryHighPriority = MessageFactory.createMessage();
        // The copy happens first and the priority is set afterwards, so the variant differs from
        // ordinary only in PRIORITY.
        ordinary.copyTo(ordinaryHighPriority);
        ordinaryHighPriority.setInt(Prop.PRIORITY, 9);

        // Builds 254 recipients whose address strings are the loop counters "0" to "253", so each
        // one is different.
        List maxRecipientsList = new ArrayList(254);
        for (int i = 0; i < 254; i++)
        {
            Address addr = MessageFactory.createAddress();
            addr.setString(Prop.ADDRESS_TYPE, "SMS");
            addr.setString(Prop.ADDRESS, String.valueOf(i));
            addr.setInt(SMSProp.SMS_TON, 0x01);
            addr.setInt(SMSProp.SMS_NPI, 0x01);
            maxRecipientsList.add(addr);
        }
        ordinaryMaxRecipients = MessageFactory.createMessage();
        ordinary.copyTo(ordinaryMaxRecipients);
        // setToList replaces the single recipient copied from ordinary with the 254-entry list.
        ordinaryMaxRecipients.setToList(maxRecipientsList);
        
        ordinaryMultipleRecipients = MessageFactory.createMessage();        
        ordinary.copyTo(ordinaryMultipleRecipients);
        // Make the `to' list contain duplicates, different types.
        ordinaryMultipleRecipients.setPropertySetArray(
            Prop.TO, new Address[] {toSms, toSms, toSmtp});

        // Keeps both duplicate SMS entries in order, because compare matches the TO arrays
        // position by position and a decoded message that removed duplicates would fail.
        ordinaryMultipleRecipientsCompareTo = MessageFactory.createMessage();        
        ordinary.copyTo(ordinaryMultipleRecipientsCompareTo);
        // The expected `to' list keeps only the SMS recipients.
        ordinaryMultipleRecipientsCompareTo.setPropertySetArray(
            Prop.TO, new Address[] {toSms, toSms});

        //
        // Binary content with a pre-encoded UDH:
        //    concatenation (reference 1, 2 parts, part 1) and
        //    16 bit port addressing (0x1851 / 0x1851).
        //
        ordinaryBinaryContentPreencodedUdh = MessageFactory.createMessage();
        ordinary.copyTo(ordinaryBinaryContentPreencodedUdh);
        ordinaryBinaryContentPreencodedUdh.setString(
            Prop.CONTENT_TYPE, "application/x-network365-agora-gsm-binary");        
        ordinaryBinaryContentPreencodedUdh.setBytes(
            Prop.BINARY_CONTENT, new byte[] {(byte) 0x00});
        // The header array is 11 bytes long; verifyUdhMessage and verifyPreencodedUdhMessage both
        // expect exactly 11 bytes back.
        ordinaryBinaryContentPreencodedUdh.setBytes(
            SMSProp.SMS_UDH_PREENCODED,
            new byte[] {
                (byte) 0x00, (byte) 0x03, (byte) 0x01, (byte) 0x02,
                (byte) 0x01, (byte) 0x05, (byte) 0x04, (byte) 0x18, 
                (byte) 0x51, (byte) 0x18, (byte) 0x51
            });
        
        //
        // Binary content with the same UDH given as individual properties.
        //
        ordinaryBinaryContentUdh = MessageFactory.createMessage();
        ordinary.copyTo(ordinaryBinaryContentUdh);
        ordinaryBinaryContentUdh.setString(
            Prop.CONTENT_TYPE, "application/x-network365-agora-gsm-binary");        
        ordinaryBinaryContentUdh.setBytes(
            Prop.BINARY_CONTENT, new byte[] {(byte) 0x00});
        // The concatenation values are stored as shorts and the ports as ints, matching the
        // getShort and getInt calls the verify methods make on the decoded message.
        ordinaryBinaryContentUdh.setShort(
            SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE, (short) 0x0001);
        ordinaryBinaryContentUdh.setShort(
            SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM, (short) 0x0002);
        ordinaryBinaryContentUdh.setShort(
            SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE, (short) 0x0001);
        ordinaryBinaryContentUdh.setInt(
            SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS, 0x1851);
        ordinaryBinaryContentUdh.setInt(
            SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS, 0x1851);

        //
        // Mixed UDH content: a pre-encoded concatenation element
        // (reference 5, 2 parts, part 1) plus port addresses given as
        // properties. Only the pre-encoded UDH is expected back.
        //
        ordinaryBinaryContentMixedUdh = MessageFactory.createMessage();
        ordinary.copyTo(ordinaryBinaryContentMixedUdh);
        ordinaryBinaryContentMixedUdh.setString(
            Prop.CONTENT_TYPE, "application/x-network365-agora-gsm-binary");
        ordinaryBinaryContentMixedUdh.setBytes(
            Prop.BINARY_CONTENT, new byte[] {(byte) 0x00});
        // Only 5 header bytes are given, with no port element; verifyMixedUdhMessage expects this
        // 5-byte length and a reference of 5.
        ordinaryBinaryContentMixedUdh.setBytes(
            SMSProp.SMS_UDH_PREENCODED,
            new byte[] {
                (byte) 0x00, (byte) 0x03, (byte) 0x05, (byte) 0x02,
                (byte) 0x01
            });
        // These port properties sit beside the pre-encoded header; verifyMixedUdhMessage requires
        // that they are absent after decoding, so the pre-encoded bytes take precedence.
        ordinaryBinaryContentMixedUdh.setInt(
            SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS, 0x1851);
        ordinaryBinaryContentMixedUdh.setInt(
            SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS, 0x1851);
        
        ordinaryInvalidMessageId = MessageFactory.createMessage();
        ordinary.copyTo(ordinaryInvalidMessageId);
        ordinaryInvalidMessageId.setString(
            Prop.CONTENT_TYPE, "message/delivery-status");
        // The encoder must accept this message; only decodeDeliverSm is expected to reject it, as
        // testDeliverInvalidMessageId checks.
        ordinaryInvalidMessageId.setString(Prop.MESSAGE_ID, "111111111111");
        
        smppConnectorConfig = new SmppConnectorConfig();
        // With a one-byte-per-character charset, the short-message byte counts checked in
        // testMessageLength equal the character counts of the text.
        smppConnectorConfig.setSmscDefaultCharset("us-ascii");
        
        connectionContext = new ConnectionContext(this);
        // testMessageLength relies on version 3 to accept 254 characters and reject 255.
        connectionContext.protocolVersion = 3;

        transcoder = new SMPPMessageTranscoder(
            smppConnectorConfig, connectionContext);
    }
    
    /**
     * Encodes ordinary as a single-recipient submit and expects the decoded message to match on
     * the fields compare checks.
     */
    public void testSubmitSmOrdinary()
    {
        try
        {
            SmppPdu pdu;

            pdu = transcoder.encodeSubmit(ordinary);
            // The cast assumes encodeSubmit chose a single-recipient submit for one recipient; any
            // other PDU type ends the test with a ClassCastException, which the catch turns into a
            // failure.
            Message out = transcoder.decodeSubmitSm((SmppPduSubmitSm) encdec(pdu));

            // fail throws an AssertionFailedError, which is an Error and not an Exception, so the
            // catch below does not swallow it.
            if (!compare(ordinary, out))
            {
                fail("Messages don't match.");
            }
        }
        catch (Exception smppe)
        {
            fail("Problems encoding/decoding/comparing the message. " +
                "Exception: " + smppe);
        }
    }
    
    /**
     * compare does not read PRIORITY, so this only shows that a priority-9 message still
     * round-trips its content and addresses.
     */
    public void testSubmitSmHighPriority()
    {
        try
        {
            SmppPdu pdu;

            pdu = transcoder.encodeSubmit(ordinaryHighPriority);
            Message out =
                transcoder.decodeSubmitSm((SmppPduSubmitSm) encdec(pdu));

            if (!compare(ordinaryHighPriority, out))
            {
                fail("Messages don't match.");
            }
        }
        catch (Exception smppe)
        {
            fail("Problems encoding/decoding/comparing the message. " +
                "Exception: " + smppe);
        }
    }
    
    /**
     * Encodes 254 recipients and decodes the resulting multi-recipient PDU, requiring every
     * address to come back in its original order.
     */
    public void testSubmitMultiMaxRecipients()
    {
        try
        {
            SmppPdu pdu;

            pdu = transcoder.encodeSubmit(ordinaryMaxRecipients);
            // encodeSubmit's return is cast to the multi-recipient type here, so with more than
            // one recipient it must produce that PDU type.
            Message out =
                transcoder.decodeSubmitMulti((SmppPduSubmitMulti) encdec(pdu));

            if (!compare(ordinaryMaxRecipients, out))
            {
                fail("Messages don't match.");
            }
        }
        catch (Exception smppe)
        {
            fail("Problems encoding/decoding/comparing the message. " +
                "Exception: " + smppe);
        }
    }
    
    /**
     * Encodes two duplicate SMS recipients plus one SMTP recipient and expects only the two SMS
     * entries back.
     */
    public void testSubmitMultiMultiRecipients()
    {
        try
        {
            SmppPdu pdu;

            pdu = transcoder.encodeSubmit(ordinaryMultipleRecipients);
            Message out =
                transcoder.decodeSubmitMulti((SmppPduSubmitMulti) encdec(pdu));

            // The decoded message is checked against the stripped expected copy, not against the
            // input, because the SMTP address is not expected in the SMPP PDU.
            if (!compare(ordinaryMultipleRecipientsCompareTo, out))
            {
                fail("Messages don't match.");
            }
        }
        catch (Exception smppe)
        {
            fail("Problems encoding/decoding/comparing the message. " +
                "Exception: " + smppe);
        }
    }

    /**
     * Catches only SMPPException, so a ClassCastException or other runtime error is reported as a
     * test error and not as a failure.
     */
    public void testSubmitUdh()
    {
        // Initialised to null so the compiler accepts the use after the try; if transcoding
        // throws, fail ends the test before verifyUdhMessage sees a null.
        SmppPdu pdu = null;
        Message out = null;
        
        try
        {
            pdu = transcoder.encodeSubmit(ordinaryBinaryContentUdh);
            out = transcoder.decodeSubmitSm((SmppPduSubmitSm) encdec(pdu));
        }
        catch (SMPPException e)
        {
            fail("Failed to transcode the test message. Exception:" + e);
        }
        // Separate UDH properties on input must come back both as an 11-byte pre-encoded header
        // and as parsed properties.
        verifyUdhMessage(out);
    }

    /**
     * Pre-encoded input must come back with the same 11 bytes and with the concatenation and port
     * values parsed out of them.
     */
    public void testSubmitPreencodedUdh()
    {
        SmppPdu pdu = null;
        Message out = null;
        
        try
        {
            pdu = transcoder.encodeSubmit(ordinaryBinaryContentPreencodedUdh);
            out = transcoder.decodeSubmitSm((SmppPduSubmitSm) encdec(pdu));
        }
        catch (SMPPException e)
        {
            fail("Failed to transcode the test message. Exception:" + e);
        }
        verifyPreencodedUdhMessage(out);
    }
    
    /**
     * Checks that a pre-encoded header wins over separately given port properties in the submit
     * path.
     */
    public void testSubmitMixedUdh()
    {
        SmppPdu pdu = null;
        Message out = null;
        
        try
        {
            pdu = transcoder.encodeSubmit(ordinaryBinaryContentMixedUdh);
            out = transcoder.decodeSubmitSm((SmppPduSubmitSm) encdec(pdu));
        }
        catch (SMPPException e)
        {
            fail("Failed to transcode the test message. Exception:" + e);
        }
        verifyMixedUdhMessage(out);
    }

    /**
     * Same round trip as testSubmitSmOrdinary, but through the deliver PDU encoder and decoder.
     */
    public void testDeliverSmOrdinary()
    {
        try
        {
            SmppPdu pdu;

            pdu = transcoder.encodeDeliver(ordinary);
            Message out =
                transcoder.decodeDeliverSm((SmppPduDeliverSm) encdec(pdu));

            if (!compare(ordinary, out))
            {
                fail("Messages don't match.");
            }
        }
        catch (Exception smppe)
        {
            fail("Problems encoding/decoding/comparing the message. " +
                "Exception: " + smppe);
        }
    }
    
    /**
     * As with the submit variant, priority itself is not compared.
     */
    public void testDeliverSmHighPriority()
    {
        try
        {
            SmppPdu pdu;

            pdu = transcoder.encodeDeliver(ordinaryHighPriority);
            Message out =
                transcoder.decodeDeliverSm((SmppPduDeliverSm) encdec(pdu));

            if (!compare(ordinaryHighPriority, out))
            {
                fail("Messages don't match.");
            }
        }
        catch (Exception smppe)
        {
            fail("Problems encoding/decoding/comparing the message. " +
                "Exception: " + smppe);
        }
    }
    
    /**
     * The deliver path must give the same UDH result as the submit path for header properties
     * given separately.
     */
    public void testDeliverUdh()
    {
        SmppPdu pdu = null;
        Message out = null;
        
        try
        {
            pdu = transcoder.encodeDeliver(ordinaryBinaryContentUdh);
            out = transcoder.decodeDeliverSm((SmppPduDeliverSm) encdec(pdu));
        }
        catch (SMPPException e)
        {
            fail("Failed to transcode the test message. Exception:" + e);
        }
        verifyUdhMessage(out);
    }
    
    /**
     * The deliver path must keep and parse pre-encoded header bytes as the submit path does.
     */
    public void testDeliverPreencodedUdh()
    {
        SmppPdu pdu = null;
        Message out = null;
        
        try
        {
            pdu = transcoder.encodeDeliver(ordinaryBinaryContentPreencodedUdh);
            out = transcoder.decodeDeliverSm((SmppPduDeliverSm) encdec(pdu));
        }
        catch (SMPPException e)
        {
            fail("Failed to transcode the test message. Exception:" + e);
        }
        verifyPreencodedUdhMessage(out);
    }

    /**
     * The deliver path must also drop separate port properties when a pre-encoded header is
     * present.
     */
    public void testDeliverMixedUdh()
    {
        SmppPdu pdu = null;
        Message out = null;
        
        try
        {
            pdu = transcoder.encodeDeliver(ordinaryBinaryContentMixedUdh);
            out = transcoder.decodeDeliverSm((SmppPduDeliverSm) encdec(pdu));
        }
        catch (SMPPException e)
        {
            fail("Failed to transcode the test message. Exception:" + e);
        }
        verifyMixedUdhMessage(out);
    }
    
    /**
     * Encoding must succeed, while decoding the round-tripped deliver PDU must throw SMPPException
     * because of the message id.
     */
    public void testDeliverInvalidMessageId()
    {
        SmppPdu pdu = null;
        Message out = null;

        try
        {
            // If encoding throws, fail ends the test here, so the null pdu never reaches encdec.
            pdu = transcoder.encodeDeliver(ordinaryInvalidMessageId);
        }
        catch (Exception e)
        {
            fail("Failed to encode the test message:" + e);
        }

        try
        {
            // A decode that returns normally reaches the fail call. Its AssertionFailedError is
            // not an SMPPException, so it escapes the catch and the test fails.
            out = transcoder.decodeDeliverSm((SmppPduDeliverSm) encdec(pdu));
            fail("Expected SMPPException for invalid message id was not caught");
        }
        catch (SMPPException e)
        {
            // pass
        }
    }

    /**
     * Sends the separate-property UDH message through the data PDU encoder and decoder instead of
     * submit or deliver.
     */
    public void testDataSmUdh()
    {
        SmppPdu pdu = null;
        Message out = null;
        
        try
        {
            // encodeDataSm's result goes through the same byte round trip, and getPdu must map its
            // command id to the data PDU class for the cast to hold.
            pdu = transcoder.encodeDataSm(ordinaryBinaryContentUdh);
            out = transcoder.decodeDataSm((SmppPduDataSm) encdec(pdu));
        }
        catch (SMPPException e)
        {
            fail("Failed to transcode the test message. Exception:" + e);
        }
        verifyUdhMessage(out);
    }
    
    /**
     * Data PDU variant of the pre-encoded header check.
     */
    public void testDataSmPreencodedUdh()
    {
        SmppPdu pdu = null;
        Message out = null;
        
        try
        {
            pdu = transcoder.encodeDataSm(ordinaryBinaryContentPreencodedUdh);
            out = transcoder.decodeDataSm((SmppPduDataSm) encdec(pdu));
        }
        catch (SMPPException e)
        {
            fail("Failed to transcode the test message. Exception:" + e);
        }
        verifyPreencodedUdhMessage(out);
    }

    /**
     * Data PDU variant of the mixed header check, where the pre-encoded bytes must win.
     */
    public void testDataSmMixedUdh()
    {
        SmppPdu pdu = null;
        Message out = null;
        
        try
        {
            pdu = transcoder.encodeDataSm(ordinaryBinaryContentMixedUdh);
            out = transcoder.decodeDataSm((SmppPduDataSm) encdec(pdu));
        }
        catch (SMPPException e)
        {
            fail("Failed to transcode the test message. Exception:" + e);
        }
        verifyMixedUdhMessage(out);
    }
    
    /**
     * Checks only the encoded PDU's validity period string; nothing is decoded back.
     */
    public void testSubmitExpiryDate()
    {
        SmppPduSubmitSm pdu;
        
        // The validity period is written in GMT.
        Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        // d and c hold the same instant, so the expected string and the expiry date written into
        // the message describe the same moment.
        Date d = c.getTime();
        
        // This changes ordinary for this test only, because setUp rebuilds it before the next
        // test.
        ordinary.setDate(Prop.EXPIRY_DATE, d);
        
        // Builds a two-digit year, month, day, hour and minute string. Calendar months count from
        // 0, so a MONTH value of 0 becomes pad2(1) = "01", and the year keeps two digits by
        // subtracting 2000. Seconds and any later fields are left out, so only this prefix of the
        // validity period is checked.
        String dateString =
            new StringBuffer(128)
                .append(pad2(c.get(Calendar.YEAR) - 2000))
                .append(pad2(c.get(Calendar.MONTH) + 1))
                .append(pad2(c.get(Calendar.DATE)))
                .append(pad2(c.get(Calendar.HOUR_OF_DAY)))
                .append(pad2(c.get(Calendar.MINUTE)))
                .toString();

        try
        {
            pdu = (SmppPduSubmitSm) transcoder.encodeSubmit(ordinary);
            // No byte round trip is needed, because getValidityPeriod reads the value set by
            // encodeSubmit.
            String validityPeriod = pdu.getValidityPeriod();

            if (!validityPeriod.startsWith(dateString))
            {
                logEvent(1, "Date string " + dateString);
                logEvent(1, "Validity Period" + validityPeriod);
                fail("Validity period " + validityPeriod +
                    " does not start with " + dateString);
            }
        }
        catch (Exception smppe)
        {
            fail("Problems encoding/decoding/comparing the message. " +
                "Exception: " + smppe);
        }
    }

    /**
     * Uses 254 and 255 characters under protocol version 3, then 160 and 161 under version 2: the
     * shorter of each pair must encode at full length, and the longer must raise
     * SMPPEncodingException.
     */
    public void testMessageLength()
    {
        // Starts empty; the loop below adds 254 single-byte characters.
        StringBuffer message = new StringBuffer(256);
        
        // Simple test: make sure the pdu gets our correct short message length
        for (int i = 0; i < 254; i++)
        {
            message.append("a");
        }
        
        ordinary.setString(Prop.TEXT_CONTENT, message.toString());
        
        try
        {
            SmppPduSubmitSm pdu = (SmppPduSubmitSm)
                transcoder.encodeSubmit(ordinary);
            // With the us-ascii charset, 254 characters must give a short-message array of exactly
            // 254 bytes.
            assertEquals("Unxpected pdu message length", message.length(),
                pdu.getShortMessage().length);
        }
        catch (Exception smppe)
        {
            fail("Problems encoding/decoding/comparing the message. " +
                "Exception: " + smppe);
        }
        
        // Test: message too long for the pdu.  should throw an exception
        
        message.append("a");
        // The buffer now holds 255 characters, one past the accepted version-3 length.
        ordinary.setString(Prop.TEXT_CONTENT, message.toString());
        
        try
        {
            // should throw a SMPPEncodingException
            transcoder.encodeSubmit(ordinary);
            // Reached only if encoding returned normally; the AssertionFailedError is not an
            // SMPPEncodingException, so the catch below does not hide it.
            fail("should have caught an encoding exception because the " +
                "message was too long");
        }
        catch (SMPPEncodingException e)
        {
            // this is expected, it does not indicate test failure
        }
        
        // Test: make sure the pdu gets our correct short message length
        // testing with protocol version 2
        
        ConnectionContext connectionContextV2 = new ConnectionContext(this);
        // A second context pinned to version 2 shows the length limit depends on the protocol
        // version held in the context.
        connectionContextV2.protocolVersion = 2;
        
        // Reuses the shared configuration so that only the protocol version differs from the main
        // transcoder.
        SMPPMessageTranscoder transcoderV2 =
            new SMPPMessageTranscoder(smppConnectorConfig, connectionContextV2);
        
        // A new buffer is needed because the old one still holds 255 characters.
        message = new StringBuffer(256);
                
        // Simple test: make sure the pdu gets our correct short message length
        for (int i = 0; i < 160; i++)
        {
            message.append("b");
        }
        
        // 160 characters, which version 2 must accept in full.
        ordinary.setString(Prop.TEXT_CONTENT, message.toString());
        
        try
        {
            SmppPduSubmitSm pdu = (SmppPduSubmitSm)
                transcoderV2.encodeSubmit(ordinary);
            // The short-message array must hold all 160 bytes, not a truncated copy.
            assertEquals("Unxpected pdu message length", message.length(),
                pdu.getShortMessage().length);
        }
        catch (Exception smppe)
        {
            fail("Problems encoding/decoding/comparing the message. " +
                "Exception: " + smppe);
        }
        
        // Test: message too long for the pdu.  should throw an exception
        
        message.append("a");
        // 161 characters, one past the length version 2 accepts, so encoding must throw.
        ordinary.setString(Prop.TEXT_CONTENT, message.toString());
        
        try
        {
            // should throw a SMPPEncodingException
            transcoderV2.encodeSubmit(ordinary);
            fail("should have caught an encoding exception because the " +
                "message was too long");
        }
        catch (SMPPEncodingException e)
        {
            // this is expected, it does not indicate test failure
        }
    }
    
    /**
     * Runs every test method of this class in JUnit's text runner when the class is started
     * directly.
     */
    public static void main(String[] args)
    {
        TestRunner.run(new TestSuite(MessageTranscoderTest.class));
    }
    
    /**
     * Checks a decoded binary message whose header came from separate properties: it needs the
     * binary content type, an 11-byte pre-encoded header, the single zero content byte, and
     * reference 1, maximum 2, sequence 1 and both ports 0x1851.
     */
    private void verifyUdhMessage(Message out)
    {
        try
        {    
            // Every property is checked with containsProperty before it is read, so a missing
            // property fails with its own message and not through the PropertyNotFoundException
            // path.
            assertTrue(
                "No CONTENT_TYPE present in decoded message.",
                out.containsProperty(Prop.CONTENT_TYPE));
            assertEquals(
                "Incorrect content type in decoded message.",
                "application/x-network365-agora-gsm-binary",
                out.getString(Prop.CONTENT_TYPE));
            
            assertTrue(
                "No pre-encoded UDH in the decoded message.",
                out.containsProperty(SMSProp.SMS_UDH_PREENCODED));
            // The decoder must rebuild the full 11-byte header from the separate properties,
            // matching the length of the pre-encoded fixture.
            assertEquals(
                "Incorrect UDH length.",
                11, out.getBytes(SMSProp.SMS_UDH_PREENCODED).length);

            assertTrue(
                "No BINARY_CONTENT present in decoded message.",
                out.containsProperty(Prop.BINARY_CONTENT));
            // The one-byte payload must come back unchanged, with length 1 and value 0.
            byte[] dest = out.getBytes(Prop.BINARY_CONTENT);
            assertEquals("Binary content is incorrect length.", 1, dest.length);
            assertEquals("Binary content decoded incorrectly.", 0, dest[0]);
            
            assertTrue(
                "No UDH message reference.",
                out.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE));
            assertTrue(
                "No UDH message maximum.",
                out.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM));
            assertTrue(
                "No UDH message sequence.",
                out.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE));
            assertTrue(
                "No UDH destination port.",
                out.containsProperty(SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS));
            assertTrue(
                "No UDH originator port.",
                out.containsProperty(SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS));
                        
            // The int literals are compared with the short values through JUnit's int overload of
            // assertEquals after widening.
            assertEquals("Incorrect UDH concatenated message reference. ",
                1, out.getShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE));
            assertEquals("Incorrect UDH concatenated message maximum. ",
                2, out.getShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM));
            assertEquals("Incorrect UDH concatenated message sequence. ",
                1, out.getShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE));
            assertEquals("Incorrect UDH destination port.",
                0x1851, out.getInt(SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS));
            assertEquals("Incorrect UDH originator port.",
                0x1851, out.getInt(SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS));
        }
        catch (PropertyNotFoundException e)
        {
            String s = "Unexpected PropertyNotFoundException." +
                       "\nAll properties MUST be checked for prior to rertieval.";
            fail(s);
        }
    }

    /**
     * Makes the same checks as verifyUdhMessage, because the pre-encoded fixture holds the same
     * concatenation and port content as the separate-property fixture.
     */
    private void verifyPreencodedUdhMessage(Message out)
    {
        try
        {
            assertTrue(
                "No CONTENT_TYPE present in decoded message.",
                out.containsProperty(Prop.CONTENT_TYPE));
            assertEquals(
                "Incorrect content type in decoded message.",
                "application/x-network365-agora-gsm-binary",
                out.getString(Prop.CONTENT_TYPE));
            
            assertTrue(
                "No pre-encoded UDH in the decoded message.",
                out.containsProperty(SMSProp.SMS_UDH_PREENCODED));
            // The 11 pre-encoded bytes given on input must come back with the same length.
            assertEquals(
                "Incorrect UDH length.",
                11, out.getBytes(SMSProp.SMS_UDH_PREENCODED).length);
        
            assertTrue(
                "No BINARY_CONTENT present in decoded message.",
                out.containsProperty(Prop.BINARY_CONTENT));
            byte[] dest = out.getBytes(Prop.BINARY_CONTENT);
            assertEquals("Binary content is incorrect length.", 1, dest.length);
            assertEquals("Binary content decoded incorrectly.", 0, dest[0]);

            assertTrue(
                "No UDH message reference.",
                out.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE));
            assertTrue(
                "No UDH message maximum.",
                out.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM));
            assertTrue(
                "No UDH message sequence.",
                out.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE));
            assertTrue(
                "No UDH destination port.",
                out.containsProperty(SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS));
            assertTrue(
                "No UDH originator port.",
                out.containsProperty(SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS));
            
            assertEquals("Incorrect UDH concatenated message reference. ",
                1, out.getShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE));
            assertEquals("Incorrect UDH concatenated message maximum. ",
                2, out.getShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM));
            assertEquals("Incorrect UDH concatenated message sequence. ",
                1, out.getShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE));
            assertEquals("Incorrect UDH destination port.",
                0x1851, out.getInt(SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS));
            assertEquals("Incorrect UDH originator port.",
                0x1851, out.getInt(SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS));
        }
        catch (PropertyNotFoundException e)
        {
            String s = "Unexpected PropertyNotFoundException." +
                       "\nAll properties MUST be checked for prior to rertieval.";
            fail(s);
        }
    }

    /**
     * Checks the mixed-header case: only the 5 pre-encoded bytes survive, the concatenation values
     * come from them (reference 5, maximum 2, sequence 1), and both port properties must be
     * absent.
     */
    private void verifyMixedUdhMessage(Message out)
    {
        try
        {        
            assertTrue(
                "No CONTENT_TYPE present in decoded message.",
                out.containsProperty(Prop.CONTENT_TYPE));
            assertEquals(
                "Incorrect content type in decoded message.",
                "application/x-network365-agora-gsm-binary",
                out.getString(Prop.CONTENT_TYPE));
            
            assertTrue(
                "No pre-encoded UDH in the decoded message.",
                out.containsProperty(SMSProp.SMS_UDH_PREENCODED));
            // Length 5 shows the separate port properties were not merged into the pre-encoded
            // header.
            assertEquals(
                "Incorrect UDH length.",
                5, out.getBytes(SMSProp.SMS_UDH_PREENCODED).length);
        
            assertTrue(
                "No BINARY_CONTENT present in decoded message.",
                out.containsProperty(Prop.BINARY_CONTENT));
            byte[] dest = out.getBytes(Prop.BINARY_CONTENT);
            assertEquals("Binary content is incorrect length.", 1, dest.length);
            assertEquals("Binary content decoded incorrectly.", 0, dest[0]);
            
            assertTrue(
                "No UDH message reference.",
                out.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE));
            assertTrue(
                "No UDH message maximum.",
                out.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM));
            assertTrue(
                "No UDH message sequence.",
                out.containsProperty(SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE));
            
            // Reference 5 comes from the pre-encoded bytes; the other fixtures use reference 1.
            assertEquals("Incorrect UDH concatenated message reference. ",
                5, out.getShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_REFERENCE));
            assertEquals("Incorrect UDH concatenated message maximum. ",
                2, out.getShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_MAXIMUM));
            assertEquals("Incorrect UDH concatenated message sequence. ",
                1, out.getShort(SMSProp.SMS_UDH_CONCAT_MESSAGE_SEQUENCE));
            // The ports are checked only for absence, and no values are read.
            assertTrue(
                "Unexpected UDH destination port.",
                !out.containsProperty(SMSProp.SMS_UDH_DESTINATION_PORT_ADDRESS));
            assertTrue(
                "Unexpected UDH originator port.",
                !out.containsProperty(SMSProp.SMS_UDH_ORIGINATOR_PORT_ADDRESS));
        }
        catch (PropertyNotFoundException e)
        {
            String s = "Unexpected PropertyNotFoundException." +
                       "\nAll properties MUST be checked for prior to rertieval.";
            fail(s);
        }
    }

    /**
     * Compares two messages on content type, text content and, for each TO and FROM entry in
     * order, the address and address type. Other properties such as priority or TON and NPI are
     * not read, and the method returns false at the first difference.
     */
    private final boolean compare(Message m1, Message m2)
    {
        try
        {
            // m1's value is the receiver, so a missing property on either side is handled by the
            // PropertyNotFoundException catch and not by equals.
            if (!m1.getString(Prop.CONTENT_TYPE).equals(
                m2.getString(Prop.CONTENT_TYPE)))
            {
                return (false);
            }
            
            if (!m1.getString(Prop.TEXT_CONTENT).equals(
                m2.getString(Prop.TEXT_CONTENT)))
            {
                return (false);
            }

            // Read-only arrays are enough because the method only reads the addresses.
            PropertySet[] p1 = m1.getPropertySetArrayReadOnly(Prop.TO);
            PropertySet[] p2 = m2.getPropertySetArrayReadOnly(Prop.TO);

            // A length check first keeps the index loop from running past the shorter array; one
            // extra or one missing recipient means a mismatch.
            if (p1.length != p2.length)
            {
                return (false);
            }

            // Matching goes by position, so two lists holding the same addresses in a different
            // order do not match.
            for (int i = 0, len = p1.length; i < len; i++)
            {
                if (!p1[i].getString(Prop.ADDRESS)
                    .equals(p2[i].getString(Prop.ADDRESS)))
                {
                    return (false);
                }
                if (!p1[i].getString(Prop.ADDRESS_TYPE)
                    .equals(p2[i].getString(Prop.ADDRESS_TYPE)))
                {
                    return (false);
                }
            }

            // The same pairwise checks are repeated for the sender list.
            p1 = m1.getPropertySetArrayReadOnly(Prop.FROM);
            p2 = m2.getPropertySetArrayReadOnly(Prop.FROM);

            if (p1.length != p2.length)
            {
                return (false);
            }

            for (int i = 0, len = p1.length; i < len; i++)
            {
                if (!p1[i].getString(Prop.ADDRESS)
                    .equals(p2[i].getString(Prop.ADDRESS)))
                {
                    return (false);
                }
                if (!p1[i].getString(Prop.ADDRESS_TYPE)
                    .equals(p2[i].getString(Prop.ADDRESS_TYPE)))
                {
                    return (false);
                }
            }
        }
        catch (PropertyNotFoundException opnfe)
        {
            // A missing property counts as a mismatch.
            return (false);
        }
        // Everything's cool.
        return (true);
    }

    /**
     * Left-pads values below 10 with one zero, so 7 becomes "07"; values of 10 or more are
     * returned unchanged, so a three-digit value stays three digits.
     */
    private static String pad2(int value)
    {
        return (value < 10 ? "0" + value : Integer.toString(value));
    }

    /**
     * Writes the PDU to bytes, copies the bytes into a new buffer and parses them with getPdu, so
     * each test exercises both the binary encoding and the decoding of that PDU type.
     */
    private final SmppPdu encdec(SmppPdu pdu) throws SMPPException
    {
        // encode returns the filled buffer, and its bytes are taken from that return value.
        SmppByteBuffer encBuffer = pdu.encode(new SmppByteBuffer());
        // The parse reads from a new buffer built from the raw byte array, so it does not depend
        // on the position or state of the encoding buffer.
        SmppByteBuffer decBuffer = new SmppByteBuffer(encBuffer.getBytes());
        // The result is typed by the command id found in the bytes, and the caller casts it to the
        // type it expects.
        SmppPdu dec = getPdu(decBuffer);

        return (dec);
    }

    /**
     * Reads the length and command id from the 16-byte SMPP header, takes a buffer of the stated
     * length and decodes it with the PDU class matching the command id. Every PDU is built with
     * the version-3 connectionContext.
     */
    private final SmppPdu getPdu(SmppByteBuffer data) throws SmppProtocolException
    {
        // SMPP headers are 16 bytes, and only their first two ints are used here.
        SmppByteBuffer pduHeader = data.readByteBuffer(16);
        // The header's first int is the command length, and it sets how many bytes are taken for
        // decoding.
        int dataPduLength = pduHeader.extractInt();
        // The header's second int is the command id, which selects the PDU class in the switch
        // below.
        int dataPduId = pduHeader.extractInt();
        // Only the stated number of bytes is passed to decode, so a PDU cannot read past its own
        // length.
        SmppByteBuffer pduByteBuffer = data.extractByteBuffer(dataPduLength);
        SmppPdu pdu = null;

        // Each response id is its request id with the top bit 0x80000000 set, for example
        // 0x00000004 and 0x80000004; a new pair needs both cases added here.
        switch (dataPduId)
        {
        // Submit, deliver, data and multi-recipient submit are the ids the tests above reach, and
        // their classes must match the casts in those tests.
        case 0x00000004:
            pdu = new SmppPduSubmitSm(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000005:
            pdu = new SmppPduDeliverSm(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000001:
            pdu = new SmppPduBindReceiver(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000001:
            pdu = new SmppPduBindReceiverResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000002:
            pdu = new SmppPduBindTransmitter(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000002:
            pdu = new SmppPduBindTransmitterResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000009:
            pdu = new SmppPduBindTransceiver(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000009:
            pdu = new SmppPduBindTransceiverResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000008:
            pdu = new SmppPduCancelSm(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000008:
            pdu = new SmppPduCancelSmResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000005:
            pdu = new SmppPduDeliverSmResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000015:
            pdu = new SmppPduEnquireLink(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000015:
            pdu = new SmppPduEnquireLinkResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x0000000B:
            pdu = new SmppPduOutbind(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000003:
            pdu = new SmppPduQuerySm(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000003:
            pdu = new SmppPduQuerySmResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000007:
            pdu = new SmppPduReplaceSm(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000007:
            pdu = new SmppPduReplaceSmResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000102:
            pdu = new SmppPduAlertNotification(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000103:
            pdu = new SmppPduDataSm(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000103:
            pdu = new SmppPduDataSmResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000006:
            pdu = new SmppPduUnbind(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000006:
            pdu = new SmppPduUnbindResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x00000021:
            pdu = new SmppPduSubmitMulti(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        case 0x80000021:
            pdu = new SmppPduSubmitMultiResp(connectionContext);
            pdu.decode(pduByteBuffer);
            break;
        // The top-bit value on its own identifies the generic negative acknowledgement.
        case 0x80000000:
            pdu = new SmppPduGenericNack(connectionContext);
            pdu.decode(pduByteBuffer);
            break;            

        // An unrecognised command id fails the test, so encode and decode cannot silently disagree
        // about the PDU type.
        default:
            fail(new StringBuffer(64).append(
                "Decoded PDU has invalid ID: ").append(dataPduId).toString());
        }

        // pdu is non-null whenever this line is reached, because the default branch's fail throws
        // first.
        return (pdu);
    }
}
