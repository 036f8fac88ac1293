// Stand-in SMPP V4 SMSC for trying the V4 initiator; see README.
package network365.standin;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import network365.agora.api.server.ServiceContext;
import network365.agora.charset.gsm.GsmCharset;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SmppSession;
import network365.agora.connector.smsc.smpp.SmppSessionHandler;
import network365.agora.connector.smsc.smpp.SmppV4Session;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindReceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindRequest;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindResponse;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduBindTransmitter;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliverSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliveryReceipt;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduDeliveryReceiptResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduEnquireLinkResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduSubmitSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4PduUnbindResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppV4SmeAddress;

/**
 * STAND-IN for an SMSC speaking the SMPP V4 dialect (20-byte header; transmitter
 * and receiver binds only), for running the V4 initiator on this machine; it
 * is not a real SMSC and sends nothing to any phone.  It is built on the
 * product's V4 PDU classes and its SMPP session engine.
 *
 * It listens on the loopback address (port 2775 unless given) and serves each
 * client on a session of its own.  It accepts bind_transmitter and
 * bind_receiver (when a system id and password are given, only that pair: a
 * wrong system id is refused with status 0x0F, a wrong password with 0x0E),
 * answers enquire_link and unbind, and answers a request it does not know with
 * generic_nack.  It acknowledges each submit_sm of a transmitter with a new
 * message id and prints it; when the submit asks for a receipt, it sends a
 * delivery_receipt for each destination to the first receiver bound.  A line
 * "deliver FROM TO TEXT" on standard input delivers that message to that
 * receiver (deliver_sm).
 *
 * <pre>java -cp target/classes network365.standin.SmppV4Smsc [port [systemid password]]</pre>
 */
public class SmppV4Smsc implements SmppSessionHandler, StandInSmsc {

    private static final int ESME_RINVBNDSTS = 0x04;
    private static final int ESME_RALYBND = 0x05;
    private static final int ESME_RINVPASWD = 0x0E;
    private static final int ESME_RINVSYSID = 0x0F;

    /** message_state of a receipt: delivered. */
    private static final int DELIVERED = 2;

    /** The charsets of data_coding 1 to 8 (0 is GSM 03.38); null for binary data. */
    private static final String[] CHARSETS = {
        null, "US-ASCII", null, "ISO-8859-1", "Shift_JIS", "JIS0208", null, null, "UTF-16BE"
    };

    private final ServerSocket server;
    private final String systemId;
    private final String password;
    private final ConnectionContext context;

    /** Each client's session and its bind ("transmitter", "receiver", or null before the bind). */
    private final Map clients = new HashMap();
    /** The sessions bound as receiver, in the order they bound. */
    private final List receivers = new ArrayList();
    private int lastMessageId;

    public SmppV4Smsc(int port, String systemId, String password) throws IOException {
        this.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.systemId = systemId;
        this.password = password;
        this.context = new ConnectionContext(new ServiceContext() {
            public void logEvent(int level, Object msg) {
                System.out.println(msg);
            }

            public void logEvent(int level, int category, Object msg) {
                System.out.println(msg);
            }
        });
        context.protocolVersion = ConnectionContext.VERSION_V4;
    }

    /** Serves clients, each on a session of its own, until the server socket closes. */
    public void serve() throws IOException {
        while (true) {
            Socket socket = server.accept();
            System.out.println("Client connected from " + socket.getRemoteSocketAddress());
            final Session session = new Session("Client " + socket.getRemoteSocketAddress());
            synchronized (this) {
                clients.put(session, null);
            }
            session.open(socket);
            new Thread(new Runnable() {
                public void run() {
                    try {
                        session.waitUntilClosed();
                    }
                    catch (InterruptedException e) {
                        // Gone all the same.
                    }
                    synchronized (SmppV4Smsc.this) {
                        clients.remove(session);
                        receivers.remove(session);
                    }
                    System.out.println(session.name + " gone");
                }
            }).start();
        }
    }

    /** Closes the listening socket, which ends serve(), and the clients' connections. */
    public void close() throws IOException {
        server.close();
        SmppSession[] sessions;
        synchronized (this) {
            sessions = (SmppSession[]) clients.keySet().toArray(new SmppSession[0]);
        }
        for (int i = 0; i < sessions.length; i++) {
            sessions[i].close();
        }
    }

