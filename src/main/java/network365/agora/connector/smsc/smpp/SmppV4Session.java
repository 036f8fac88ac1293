package network365.agora.connector.smsc.smpp;

import java.io.IOException;
import java.nio.ByteBuffer;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindReceiverResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindRequest;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindTransmitterResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliveryReceipt;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduEnquireLink;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduEnquireLinkResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduGenericNack;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduUnbind;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduUnbindResp;

/**
 * An SMPP V4 connection, on the ESME side unless a subclass reads other PDUs (createPdu): the PDUs
 * have a 20-byte header and V4 command ids. A request from the peer whose sequence number lies
 * outside 1 to 0x7FFFFFFF is answered with generic_nack, status 255, sequence number 0. Once a bind succeeds, the session sends
 * enquire_link every enquire-link interval, if one is set.
 */
public class SmppV4Session extends SmppSession {

    /** Command status: the request's sequence number is invalid. */
    static final int V4_RINVSEQNUM = 0xFF;

    private final ConnectionContext context;
    private final long enquireLinkInterval;

    /**
     * @param enquireLinkInterval milliseconds between two enquire_link, 0 for none.
     */
    public SmppV4Session(ConnectionContext context, SmppSessionHandler handler, String name,
            long enquireLinkInterval) {
        super(context, handler, name);
        this.context = context;
        this.enquireLinkInterval = enquireLinkInterval;
    }

    /**
     * Sends a request and waits for its response; starts the enquire_link after a bind.
     */
    public SmppPdu request(SmppPdu request) throws IOException, InterruptedException {
        SmppPdu response = super.request(request);
        if (request instanceof SmppV4PduBindRequest && response.getStatus() == ESME_ROK
                && enquireLinkInterval > 0) {
            startEnquireLink(enquireLinkInterval);
        }
        return response;
    }

    protected int getHeaderLength() {
        return 20;
    }

    protected SmppPdu createPdu(int commandId) {
        switch (commandId) {
        case 0x80010000:
            return createGenericNack();
        case 0x80010001:
            return new SmppV4PduBindReceiverResp(context);
        case 0x80010002:
            return new SmppV4PduBindTransmitterResp(context);
        case 0x80010004:
            return new SmppV4PduSubmitSmResp(context);
        case 0x00010005:
            return new SmppV4PduDeliverSm(context);
        case 0x00010006:
            return createUnbind();
        case 0x80010006:
            return new SmppV4PduUnbindResp(context);
        case 0x00010009:
            return new SmppV4PduDeliveryReceipt(context);
        case 0x0001000A:
            return createEnquireLink();
        case 0x8001000A:
            return new SmppV4PduEnquireLinkResp(context);
        default:
            return null;
        }
    }

    protected SmppPdu createEnquireLink() {
        return new SmppV4PduEnquireLink(context);
    }

    protected SmppPdu createUnbind() {
        return new SmppV4PduUnbind(context);
    }

    protected SmppPdu createGenericNack() {
        return new SmppV4PduGenericNack(context);
    }

    protected boolean handleFrame(byte[] frame) throws IOException {
        ByteBuffer header = ByteBuffer.wrap(frame);
        int sequenceNumber = header.getInt(12);
        if ((header.getInt(4) & 0x80000000) == 0 && sequenceNumber <= 0) {
            context.logEvent(70, "Invalid sequence number " + sequenceNumber + " in PDU 0x"
                    + Integer.toHexString(header.getInt(4)));
            sendGenericNack(V4_RINVSEQNUM, 0);
            return true;
        }
        return super.handleFrame(frame);
    }
}
