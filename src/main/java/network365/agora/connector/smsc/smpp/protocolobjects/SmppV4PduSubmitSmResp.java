/*
 * Holds the SMSC's reply to a submit: a message reference and the list of recipients it could not
 * submit to, read and written through SmppV4Pdu's encodeBody/decodeBody overrides. Encoding writes
 * the reference, then the entry count as an unsigned short, then each unsuccessful SME in list
 * order. Decoding reads the same order and replaces the list. A fault in any entry's address or
 * error code is rethrown as SmppProtocolException with V4_RINVDSTADR, so callers see one exception
 * type for the whole body.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import java.util.ArrayList;
import java.util.List;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * The SMPP V4 submit_sm_resp PDU. Body: the SMSC's message reference (at most 8 characters), the
 * number of unsuccessful SMEs (2 bytes) and, for each, its address and 4-byte error code.
 */
public class SmppV4PduSubmitSmResp extends SmppV4Pdu {

    private String scMsgReference = "";
    /**
     * Only SmppV4UnsuccessfulSme entries are ever added, here and in decodeBody, which the typed
     * toArray in getUnSuccessSme relies on.
     */
    private List unsuccessfulSmes = new ArrayList();

    public SmppV4PduSubmitSmResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x80010004);
    }

    public String getScMsgReference() {
        return scMsgReference;
    }

    public void setScMsgReference(String scMsgReference) {
        this.scMsgReference = scMsgReference;
    }

    public void addUnSuccessSme(SmppV4UnsuccessfulSme sme) {
        unsuccessfulSmes.add(sme);
    }

    /**
     * @return the SMEs the SMSC could not submit to.
     */
    public SmppV4UnsuccessfulSme[] getUnSuccessSme() {
        // toArray fills a new array, so callers can change the returned array without touching the
        // list.
        return (SmppV4UnsuccessfulSme[]) unsuccessfulSmes
                .toArray(new SmppV4UnsuccessfulSme[unsuccessfulSmes.size()]);
    }

    protected void encodeBody(SmppByteBuffer body) throws SmppProtocolException {
        appendCString(body, scMsgReference, MAX_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "sc_msg_reference");
        // The count goes first so decodeBody knows how many entries to read before the body ends.
        body.appendUnsignedShort(unsuccessfulSmes.size());
        for (int i = 0; i < unsuccessfulSmes.size(); i++) {
            try {
                ((SmppV4UnsuccessfulSme) unsuccessfulSmes.get(i)).encode(body);
            } catch (SMPPEncodingException e) {
                throw new SmppProtocolException(V4_RINVDSTADR, e.getMessage());
            }
        }
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        scMsgReference = extractCString(body, MAX_MSG_REFERENCE_LENGTH, V4_RINVMSGREF,
                "sc_msg_reference");
        int count = body.extractUnsignedShort();
        // Cleared so that decoding into a reused object does not append to the entries from an
        // earlier decode.
        unsuccessfulSmes.clear();
        for (int i = 0; i < count; i++) {
            SmppV4UnsuccessfulSme sme = new SmppV4UnsuccessfulSme();
            try {
                sme.decode(body);
            } catch (SMPPDecodingException e) {
                throw new SmppProtocolException(V4_RINVDSTADR, e.getMessage());
            }
            // An entry is added only once it has fully decoded; if a later entry fails, the
            // entries already read and the new reference stay in place.
            unsuccessfulSmes.add(sme);
        }
    }
}
