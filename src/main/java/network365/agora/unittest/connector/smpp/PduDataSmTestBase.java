/*
 * Checks, field by field, that the data_sm protocol object enforces the SMPP version held in a
 * ConnectionContext. Under version 2 every setter must throw SMPPException. Under version 3,
 * setters must accept values within their limits and refuse values just outside them, and for most
 * fields the getter must return the last accepted value. The class is both a JUnit 3 TestCase and
 * a ServiceContext: the two-argument logEvent routes numeric levels to a log4j Category, while the
 * three-argument form fails the test. testDataSmPdu builds one SmppPduDataSm from the protected
 * connectionContext field and runs every block in order against that same object. Nothing in this
 * class assigns connectionContext, and the first switch dereferences it, so it must be non-null
 * before testDataSmPdu runs.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDataSm;

import org.apache.log4j.Category;

/**
 * Serves as a JUnit 3 test case and as a ServiceContext at the same time, so the same instance can
 * be used wherever a ServiceContext is required. It contributes only log routing and the data_sm
 * field test; the connection context comes from outside the class.
 */
public class PduDataSmTestBase extends TestCase implements ServiceContext {
    /**
     * Messages go to the log4j category named after PduTest, not after this class, so logging
     * configuration written for PduTest controls what this class prints.
     */
    private static final Category log = Category.getInstance(PduTest.class);
    /**
     * Its protocolVersion picks the expectation set: 2 means every data_sm field must be refused,
     * 3 means fields are accepted within their limits, and any other value fails the test. The
     * same object is also handed to the SmppPduDataSm constructor.
     */
    protected ConnectionContext connectionContext;

    /**
     * JUnit 3 keeps this name and, when the case runs, calls the public no-argument method with
     * that name, for example "testDataSmPdu".
     */
    public PduDataSmTestBase(String str){
        super(str);
    }

    /**
     * Maps the numeric level onto a log4j priority in bands: 50 and 60 go to debug, 55 and 65 to
     * info, 70 and 75 to warn, 80 to error, and 85 and 90 to fatal. Each matched case returns at
     * once, so no message is written twice. A level outside these nine values, such as 52 or 100,
     * matches no case and the message is dropped without any log call.
     */
    public void logEvent(int iLogLevel, Object objMsg) {
        switch (iLogLevel) {
            case 50:
            case 60:
                log.debug(objMsg);
                return;
            case 55:
            case 65:
                log.info(objMsg);
                return;
            case 70:
            case 75:
                log.warn(objMsg);
                return;
            case 80:
                log.error(objMsg);
                return;
            case 85:
            case 90:
                log.fatal(objMsg);
                return;
        }
        // Only unmatched levels reach this point, and nothing has been logged for them.
        return;
    }

    /**
     * Any call to the category-taking overload fails the running test, so code under test that
     * still uses it shows up as a failure instead of logging quietly. fail throws
     * AssertionFailedError, which propagates out through whoever called this method.
     */
    public void logEvent(int iLogLevel, int iLogCategory, Object objMsg) {
        fail("Deprecated logEvent() called. Please correct.");
    }

