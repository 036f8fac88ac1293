package network365.agora.connector.smsc.smsjdk;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertySet;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPMessageSplitter;
import network365.agora.connector.smsc.smpp.SmppSession;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

/**
 * The smsjdk flavour of the SMPP 3.3 ESME connector. It runs as the SMPP SMPPInitiator does,
 * with these differences: its sequence numbers start at 0; it submits one submit_sm per
 * recipient (never submit_multi); and its handover status message has its own shape.
 *
 * Each recipient handed over has DELIVERY_CORRELATION_ID "SMPP:" and the SMSC's message id,
 * as the receipts of this SMSC correlate (see SMPPMessageTranscoderUtils); with
 * SMSCTreatMessageIdAsHex the SMSC's hex id becomes the decimal id its receipts carry. The
 * handover status message itself has CORRELATION_ID: its first recipient's correlation id, then
 * the original message's correlation ids.
 */
public class SMPPInitiator extends network365.agora.connector.smsc.smpp.SMPPInitiator {

    private Boolean smscTreatMessageIdAsHex = Boolean.FALSE;

    public SMPPInitiator() {
    }

    /**
     * @param hex whether the SMSC's message ids are hex numbers, which its receipts give in
     *            decimal.
     */
    public void setSMSCTreatMessageIdAsHex(Boolean hex) {
        if (hex == null) {
            throw new IllegalArgumentException("SMSCTreatMessageIdAsHex must not be null");
        }
        this.smscTreatMessageIdAsHex = hex;
    }

    /**
     * @return the configuration of the base, one recipient per submit.
     */
    protected SmppConnectorConfig createConnectorConfig() {
        SmppConnectorConfig config = super.createConnectorConfig();
        config.setRecipientBatchSize(1);
        return config;
    }

    /**
     * @return a session whose sequence numbers start at 0.
     */
    protected SmppSession createSession() {
        SmppSession session = super.createSession();
        session.setFirstSequenceNumber(0);
        return session;
    }

    protected SMPPMessageSplitter createSplitter(SmppConnectorConfig config,
            ConnectionContext context) {
        return new Splitter(config, context, smscTreatMessageIdAsHex.booleanValue());
    }

    /**
     * The splitter giving the smsjdk handover status.
     */
    private static class Splitter extends SMPPMessageSplitter {
        private final ConnectionContext context;
        private final boolean hexIds;
        /** The handover status message's CORRELATION_ID, once a recipient is handed over. */
        private String[] handoverIds;

        Splitter(SmppConnectorConfig config, ConnectionContext context, boolean hexIds) {
            super(config, context);
            this.context = context;
            this.hexIds = hexIds;
        }

        protected String[] handoverCorrelationIds(PropertySet recipient, String originator,
                String messageId, String[] applicationIds) {
            String id = messageId;
            if (hexIds) {
                try {
                    id = SMPPMessageTranscoderUtils.decodeHexMessageId(messageId);
                } catch (NumberFormatException e) {
                    context.logEvent(70, "Message id " + messageId + " is not hex; kept as it is");
                }
            }
            String[] ids = {"SMPP:" + id};
            if (handoverIds == null) {
                handoverIds = new String[1 + applicationIds.length];
                handoverIds[0] = ids[0];
                System.arraycopy(applicationIds, 0, handoverIds, 1, applicationIds.length);
            }
            return ids;
        }

        public Message[] getDeliveryStatusMessages() {
            Message[] status = super.getDeliveryStatusMessages();
            if (status[0] != null && handoverIds != null) {
                status[0].setStringArray(Prop.CORRELATION_ID, handoverIds);
            }
            return status;
        }
    }
}
