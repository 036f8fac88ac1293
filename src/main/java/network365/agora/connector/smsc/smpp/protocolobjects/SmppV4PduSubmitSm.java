/*
 * Builds and parses the message a client submits to the SMSC, with a list of destination addresses
 * capped at 255. Setters fill fields in any order. encodeBody then writes them in fixed wire
 * order, passing each check a field-specific status, and decodeBody reads the same sequence back
 * with the same checks. The validity period is coded by its own object, and its encoding and
 * decoding exceptions are turned into SmppProtocolException with ESME_RINVEXPIRY.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * The SMPP V4 submit_sm PDU. Body: msg_class (2 bytes), source address, number_of_dests
 * (4 bytes, at most 255) and the destination addresses, messaging_mode, msg_reference (at most 8
 * characters), telematic_interworking, priority_level, schedule_delivery_time (absolute time),
 * validity_period (relative time: units, offset), registered_delivery_mode, data_coding,
 * sm_default_msg_id, sm_length (2 bytes, 12 bits used) and the short message.
 *
 * Until set, msg_class is 0xFFFF, the source TON and NPI, telematic_interworking and
 * priority_level are 0xFF (none), and the source address, msg_reference and
 * schedule_delivery_time are null (written empty).
 */
public class SmppV4PduSubmitSm extends SmppV4Pdu {

    /**
     * Upper bound for number_of_dests, applied both to the list size when encoding and to the
     * count when decoding.
     */
    private static final int MAX_DESTS = 255;

    private int messageClass = NO_MESSAGE_CLASS;
    /**
     * Setters change this object in place, but decodeBody replaces it with a fresh one.
     */
    private SmppV4SmeAddress source = new SmppV4SmeAddress(NOT_GIVEN, NOT_GIVEN, null);
    /**
     * A raw list of SmppV4SmeAddress: callers add through addDestAddress and read an array from
     * getDestAddress.
     */
    private List destAddresses = new ArrayList();
    private int messagingMode;
    private String messageReference;
    private int telematicInternetworking = NOT_GIVEN;
    private int priorityLevel = NOT_GIVEN;
    private Date scheduleDeliveryTime;
    /**
     * Starts as a default SmppV4RelativeTime, and setValidityPeriod changes it in place.
     */
    private SmppV4RelativeTime validityPeriod = new SmppV4RelativeTime();
    private int registeredDeliveryMode;
    private int dataCoding;
    private int smDefaultMessageId;
    private byte[] shortMessage = new byte[0];

    public SmppV4PduSubmitSm(ConnectionContext connectionContext) {
        super(connectionContext, 0x00010004);
    }

    public int getMessageClass() {
        return messageClass;
    }

    public void setMessageClass(int messageClass) {
        this.messageClass = messageClass;
    }

    public int getSourceAddrTon() {
        return source.getTon();
    }

    public void setSourceAddrTon(int ton) {
        source.setTon(ton);
    }

    public int getSourceAddrNpi() {
        return source.getNpi();
    }

    public void setSourceAddrNpi(int npi) {
        source.setNpi(npi);
    }

    /**
     * @return the source address, or null if none was set.
     */
    public String getSourceAddr() {
        return source.getAddress();
    }

    public void setSourceAddr(String address) {
        source.setAddress(address);
    }

    public void addDestAddress(SmppV4SmeAddress address) {
        destAddresses.add(address);
    }

    /**
     * Removes every destination address.
     */
    public void resetDestAddress() {
        destAddresses.clear();
    }

    public SmppV4SmeAddress[] getDestAddress() {
        // toArray into a presized array gives callers a new array, so changing that array does not
        // change the list; the address objects themselves are shared.
        return (SmppV4SmeAddress[]) destAddresses.toArray(new SmppV4SmeAddress[destAddresses
                .size()]);
    }

    public int getNumberOfDests() {
        // Counts the list as it is now; encodeBody checks this same size against MAX_DESTS.
        return destAddresses.size();
    }

    public int getMessagingMode() {
        return messagingMode;
    }

    public void setMessagingMode(int messagingMode) {
        this.messagingMode = messagingMode;
    }

    /**
     * @return the msg_reference, or null if none was set.
     */
    public String getMessageReference() {
        return messageReference;
    }

    public void setMessageReference(String messageReference) {
        this.messageReference = messageReference;
    }

    public int getTelematicInternetworking() {
        return telematicInternetworking;
    }

    public void setTelematicInternetworking(int telematicInternetworking) {
        this.telematicInternetworking = telematicInternetworking;
    }

    public int getPriorityLevel() {
        return priorityLevel;
    }

    public void setPriorityLevel(int priorityLevel) {
        this.priorityLevel = priorityLevel;
    }

    /**
     * @return the schedule_delivery_time, or null if there is none.
     */
    public Date getScheduleDeliveryTime() {
        return scheduleDeliveryTime;
    }

    public void setScheduleDeliveryTime(Date scheduleDeliveryTime) {
        this.scheduleDeliveryTime = scheduleDeliveryTime;
    }

    /**
     * Sets the validity period to offset units from submission (units: 0 minutes, 1 hours,
     * 2 days, 3 weeks, 4 months, 5 years).
     */
    public void setValidityPeriod(int offset, int units) {
        validityPeriod.setOffset(offset);
        validityPeriod.setUnits(units);
    }

    public int getValidityPeriodUnits() {
        return validityPeriod.getUnits();
    }

    public int getValidityPeriodOffest() {
        return validityPeriod.getOffset();
    }

    public int getRegisteredDeliveryMode() {
        return registeredDeliveryMode;
    }

    public void setRegisteredDeliveryMode(int registeredDeliveryMode) {
        this.registeredDeliveryMode = registeredDeliveryMode;
    }

