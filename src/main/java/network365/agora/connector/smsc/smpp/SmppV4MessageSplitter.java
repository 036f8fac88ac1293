package network365.agora.connector.smsc.smpp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import network365.agora.api.Message;
import network365.agora.api.PropertySet;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4UnsuccessfulSme;

/**
 * Splits a message into the SMPP V4 submit_sm PDUs that carry it to its recipients, and turns the
 * SMSC's responses into status messages for the originators, as the SMPP splitter does: recipients
 * routed elsewhere are left alone, invalid ones are unroutable, the others go in batches (those
 * asking for delivery status apart), and getDeliveryStatusMessages gives the handover status and
 * the non-delivery reports.
 *
 * A V4 submit_sm carries up to 64 character addresses with TON 0 to 9, and needs no originator. A
 * PDU that cannot be encoded (such as a message over 4095 bytes) is not returned; its recipients
 * are rejected at once.
 */
public class SmppV4MessageSplitter extends SMPPMessageSplitter {

    private final SmppV4InitiatorConfig config;
    private final ConnectionContext context;
    private final SmppV4MessageTranscoder transcoder;

    public SmppV4MessageSplitter(SmppV4InitiatorConfig config, ConnectionContext context) {
        super(config, context);
        this.config = config;
        this.context = context;
        this.transcoder = new SmppV4MessageTranscoder(config, context);
    }

    /**
     * Starts on a new message.
     *
     * @return the submit_sm PDUs to send, in order; none if no recipient can be reached.
     */
    public SmppV4PduSubmitSm[] makeSmppV4SubmitSmRequests(Message msg) {
        SmppPdu[] pdus = makeSubmitRequests(msg);
        List result = new ArrayList();
        for (int i = 0; i < pdus.length; i++) {
            try {
                pdus[i].encode(new SmppByteBuffer());
                result.add(pdus[i]);
            } catch (SmppProtocolException e) {
                context.logEvent(70, "Cannot submit the message: " + e.getMessage());
                onResponse(pdus[i], e.getCommandStatus(), Collections.EMPTY_SET, null, null);
            }
        }
        return (SmppV4PduSubmitSm[]) result.toArray(new SmppV4PduSubmitSm[result.size()]);
    }

    /**
     * Records the SMSC's response to a submit_sm: all its recipients rejected if its status is not
     * 0, else rejected where the response lists the address (the configured suffix taken off) as
     * unsuccessful, and accepted otherwise.
     */
    public void onSmppV4SubmitSmResponse(SmppV4PduSubmitSm pdu, SmppV4PduSubmitSmResp response) {
        String suffix = config.getRecipientMsnSuffix();
        Set failed = new HashSet();
        SmppV4UnsuccessfulSme[] smes = response.getUnSuccessSme();
        for (int i = 0; i < smes.length; i++) {
            String address = smes[i].getAddress();
            if (address != null && suffix.length() > 0 && address.endsWith(suffix)) {
                address = address.substring(0, address.length() - suffix.length());
            }
            failed.add(address);
        }
        onResponse(pdu, response.getStatus(), failed,
                pdu.getSourceAddr() == null ? "" : pdu.getSourceAddr(),
                response.getScMsgReference());
    }

    /**
     * @return whether there is no originator or the first is a valid V4 SMS address.
     */
    boolean isValidOriginator(PropertySet[] from) {
        return from.length == 0 || SmppV4MessageTranscoder.smeAddress(from[0]) != null;
    }

    boolean isValidRecipient(PropertySet address) {
        return SmppV4MessageTranscoder.smeAddress(address) != null;
    }

    SmppPdu encodeSubmit(Message msg, List recipients) throws SMPPEncodingException {
        return transcoder.encodeSubmitSm(msg, recipients);
    }
}