    /**
     * Runs every data_sm field check in a single pass, in a fixed order, over one PDU object. Each
     * block switches on protocolVersion again: version 2 expects the setter to throw, and version
     * 3 expects success and usually a matching read-back. fail throws an Error, not an
     * SMPPException, so the catch blocks below never swallow it, and the first failed check ends
     * the method.
     */
    public void testDataSmPdu() {
       // One instance is shared by every block below and none of them resets it, so each read-back
       // sees whatever earlier blocks left in the object.
       SmppPduDataSm dataSm = new SmppPduDataSm(connectionContext);
       // The version 2 refusal is tested with the empty string, the shortest possible value, so
       // the test expects the whole field to be refused rather than a length limit to be hit.
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setServiceType("");
                    // Reached only if the setter returned normally. An SMPPException skips this
                    // line and lands in the empty catch, which is the passing outcome.
                    fail("Invalid ServiceType value was set.");
                }catch(SMPPException smppe){}
                // Without this break, control would fall into case 3 and apply the version 3
                // expectations to a version 2 object.
                break;
            case 3:
                try {
                    dataSm.setServiceType("");
                    // Both the empty string and a 5-character value must be accepted, which sets
                    // the accepted range at 0 to 5 characters. After this line the stored value is
                    // "12345".
                    dataSm.setServiceType("12345");
                }catch(SMPPException smppe){
                    // Reached if either of the two valid values is refused; because both calls
                    // share one try, the message does not say which one failed.
                    fail("Could not set Service Type value.");
                }
                try {
                // Six characters is one past the limit, so the setter must throw. The read-back
                // below then shows whether the refused call left "12345" in place, which needs the
                // setter to validate before it stores.
                dataSm.setServiceType("123456");
                    fail("Invalid Service Type value has been set.");
                }catch(SMPPException smppe){}
                // If the getter returned null, equals would throw NullPointerException here, and
                // JUnit would report an error instead of this failure.
                if(!dataSm.getServiceType().equals("12345"))
                    fail("Corrupted Service Type detected.");
                // Without this break, control would fall into default and fail a valid version 3
                // run.
                break;
            default:
                // fail throws, so an unsupported version ends the test in this first block, and
                // the identical defaults further down never run for it.
                fail("Invalid SMPP version detected.");
       }
        // Byte-typed setters need an explicit (byte) cast because the literal 1 is an int. The
        // same value is used for both versions, so only the version decides the outcome.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSourceAddrTon((byte)1);
                    fail("Invalid SourceAddressTon value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSourceAddrTon((byte)1);
                }catch(SMPPException smppe){
                    fail("Could not set SourceAddressTon value.");
                }
                 // The byte from the getter is widened to int for the != comparison, so it can be
                 // compared with the literal 1 directly.
                 if(dataSm.getSourceAddrTon() != 1)
                    fail("SourceAddressTon value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       // NPI uses the same single-byte pattern as TON: value 1 is refused under version 2, and
       // under version 3 it is stored and must read back as 1.
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSourceAddrNpi((byte)1);
                    fail("Invalid SourceAddressNpi value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSourceAddrNpi((byte)1);
                }catch(SMPPException smppe){
                    fail("Could not set SourceAddressNpi value.");
                }
               if(dataSm.getSourceAddrNpi() != 1)
                    fail("SourceAddressNpi value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       // Addresses are checked the same way as the service type but with a larger limit; version 2
       // again has to refuse even the empty string.
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSourceAddr("");
                    fail("Invalid SourceAddress value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSourceAddr("");
                    // The accepted string is 64 characters long (six runs of ten digits plus
                    // "1234"), so the valid range is 0 to 64 characters.
                    dataSm.setSourceAddr("1234567890123456789012345678901234567890123456789012345678901234");
                }catch(SMPPException smppe){
                    // Reached if either the empty string or the 64-character value is refused.
                    fail("Could not set Source Address value.");
                }
                try {
                    // This string has 65 characters, one more than the value above, and must be
                    // refused.
                    dataSm.setSourceAddr("12345678901234567890123456789012345678901234567890123456789012345");
                    fail("Invalid source address value has been set");
                }catch(SMPPException smppe){}
                // Confirms the 64-character value survived the refused 65-character call.
                if(!dataSm.getSourceAddr().equals("1234567890123456789012345678901234567890123456789012345678901234"))
                    fail("Corrupted Source Address detected.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       // Destination TON and NPI follow the source pair above, each tested with byte 1 under both
       // versions.
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDestAddrTon((byte)1);
                    fail("Invalid DestAddrTon value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setDestAddrTon((byte)1);
                }catch(SMPPException smppe){
                    fail("Could not set DestAddrTon value.");
                }
                if(dataSm.getDestAddrTon() != 1)
                    fail("DestAddrTon value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDestAddrNpi((byte)1);
                    fail("Invalid DestAddrNpi value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setDestAddrNpi((byte)1);
                }catch(SMPPException smppe){
                    fail("Could not set DestAddrNpi value.");
                }
                if(dataSm.getDestAddrNpi() != 1)
                    fail("DestAddrNpi value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       // The destination address uses the same 0-to-64-character bounds as the source address, and
       // version 2 refuses the empty string.
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDestinationAddr("");
                    fail("Invalid DestinationAddr value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setDestinationAddr("");
                    dataSm.setDestinationAddr("1234567890123456789012345678901234567890123456789012345678901234");
                }catch(SMPPException smppe){
                    fail("Could not set DestinationAddr value.");
                }
                try {
                    // One character past the 64 limit. The read-back below expects the stored
                    // value to still be the 64-character string.
                    dataSm.setDestinationAddr("12345678901234567890123456789012345678901234567890123456789012345");
                    fail("Invalid DestinationAddr value has been set");
                }catch(SMPPException smppe){}
                if(!dataSm.getDestinationAddr().equals("1234567890123456789012345678901234567890123456789012345678901234"))
                    fail("Corrupted Source Address detected.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       // esm_class, registered_delivery and data_coding each follow the single-byte pattern: value
       // 1 is refused under version 2, and under version 3 it is stored and read back.
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setEsmClass((byte)1);
                    fail("Invalid EsmClass value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setEsmClass((byte)1);
                }catch(SMPPException smppe){
                    fail("Could not set EsmClass value.");
                }
                if(dataSm.getEsmClass() != 1)
                    fail("EsmClass value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       // Registered delivery is set to 1 and, for version 3, must read back as 1.
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setRegisteredDelivery((byte)1);
                    fail("Invalid RegisteredDelivery value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setRegisteredDelivery((byte)1);
                }catch(SMPPException smppe){
                    fail("Could not set RegisteredDelivery value.");
                }
                if(dataSm.getRegisteredDelivery() != 1)
                    fail("RegisteredDelivery value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // Data coding is checked as a byte with value 1, like the two fields before it.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDataCoding((byte)1);
                    fail("Invalid DataCoding value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setDataCoding((byte)1);
                }catch(SMPPException smppe){
                    fail("Could not set DataCoding value.");
                }
                if(dataSm.getDataCoding() != 1)
                    fail("DataCoding value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // From here on, the setters take int, short or long values and need no byte cast. The
        // source port is passed as the int 1 and compared as an int.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSourcePort(1);
                    fail("Invalid SourcePort value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSourcePort(1);
                }catch(SMPPException smppe){
                    fail("Could not set UserMessageReference value.");
                }
                if(dataSm.getSourcePort() != 1)
                    fail("UserMessageReference value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The source address subunit takes an int, and under version 3 it must return the 1 it was
        // given.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSourceAddrSubunit(1);
                    fail("Invalid SourceAddrSubunit value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSourceAddrSubunit(1);
                }catch(SMPPException smppe){
                    fail("Could not set SourceAddrSubunit value.");
                }
                if(dataSm.getSourceAddrSubunit() != 1)
                    fail("SourceAddrSubunit value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The source network type and, after it, the source bearer type are each set to 1 and read
        // back separately; the test checks no relation between them.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSourceNetworkType(1);
                    fail("Invalid SourceNetworkType value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSourceNetworkType(1);
                }catch(SMPPException smppe){
                    fail("Could not set SourceNetworkType value.");
                }
                if(dataSm.getSourceNetworkType() != 1)
                    fail("SourceNetworkType value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSourceBearerType(1);
                    fail("Invalid SourceBearerType value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSourceBearerType(1);
                }catch(SMPPException smppe){
                    fail("Could not set SourceBearerType value.");
                }
                if(dataSm.getSourceBearerType() != 1)
                    fail("SourceBearerType value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // setSourceTelematicsId takes a short, so the (short) cast makes the literal match its
        // signature. The getter's result is widened back to int for the comparison.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSourceTelematicsId((short)1);
                    fail("Invalid SourceTelematicsId value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSourceTelematicsId((short)1);
                }catch(SMPPException smppe){
                    fail("Could not set SourceTelematicsId value.");
                }
                if(dataSm.getSourceTelematicsId() != 1)
                    fail("SourceTelematicsId value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The destination port, subunit, network type, bearer type and telematics id repeat the
        // source-side checks in the same order with the same value 1.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDestinationPort(1);
                    fail("Invalid DestinationPort value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setDestinationPort(1);
                }catch(SMPPException smppe){
                    fail("Could not set DestinationPort value.");
                }
                if(dataSm.getDestinationPort() != 1)
                    fail("DestinationPort value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDestAddrSubunit(1);
                    fail("Invalid DestAddrSubunit value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setDestAddrSubunit(1);
                }catch(SMPPException smppe){
                    fail("Could not set DestAddrSubunit value.");
                }
                if(dataSm.getDestAddrSubunit() != 1)
                    fail("DestAddrSubunit value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDestNetworkType(1);
                    fail("Invalid DestNetworkType value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setDestNetworkType(1);
                }catch(SMPPException smppe){
                    fail("Could not set DestNetworkType value.");
                }
                if(dataSm.getDestNetworkType() != 1)
                    fail("DestNetworkType value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDestBearerType(1);
                    fail("Invalid DestBearerType value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setDestBearerType(1);
                }catch(SMPPException smppe){
                    fail("Could not set DestBearerType value.");
                }
                if(dataSm.getDestBearerType() != 1)
                    fail("DestBearerType value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The destination telematics id needs the same (short) cast as the source one.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDestTelematicsId((short)1);
                    fail("Invalid DestTelematicsId value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setDestTelematicsId((short)1);
                }catch(SMPPException smppe){
                    fail("Could not set DestTelematicsId value.");
                }
                if(dataSm.getDestTelematicsId() != 1)
                    fail("DestTelematicsId value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The three segmentation fields (reference number, total segments, sequence number) are
        // each checked on their own with value 1; no relation between them is tested.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSarMsgRefNum(1);
                    fail("Invalid SarMsgRefNum value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSarMsgRefNum(1);
                }catch(SMPPException smppe){
                    fail("Could not set SarMsgRefNum value.");
                }
                if(dataSm.getSarMsgRefNum() != 1)
                    fail("SarMsgRefNum value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSarTotalSegments(1);
                    fail("Invalid SarTotalSegments value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSarTotalSegments(1);
                }catch(SMPPException smppe){
                    fail("Could not set SarTotalSegments value.");
                }
                if(dataSm.getSarTotalSegments() != 1)
                    fail("SarTotalSegments value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSarSegmentSeqnum(1);
                    fail("Invalid SarSegmentSeqnum value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSarSegmentSeqnum(1);
                }catch(SMPPException smppe){
                    fail("Could not set SarSegmentSeqnum value.");
                }
                if(dataSm.getSarSegmentSeqnum() != 1)
                    fail("SarSegmentSeqnum value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // more_messages_to_send is checked with 1, like the other numeric fields.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setMoreMessagesToSend(1);
                    fail("Invalid MoreMessagesToSend value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setMoreMessagesToSend(1);
                }catch(SMPPException smppe){
                    fail("Could not set MoreMessagesToSend value.");
                }
                if(dataSm.getMoreMessagesToSend() != 1)
                    fail("MoreMessagesToSend value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The long overload is exercised with 1L, and the read-back compares against 1L as a long.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setQosTimeToLive(1L);
                    fail("Invalid QosTimeToLive value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setQosTimeToLive(1L);
                }catch(SMPPException smppe){
                    fail("Could not set QosTimeToLive value.");
                }
                if(dataSm.getQosTimeToLive() != 1L)
                    fail("QosTimeToLive value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The payload type is set to 1 and read back as an int.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setPayloadType(1);
                    fail("Invalid PayloadType value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setPayloadType(1);
                }catch(SMPPException smppe){
                    fail("Could not set PayloadType value.");
                }
                if(dataSm.getPayloadType() != 1)
                    fail("PayloadType value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // An empty array is enough to show that version 2 refuses the field. Version 3 only checks
        // that the empty array is accepted; no getter is read back, so the stored payload is not
        // verified.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setMessagePayload(new byte[0]);
                    fail("Invalid MessagePayload value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setMessagePayload(new byte[0]);
                }catch(SMPPException smppe){
                    fail("Could not set MessagePayload value.");
                }
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // setSetDpf is checked for acceptance only; with no read-back, a version 3 pass shows
        // nothing about the stored value.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSetDpf(1);
                    fail("Invalid SetDpf value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setSetDpf(1);
                }catch(SMPPException smppe){
                    fail("Could not set SetDpf value.");
                }
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    // Same bounds as the addresses: the empty and 64-character values are
                    // accepted, 65 characters are refused, and the 64-character value must remain
                    // afterward.
                    dataSm.setReceiptedMessageId("");
                    fail("Invalid ReceiptedMessageId value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setReceiptedMessageId("");
                    dataSm.setReceiptedMessageId("1234567890123456789012345678901234567890123456789012345678901234");
                }catch (SMPPException smppe) {
                    fail("Could not set ReceiptedMessageId value.");
                }
                try {
                    dataSm.setReceiptedMessageId("12345678901234567890123456789012345678901234567890123456789012345");
                    fail("Invalid ReceiptedMessageId value was set.");
                }catch(SMPPException smppe){}
                if (!dataSm.getReceiptedMessageId().equals("1234567890123456789012345678901234567890123456789012345678901234"))
                    fail("ReceiptedMessageId value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       // message_state is set to 1 and, under version 3, must read back unchanged.
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setMessageState(1);
                    fail("Invalid MessageState value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setMessageState(1);
                }catch(SMPPException smppe){
                    fail("Could not set MessageState value.");
                }
                if(dataSm.getMessageState() != 1)
                    fail("MessageState value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    // Version 2 must refuse a 3-byte array, the same length version 3 accepts, so
                    // the refusal comes from the version and not from the size.
                    dataSm.setNetworkErrorCode(new byte[3]);
                    fail("Could not set Network Error Code value.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    // A 3-byte array is accepted. The 2- and 4-byte calls below, one short and one
                    // long, fix the length at exactly 3. No getter is read back.
                    dataSm.setNetworkErrorCode(new byte[3]);
                }catch(SMPPException smppe){
                    fail("Could not set Network Error Code value.");
                }
                try {
                    dataSm.setNetworkErrorCode(new byte[2]);
                    fail("Invalid Network Error Code was set.");
                }catch(SMPPException smppe){}
                try {
                    dataSm.setNetworkErrorCode(new byte[4]);
                    fail("Invalid Network Error Code value was set.");
                }catch(SMPPException smppe){}
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // setUserMessageReference takes a short, hence the cast; version 3 must return 1.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setUserMessageReference((short)1);
                    fail("Invalid UserMessageReference was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setUserMessageReference((short)1);
                }catch(SMPPException smppe){
                    fail("Could not set UserMessageReference value.");
                }
                 if(dataSm.getUserMessageReference() != 1)
                    fail("UserMessageReference value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The privacy indicator is set to 1 as an int and read back.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setPrivacyIndicator(1);
                    fail("Invalid PrivacyIndicator value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                    dataSm.setPrivacyIndicator(1);
                }catch(SMPPException smppe){
                    fail("Could not set PrivacyIndicator value.");
                }
                if(dataSm.getPrivacyIndicator() != 1)
                    fail("PrivacyIndicator value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    // Version 2 is tested with 4 bytes, the smallest length version 3 accepts.
                    dataSm.setCallbackNum(new byte[4]);
                    fail("Invalid Callback Num value was set.");
                }catch(SMPPException smppe){}
                break;
            case 3:
                try {
                   // 4 and 19 bytes are the accepted bounds, which gives an allowed length range
                   // of 4 to 19. Only the array length varies between calls.
                   dataSm.setCallbackNum(new byte[4]);
                   dataSm.setCallbackNum(new byte[19]);
                }catch(SMPPException smppe){
                    // Reached if either the 4-byte or the 19-byte array is refused.
                    fail("Could not set Callback Num value.");
                }
                try{
                   // 20 bytes, one above the upper bound, must be refused; the next try uses 3
                   // bytes, one below the lower bound. No read-back follows.
                   dataSm.setCallbackNum(new byte[20]);
                   fail("Invalid Callback Num value was set.");
                }catch (SMPPException smppe) {}
                try {
                    dataSm.setCallbackNum(new byte[3]);
                    fail("Invalid Callback Num value was set.");
                }catch(SMPPException smppe){}
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The callback number presentation indicator takes a byte, so it needs the (byte) cast,
        // and it must read back as 1.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setCallbackNumPresInd((byte)1);
                    fail("Invalid CallbackNumPresInd value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setCallbackNumPresInd((byte)1);
                }catch(SMPPException smppe){
                    fail("Could not set CallbackNumPresInd value.");
                }
                if(dataSm.getCallbackNumPresInd() != 1)
                    fail("CallbackNumPresInd value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setCallbackNumAtag(new byte[2]);
                    fail("Invalid Callback Num Atag value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    // Accepted lengths of 2 and 65, with refusals at 66 and 1 below, give an
                    // allowed range of 2 to 65 bytes. Version 2 is tested with 2, the smallest
                    // accepted length.
                    dataSm.setCallbackNumAtag(new byte[2]);
                    dataSm.setCallbackNumAtag(new byte[65]);
                }catch(SMPPException smppe){
                    fail("Could not set Callback Num Atag.");
                }
                try {
                    dataSm.setCallbackNumAtag(new byte[66]);
                    fail("Invalid Callback Num Atag value was set.");
                }catch (SMPPException smppe) {}
                try {
                    dataSm.setCallbackNumAtag(new byte[1]);
                    fail("Invalid Callback Num Atag value was set.");
                }catch (SMPPException smppe) {}
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    dataSm.setSourceSubaddress(new byte[2]);
                    fail("Invalid SourceSubaddress value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    // The source subaddress allows 2 to 23 bytes: 2 and 23 pass, and 24 and 1,
                    // just outside each end, must be refused.
                    dataSm.setSourceSubaddress(new byte[2]);
                    dataSm.setSourceSubaddress(new byte[23]);
                }catch(SMPPException smppe){
                    fail("Could not set Source Subaddress value.");
                }
                try {
                    dataSm.setSourceSubaddress(new byte[24]);
                    fail("Invalid Source Subaddress value was set.");
                }catch (SMPPException smppe) {}
                try {
                    dataSm.setSourceSubaddress(new byte[1]);
                    fail("Invalid Source Subaddress value was set.");
                }catch (SMPPException smppe) {}
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDestSubaddress(new byte[2]);
                    fail("Invalid DestSubaddress value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    // The destination subaddress uses the same 2-to-23-byte range as the source
                    // subaddress and likewise has no read-back.
                    dataSm.setDestSubaddress(new byte[2]);
                    dataSm.setDestSubaddress(new byte[23]);
                }catch(SMPPException smppe){
                    fail("Could not set Dest Subaddress.");
                }
                try {
                    dataSm.setDestSubaddress(new byte[24]);
                    fail("Invalid Dest Subaddress value was set.");
                }catch (SMPPException smppe) {}
                try {
                    dataSm.setDestSubaddress(new byte[1]);
                    fail("Invalid Dest Subaddress value was set.");
                }catch (SMPPException smppe) {}
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The user response code is set to 1 and read back under version 3.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setUserResponseCode(1);
                    fail("Invalid UserResponseCode value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setUserResponseCode(1);
                }catch(SMPPException smppe){
                    fail("Could not set UserResponseCode value.");
                }
                if(dataSm.getUserResponseCode() != 1)
                    fail("UserResponseCode value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
       // The display time takes an int and must read back as 1.
       switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setDisplayTime(1);
                    fail("Invalid DisplayTime value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setDisplayTime(1);
                }catch(SMPPException smppe){
                    fail("Could not set DisplayTime value.");
                }
                if(dataSm.getDisplayTime() != 1)
                    fail("DisplayTime value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // setSmsSignal takes a short, so it needs the cast; the result is widened to int for the
        // comparison.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setSmsSignal((short)1);
                    fail("Invalid SmsSignal value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setSmsSignal((short)1);
                }catch(SMPPException smppe){
                    fail("Could not set SmsSignal value.");
                }
                if(dataSm.getSmsSignal() != 1)
                    fail("SmsSignal value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The mobile-station validity field is set to 1 and must read back unchanged.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setMsValidity(1);
                    fail("Invalid MsValidity value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setMsValidity(1);
                }catch(SMPPException smppe){
                    fail("Could not set MsValidity value.");
                }
                if(dataSm.getMsValidity() != 1)
                    fail("MsValidity value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The message-waiting facilities field takes a byte, so it needs the cast, and it is
        // compared after widening.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setMsMsgWaitFacilities((byte)1);
                    fail("Invalid MsMsgWaitFacilities value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setMsMsgWaitFacilities((byte)1);
                }catch(SMPPException smppe){
                    fail("Could not set MsMsgWaitFacilities value.");
                }
                if(dataSm.getMsMsgWaitFacilities() != 1)
                    fail("MsMsgWaitFacilities value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
       }
        // The number of messages is set to 1 and read back under version 3.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setNumberOfMessages(1);
                    fail("Invalid NumberOfMessages value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setNumberOfMessages(1);
                }catch(SMPPException smppe){
                    fail("Could not set NumberOfMessages value.");
                }
                if(dataSm.getNumberOfMessages() != 1)
                    fail("NumberOfMessages value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
        }
        // setAlertOnMessageDelivery takes no value, so only whether the call throws is checked;
        // version 3 has no read-back.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setAlertOnMessageDelivery();
                    fail("Invalid AlertOnMessageDelivery value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setAlertOnMessageDelivery();
                }catch(SMPPException smppe){
                    fail("Could not set AlertOnMessageDelivery value.");
                }
                break;
            default:
                fail("Invalid SMPP version detected.");
        }
        // The language indicator is set to 1 as an int and read back.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setLanguageIndicator(1);
                    fail("Invalid LanguageIndicator value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setLanguageIndicator(1);
                }catch(SMPPException smppe){
                    fail("Could not set LanguageIndicator value.");
                }
                if(dataSm.getLanguageIndicator() != 1)
                    fail("LanguageIndicator value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
        }
        // The ITS reply type is set to 1 and must read back as 1 under version 3.
        switch(connectionContext.protocolVersion){
            case 2:
                try {
                    dataSm.setItsReplyType(1);
                    fail("Invalid ItsReplyType value was set.");
                }catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setItsReplyType(1);
                }catch(SMPPException smppe){
                    fail("Could not set ItsReplyType value.");
                }
                if(dataSm.getItsReplyType() != 1)
                    fail("ItsReplyType value has been corrupted.");
                break;
            default:
                fail("Invalid SMPP version detected.");
        }
        // As far as this test checks, ITS session info must be exactly 2 bytes under version 3: 2
        // is accepted and 3 is refused, and lengths below 2 are not tried.
        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    dataSm.setItsSessionInfo(new byte[2]);
                    fail("Invalid ItsSessionInfo value was set.");
                } catch (SMPPException smppe) {}
                break;
            case 3:
                try {
                    dataSm.setItsSessionInfo(new byte[2]);
                }catch (SMPPException smppe) {
                    fail("Could not set the ItsSessionInfo value.");
                }
                try {
                    dataSm.setItsSessionInfo(new byte[3]);
                    fail("Invalid ItsSessionInfo value was set.");
                } catch (SMPPException smppe) {}
                break;
            default:
                // The last default; like the others, it can only be reached if no earlier block
                // has already failed on the same unsupported version.
                fail("Invalid SMPP version detected.");
       }
    }
}