    /** Sends a short message to the first receiver bound (deliver_sm). */
    public void deliver(String from, String to, String text)
        throws IOException, InterruptedException
    {
        SmppV4PduDeliverSm pdu = new SmppV4PduDeliverSm(context);
        pdu.setSourceAddrNpi(1);
        pdu.setSourceAddr(from);
        pdu.setDestAddrNpi(1);
        pdu.setDestinationAddr(to);
        pdu.setMessageReference(nextMessageId());
        pdu.setSubmitTimeStamp(new Date());
        boolean ascii = Charset.forName("US-ASCII").newEncoder().canEncode(text);
        pdu.setDataCoding(ascii ? 1 : 8);
        pdu.setShortMessage(text.getBytes(Charset.forName(ascii ? "US-ASCII" : "UTF-16BE")));
        toReceiver(pdu, "Message " + pdu.getMessageReference() + " from " + from + " to " + to);
    }

    public SmppPdu handleRequest(SmppSession session, SmppPdu request)
        throws SmppProtocolException
    {
        if (request instanceof SmppV4PduBindRequest) {
            return bind((Session) session, (SmppV4PduBindRequest) request);
        }
        if (request instanceof SmppV4PduSubmitSm) {
            return submit((Session) session, (SmppV4PduSubmitSm) request);
        }
        return null;
    }

    private synchronized SmppPdu bind(Session session, SmppV4PduBindRequest bind)
        throws SmppProtocolException
    {
        String mode = (bind instanceof SmppV4PduBindReceiver) ? "receiver" : "transmitter";
        if (clients.get(session) != null) {
            throw new SmppProtocolException(ESME_RALYBND, "already bound");
        }
        if (systemId != null && !systemId.equals(bind.getSystemId())) {
            throw new SmppProtocolException(ESME_RINVSYSID, "bind " + mode + " of \""
                                            + bind.getSystemId() + "\": unknown system id");
        }
        if (password != null && !password.equals(bind.getPassword())) {
            throw new SmppProtocolException(ESME_RINVPASWD, "bind " + mode + " of \""
                                            + bind.getSystemId() + "\": wrong password");
        }
        clients.put(session, mode);
        if (bind instanceof SmppV4PduBindReceiver) {
            receivers.add(session);
        }
        System.out.println(session.name + " bound as " + mode + ": \"" + bind.getSystemId() + "\"");
        SmppV4PduBindResponse response = (SmppV4PduBindResponse) bind.getResponseInstance();
        response.setSystemId("standin");
        return response;
    }

    private SmppPdu submit(Session session, final SmppV4PduSubmitSm submit)
        throws SmppProtocolException
    {
        synchronized (this) {
            if (!"transmitter".equals(clients.get(session))) {
                throw new SmppProtocolException(ESME_RINVBNDSTS,
                                                "submit_sm without a transmitter bind");
            }
        }
        final String id = nextMessageId();
        final SmppV4SmeAddress[] dests = submit.getDestAddress();
        StringBuffer to = new StringBuffer();
        for (int i = 0; i < dests.length; i++) {
            to.append(i == 0 ? "" : ", ").append(dests[i].getAddress());
        }
        System.out.println("Submitted " + id + " from " + submit.getSourceAddr() + " to " + to
                           + ": " + text(submit.getDataCoding(), submit.getShortMessage()));
        if (submit.getRegisteredDeliveryMode() == 1) {
            final Date submitted = new Date();
            new Thread(new Runnable() {
                public void run() {
                    for (int i = 0; i < dests.length; i++) {
                        sendReceipt(submit, dests[i], id, submitted);
                    }
                }
            }).start();
        }
        SmppV4PduSubmitSmResp response = (SmppV4PduSubmitSmResp) submit.getResponseInstance();
        response.setScMsgReference(id);
        return response;
    }

