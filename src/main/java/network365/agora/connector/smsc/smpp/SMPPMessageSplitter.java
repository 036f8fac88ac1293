package network365.agora.connector.smsc.smpp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMulti;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMultiResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSmResp;

/**
 * Splits a message into the submit_sm and submit_multi PDUs that carry it to its recipients, and
 * turns the SMSC's responses into status messages for the originators.
 *
 * Recipients routed elsewhere (another ROUTING_IDENTIFIER) are left alone. Recipients that are
 * no valid SMS address, or that the message cannot reach (invalid originator, content SMPP cannot
 * carry), are unroutable. The others go in batches of at most the configured size, those asking
 * for delivery status apart from the rest; a batch of one becomes a submit_sm.
 *
 * getDeliveryStatusMessages gives the status messages not yet given, in three slots: [0] the
 * handover status of the accepted recipients that asked for it (once every PDU has its
 * response), [1] the unroutable and [2] the rejected recipients' non-delivery reports.
 */
public class SMPPMessageSplitter {

    private static final int STATUS_PENDING = -1;
    private static final int STATUS_ACCEPTED = 0;
    private static final int STATUS_UNROUTABLE = 2;
    private static final int STATUS_HANDED_OVER = 3;
    private static final int STATUS_REJECTED = 6;

    /** The most destinations one submit_multi carries. */
    private static final int MAX_BATCH_SIZE = 254;

    /** One recipient of the message and what became of it. */
    private static class Recipient {
        final PropertySet address;
        int status = STATUS_PENDING;
        String[] correlationIds;
        boolean reported;

        Recipient(PropertySet address) {
            this.address = address;
        }
    }

    private final SmppConnectorConfig config;
    private final ConnectionContext context;
    private final SMPPMessageTranscoder transcoder;

    private Message message;
    /** The routed Recipients, in the order of the TO list. */
    private final List recipients = new ArrayList();
    /** The PDUs awaiting a response, each with the List of Recipients it carries. */
    private final Map pending = new IdentityHashMap();

    public SMPPMessageSplitter(SmppConnectorConfig config, ConnectionContext context) {
        this.config = config;
        this.context = context;
        this.transcoder = new SMPPMessageTranscoder(config, context);
    }

    /**
     * Starts on a new message.
     *
     * @return the PDUs to submit, in order; none if no recipient can be reached.
     */
    public SmppPdu[] makeSubmitRequests(Message msg) {
        message = msg;
        recipients.clear();
        pending.clear();

        int routingId = SMPPMessageTranscoder.intProperty(msg, Prop.ROUTING_IDENTIFIER, -1);
        PropertySet[] to = SMPPMessageTranscoder.addressList(msg, Prop.TO);
        for (int i = 0; i < to.length; i++) {
            if (routingId < 0 || routingId == SMPPMessageTranscoder.intProperty(to[i],
                    Prop.ROUTING_IDENTIFIER, routingId)) {
                recipients.add(new Recipient(to[i]));
            }
        }

        PropertySet[] from = SMPPMessageTranscoder.addressList(msg, Prop.FROM);
        boolean originatorValid = isValidOriginator(from);
        // Recipients asking for delivery status and the others, in order of first appearance.
        Map groups = new LinkedHashMap();
        for (Iterator it = recipients.iterator(); it.hasNext();) {
            Recipient recipient = (Recipient) it.next();
            if (!originatorValid || !isValidRecipient(recipient.address)) {
                recipient.status = STATUS_UNROUTABLE;
                continue;
            }
            Boolean key = Boolean.valueOf(SMPPMessageTranscoder.requestsDeliveryStatus(msg,
                    recipient.address));
            List group = (List) groups.get(key);
            if (group == null) {
                group = new ArrayList();
                groups.put(key, group);
            }
            group.add(recipient);
        }
        if (!originatorValid && !recipients.isEmpty()) {
            context.logEvent(70, "Invalid originator; the message is not submitted");
        }

        int batchSize = Math.max(1, Math.min(config.getRecipientBatchSize(), MAX_BATCH_SIZE));
        List pdus = new ArrayList();
        try {
            for (Iterator it = groups.values().iterator(); it.hasNext();) {
                List group = (List) it.next();
                for (int start = 0; start < group.size(); start += batchSize) {
                    List batch = group.subList(start, Math.min(start + batchSize, group.size()));
                    List addresses = new ArrayList();
                    for (int i = 0; i < batch.size(); i++) {
                        addresses.add(((Recipient) batch.get(i)).address);
                    }
                    SmppPdu pdu = encodeSubmit(msg, addresses);
                    pending.put(pdu, new ArrayList(batch));
                    pdus.add(pdu);
                }
            }
        } catch (SMPPEncodingException e) {
            context.logEvent(70, "Cannot submit the message: " + e.getMessage());
            pdus.clear();
            pending.clear();
            for (Iterator it = groups.values().iterator(); it.hasNext();) {
                for (Iterator r = ((List) it.next()).iterator(); r.hasNext();) {
                    ((Recipient) r.next()).status = STATUS_UNROUTABLE;
                }
            }
        }
        return (SmppPdu[]) pdus.toArray(new SmppPdu[pdus.size()]);
    }