    public int getDataCoding() {
        return dataCoding;
    }

    public void setDataCoding(int dataCoding) {
        this.dataCoding = dataCoding;
    }

    public int getSmDefaultMessageId() {
        return smDefaultMessageId;
    }

    public void setSmDefaultMessageId(int smDefaultMessageId) {
        this.smDefaultMessageId = smDefaultMessageId;
    }

    /**
     * @return the short message, never null.
     */
    public byte[] getShortMessage() {
        return shortMessage;
    }

    public void setShortMessage(byte[] shortMessage) {
        this.shortMessage = shortMessage == null ? new byte[0] : shortMessage;
    }

    public int getSmLength() {
        return shortMessage.length;
    }

    protected SmppPdu createResponse() {
        return new SmppV4PduSubmitSmResp(connectionContext);
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // msg_class opens the body and is two bytes wide; if never set, it goes out as
        // NO_MESSAGE_CLASS.
        body.appendUnsignedShort(checkMessageClass(messageClass));
        appendAddress(body, source, V4_RINVSRCTON, V4_RINVSRCNPI, V4_RINVSRCADR);
        // The count is written before the addresses so the reader knows how many to parse. A list
        // of 256 lies outside 0..MAX_DESTS, which is checked with ESME_RINVNUMDESTS.
        body.appendInt(checkRange(destAddresses.size(), 0, MAX_DESTS, ESME_RINVNUMDESTS,
                "number_of_dests"));
        // Each destination uses the destination TON, NPI and address statuses, not the source
        // ones.
        for (int i = 0; i < destAddresses.size(); i++) {
            appendAddress(body, (SmppV4SmeAddress) destAddresses.get(i), V4_RINVDSTTON,
                    V4_RINVDSTNPI, V4_RINVDSTADR);
        }
        // Only 0 is in range for messaging_mode, since checkRange gets 0 as both bounds.
        body.appendUnsignedByte(checkRange(messagingMode, 0, 0, V4_RINVMSGMODE,
                "messaging_mode"));
        // messageReference may be null here when it was never set.
        appendCString(body, messageReference, MAX_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "msg_reference");
        body.appendUnsignedByte(checkTelematicInterworking(telematicInternetworking));
        body.appendUnsignedByte(checkPriorityLevel(priorityLevel));
        // A bad schedule time carries ESME_RINVSCHED rather than the V4_RINVPARAM used for times
        // in the other PDUs.
        appendTime(body, scheduleDeliveryTime, ESME_RINVSCHED, "schedule_delivery_time");
        // SmppV4RelativeTime signals errors with SMPPEncodingException, so the error is rewrapped
        // as ESME_RINVEXPIRY to match the other field failures, keeping its message text.
        try {
            validityPeriod.encode(body);
        } catch (SMPPEncodingException e) {
            throw new SmppProtocolException(ESME_RINVEXPIRY, e.getMessage());
        }
        // registered_delivery_mode takes 0, 1 or 2.
        body.appendUnsignedByte(checkRange(registeredDeliveryMode, 0, 2, V4_RINVREGDELMODE,
                "registered_delivery_mode"));
        body.appendUnsignedByte(checkDataCoding(dataCoding));
        // sm_default_msg_id allows 0 through 100 inclusive, so 101 is out of range.
        body.appendUnsignedByte(checkRange(smDefaultMessageId, 0, 100, V4_RINVDEFMSGID,
                "sm_default_msg_id"));
        // The short message goes last, preceded by its length.
        encodeShortMessage(body, shortMessage);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // Decoding mirrors encodeBody step by step. Any change to one order must be made in the
        // other, because fields are found only by position.
        messageClass = checkMessageClass(body.extractUnsignedShort());
        source = extractAddress(body, V4_RINVSRCTON, V4_RINVSRCNPI);
        // The count is checked before the loop runs, with the same 0..MAX_DESTS bounds as
        // encoding; a count of 0 yields an empty list.
        int numberOfDests = checkRange(body.extractInt(), 0, MAX_DESTS, ESME_RINVNUMDESTS,
                "number_of_dests");
        // Clearing first keeps addresses from an earlier decode, or from addDestAddress, out of
        // the result.
        destAddresses.clear();
        for (int i = 0; i < numberOfDests; i++) {
            destAddresses.add(extractAddress(body, V4_RINVDSTTON, V4_RINVDSTNPI));
        }
        messagingMode = checkRange(body.extractUnsignedByte(), 0, 0, V4_RINVMSGMODE,
                "messaging_mode");
        messageReference = extractCString(body, MAX_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "msg_reference");
        telematicInternetworking = checkTelematicInterworking(body.extractUnsignedByte());
        priorityLevel = checkPriorityLevel(body.extractUnsignedByte());
        scheduleDeliveryTime = extractTime(body, ESME_RINVSCHED, "schedule_delivery_time");
        // Decoding errors from the relative time become ESME_RINVEXPIRY, matching encodeBody.
        try {
            validityPeriod.decode(body);
        } catch (SMPPDecodingException e) {
            throw new SmppProtocolException(ESME_RINVEXPIRY, e.getMessage());
        }
        registeredDeliveryMode = checkRange(body.extractUnsignedByte(), 0, 2, V4_RINVREGDELMODE,
                "registered_delivery_mode");
        dataCoding = checkDataCoding(body.extractUnsignedByte());
        smDefaultMessageId = checkRange(body.extractUnsignedByte(), 0, 100, V4_RINVDEFMSGID,
                "sm_default_msg_id");
        // The short message is read last, after data_coding and sm_default_msg_id.
        shortMessage = decodeShortMessage(body);
    }
}