    /** Tells the first receiver bound that the message reached that destination. */
    private void sendReceipt(SmppV4PduSubmitSm submit, SmppV4SmeAddress dest, String id,
                             Date submitted)
    {
        SmppV4PduDeliveryReceipt receipt = new SmppV4PduDeliveryReceipt(context);
        receipt.setSourceAddrTon(dest.getTon());
        receipt.setSourceAddrNpi(dest.getNpi());
        receipt.setSourceAddr(dest.getAddress());
        receipt.setDestAddrTon(submit.getSourceAddrTon());
        receipt.setDestAddrNpi(submit.getSourceAddrNpi());
        receipt.setDestinationAddr(submit.getSourceAddr());
        receipt.setMsgReference(id);
        receipt.setSubmitDate(submitted);
        receipt.setDoneDate(new Date());
        receipt.setMessageState(DELIVERED);
        receipt.setDataCoding(1);
        receipt.setShortMessage(("id:" + id + " stat:DELIVRD").getBytes(
                                    Charset.forName("US-ASCII")));
        try {
            toReceiver(receipt, "Receipt for " + id + " to " + dest.getAddress());
        }
        catch (Exception e) {
            System.out.println("Cannot send the receipt for " + id + ": " + e.getMessage());
        }
    }

    private void toReceiver(SmppPdu pdu, String what) throws IOException, InterruptedException {
        SmppSession receiver;
        synchronized (this) {
            if (receivers.isEmpty()) {
                throw new IOException("No receiver bound");
            }
            receiver = (SmppSession) receivers.get(0);
        }
        int status = receiver.request(pdu).getStatus();
        System.out.println(what + (status == 0 ? ": accepted"
                                   : ": refused with status 0x" + Integer.toHexString(status)));
    }

    /** @return a new message id, eight digits. */
    private synchronized String nextMessageId() {
        lastMessageId = lastMessageId % 99999999 + 1;
        return String.format("%08d", Integer.valueOf(lastMessageId));
    }

    private static String text(int dataCoding, byte[] bytes) {
        if (dataCoding == 0) {
            return new String(bytes, new GsmCharset());
        }
        String charset = (dataCoding < CHARSETS.length) ? CHARSETS[dataCoding] : null;
        if (charset == null) {
            return "(" + bytes.length + " bytes, data_coding " + dataCoding + ")";
        }
        return new String(bytes, Charset.forName(charset));
    }

    /** The SMSC side of an SMPP V4 session: it reads what an ESME sends. */
    private class Session extends SmppV4Session {

        final String name;

        Session(String name) {
            super(context, SmppV4Smsc.this, name, 0);
            this.name = name;
        }

        protected SmppPdu createPdu(int commandId) {
            switch (commandId) {
            case 0x00010001:
                return new SmppV4PduBindReceiver(context);
            case 0x00010002:
                return new SmppV4PduBindTransmitter(context);
            case 0x00010004:
                return new SmppV4PduSubmitSm(context);
            case 0x80010005:
                return new SmppV4PduDeliverSmResp(context);
            case 0x80010009:
                return new SmppV4PduDeliveryReceiptResp(context);
            case 0x00010006:
                return createUnbind();
            case 0x80010006:
                return new SmppV4PduUnbindResp(context);
            case 0x0001000A:
                return createEnquireLink();
            case 0x8001000A:
                return new SmppV4PduEnquireLinkResp(context);
            case 0x80010000:
                return createGenericNack();
            default:
                return null;
            }
        }

        protected boolean handleFrame(byte[] frame) throws IOException {
            ByteBuffer header = ByteBuffer.wrap(frame);
            System.out.println("<< " + name + ": PDU 0x" + Integer.toHexString(header.getInt(4))
                               + ", status " + header.getInt(8)
                               + ", sequence " + header.getInt(12));
            return super.handleFrame(frame);
        }

        protected void send(SmppPdu pdu) throws IOException {
            super.send(pdu);
            System.out.println(">> " + name + ": PDU 0x" + Integer.toHexString(pdu.getId())
                               + ", status " + pdu.getStatus()
                               + ", sequence " + pdu.getSequenceNumber());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 2775;
        StandInSmsc.console(new SmppV4Smsc(port, args.length > 2 ? args[1] : null,
                                           args.length > 2 ? args[2] : null),
                            "Stand-in SMPP V4 SMSC on 127.0.0.1:" + port);
    }
}