    /**
     * Records the SMSC's response to a submit_sm: accepted, or rejected if its status is not 0.
     */
    public void onSubmitSmResponse(SmppPduSubmitSm pdu, SmppPduSubmitSmResp response) {
        onResponse(pdu, response.getStatus(), Collections.EMPTY_SET, pdu.getSourceAddr(),
                response.getMessageId());
    }

    /**
     * Records the SMSC's response to a submit_multi: all rejected if its status is not 0, else
     * rejected where the response lists the destination's address as unsuccessful.
     */
    public void onSubmitMultiResponse(SmppPduSubmitMulti pdu, SmppPduSubmitMultiResp response) {
        Set failed = new HashSet();
        for (int i = 0; i < response.getNumberOfUnsuccessfulDeliveries(); i++) {
            failed.add(response.getUnsuccessfulDeliveryAddr(i));
        }
        onResponse(pdu, response.getStatus(), failed, pdu.getSourceAddr(),
                response.getMessageId());
    }

    /**
     * Records the response to a PDU from makeSubmitRequests: all its recipients are rejected if
     * the status is not 0; else those whose address is in failed (a Set of Strings) are rejected
     * and the others accepted, correlated by originator and messageId.
     */
    void onResponse(SmppPdu pdu, int status, Set failed, String originator, String messageId) {
        List batch = (List) pending.remove(pdu);
        if (batch == null) {
            context.logEvent(70, "Response to an unknown submit request");
            return;
        }
        if (status != 0) {
            reject(batch);
            return;
        }
        List accepted = new ArrayList();
        List rejected = new ArrayList();
        for (Iterator it = batch.iterator(); it.hasNext();) {
            Recipient recipient = (Recipient) it.next();
            String address = SMPPMessageTranscoder.stringProperty(recipient.address, Prop.ADDRESS,
                    "");
            (failed.contains(address) ? rejected : accepted).add(recipient);
        }
        reject(rejected);
        accept(accepted, originator, messageId);
    }

    /**
     * @return whether the message's FROM list gives an originator to submit from: here its
     *         first address must be a valid SMS address.
     */
    boolean isValidOriginator(PropertySet[] from) {
        return from.length > 0 && SMPPMessageTranscoder.isValidSmsAddress(from[0]);
    }

    /**
     * @return whether the recipient is an SMS address the PDUs can carry.
     */
    boolean isValidRecipient(PropertySet address) {
        return SMPPMessageTranscoder.isValidSmsAddress(address);
    }

    /**
     * @return the PDU that submits the message to the recipients: a submit_sm or submit_multi.
     */
    SmppPdu encodeSubmit(Message msg, List recipients) throws SMPPEncodingException {
        return transcoder.encodeSubmit(msg, recipients);
    }

    /**
     * @return three slots, null where there is nothing new to report: [0] handover status, [1]
     *         unroutable NDR, [2] rejected NDR.
     */
    public Message[] getDeliveryStatusMessages() {
        return new Message[] {
            pending.isEmpty() ? statusMessage(STATUS_HANDED_OVER) : null,
            statusMessage(STATUS_UNROUTABLE),
            statusMessage(STATUS_REJECTED)
        };
    }

    private void reject(List batch) {
        for (Iterator it = batch.iterator(); it.hasNext();) {
            ((Recipient) it.next()).status = STATUS_REJECTED;
        }
    }

    /**
     * Marks the recipients accepted; those asking for handover status (or all, if the message
     * does) are handed over, correlated by "SMPP:originator:recipient:message id" and the
     * message's own correlation ids.
     */
    private void accept(List batch, String originator, String messageId) {
        String[] applicationIds;
        try {
            applicationIds = message.getStringArray(Prop.CORRELATION_ID);
        } catch (PropertyNotFoundException e) {
            applicationIds = new String[0];
        }
        boolean handoverDefault = SMPPMessageTranscoder.isSet(message,
                Prop.HANDOVER_STATUS_REQUESTED);
        for (Iterator it = batch.iterator(); it.hasNext();) {
            Recipient recipient = (Recipient) it.next();
            boolean handover = handoverDefault;
            if (recipient.address.containsProperty(Prop.HANDOVER_STATUS_REQUESTED)) {
                handover = SMPPMessageTranscoder.isSet(recipient.address,
                        Prop.HANDOVER_STATUS_REQUESTED);
            }
            if (!handover) {
                recipient.status = STATUS_ACCEPTED;
                continue;
            }
            recipient.status = STATUS_HANDED_OVER;
            recipient.correlationIds = handoverCorrelationIds(recipient.address, originator,
                    messageId, applicationIds);
        }
    }

    /**
     * @return the DELIVERY_CORRELATION_ID of a recipient handed over: "SMPP:originator:recipient:
     *         message id", then the message's own correlation ids.
     */
    protected String[] handoverCorrelationIds(PropertySet recipient, String originator,
            String messageId, String[] applicationIds) {
        String[] ids = new String[1 + applicationIds.length];
        ids[0] = "SMPP:" + originator + ":"
                + SMPPMessageTranscoder.stringProperty(recipient, Prop.ADDRESS, "") + ":"
                + messageId;
        System.arraycopy(applicationIds, 0, ids, 1, applicationIds.length);
        return ids;
    }

    /**
     * @return a message/delivery-status message to the originators listing the recipients of
     *         this status not yet reported, or null if there are none.
     */
    private Message statusMessage(int status) {
        List reported = new ArrayList();
        for (Iterator it = recipients.iterator(); it.hasNext();) {
            Recipient recipient = (Recipient) it.next();
            if (recipient.status == status && !recipient.reported) {
                recipient.reported = true;
                Address address = MessageFactory.createAddress();
                String[] names = {Prop.ADDRESS_TYPE, Prop.ADDRESS, SMSProp.SMS_TON,
                    SMSProp.SMS_NPI};
                for (int i = 0; i < names.length; i++) {
                    Object value = recipient.address.getProperty(names[i]);
                    if (value instanceof String) {
                        address.setString(names[i], (String) value);
                    } else if (value instanceof Number) {
                        address.setInt(names[i], ((Number) value).intValue());
                    }
                }
                address.setInt(Prop.DELIVERY_STATUS, status);
                if (recipient.correlationIds != null) {
                    address.setStringArray(Prop.DELIVERY_CORRELATION_ID, recipient.correlationIds);
                }
                reported.add(address);
            }
        }
        if (reported.isEmpty()) {
            return null;
        }
        Message statusMsg = MessageFactory.createMessage();
        statusMsg.setString(Prop.CONTENT_TYPE, SMPPMessageTranscoder.CONTENT_DELIVERY_STATUS);
        PropertySet[] from = SMPPMessageTranscoder.addressList(message, Prop.FROM);
        Address[] to = new Address[from.length];
        for (int i = 0; i < from.length; i++) {
            to[i] = MessageFactory.createAddress();
            from[i].copyTo(to[i]);
        }
        statusMsg.setPropertySetArray(Prop.TO, to);
        statusMsg.setPropertySetArray(Prop.DELIVERY_STATUS_RECIPIENTS,
                (Address[]) reported.toArray(new Address[reported.size()]));
        return statusMsg;
    }

}
