package network365.agora.connector.smsc.smpp;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppByteBuffer;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindReceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindReceiverResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransceiver;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransceiverResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransmitter;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduBindTransmitterResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduEnquireLink;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduEnquireLinkResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduGenericNack;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMulti;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitMultiResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSm;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduSubmitSmResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduUnbind;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduUnbindResp;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;

/**
 * One SMPP connection, on either side. It frames the PDUs on the socket (each starts with its
 * 4-byte command_length), numbers the requests sent with request and hands each its response,
 * answers enquire_link and unbind, rejects what it cannot read with generic_nack or an error
 * response, and passes every other request to its SmppSessionHandler.
 *
 * A reader thread runs from open until the session ends: when either side unbinds, the peer
 * closes the socket, a request gets no response within the response timeout, or close is called.
 * A session is never reopened; a reconnect makes a new one, whose sequence numbers start again.
 *
 * This class speaks SMPP 3.3 and 3.4, after its ConnectionContext. Another dialect overrides
 * getHeaderLength, createPdu, createEnquireLink, createUnbind and createGenericNack.
 */
public class SmppSession {

    /** Command status: no error. */
    public static final int ESME_ROK = 0x00;
    /** Command status: invalid command id. */
    public static final int ESME_RINVCMDID = 0x03;
    /** Command status: system error. */
    public static final int ESME_RSYSERR = 0x08;
    /** Command status: the SMSC is throttling; submit again later. */
    public static final int ESME_RTHROTTLED = 0x58;

    /** Bit set in the command_id of every response. */
    private static final int RESPONSE_BIT = 0x80000000;

    /** The longest PDU read; anything longer is taken for a broken stream. */
    private static final int MAX_PDU_LENGTH = 1 << 20;

    /** A request sent and the response it got, if any. */
    private static class Pending {
        final SmppPdu request;
        SmppPdu response;

        Pending(SmppPdu request) {
            this.request = request;
        }
    }

    private final ConnectionContext context;
    private final SmppSessionHandler handler;
    private final String name;

    /** Requests awaiting their response, by Integer sequence number; guarded by this. */
    private final Map pending = new HashMap();
    private final Object writeLock = new Object();

    private Socket socket;
    private InputStream in;
    private OutputStream out;
    private Thread reader;
    private Thread enquirer;
    private int enquireLinkId;
    private int unbindId;
    private int genericNackId;

    private int firstSequenceNumber = 1;
    private int nextSequenceNumber = 1;
    private long responseTimeout = 30000;
    private boolean closed;
    private boolean ended;

    /**
     * @param context the protocol version and the log of the connection.
     * @param handler takes the requests the peer sends.
     * @param name names the session in the log and its threads.
     */
    public SmppSession(ConnectionContext context, SmppSessionHandler handler, String name) {
        this.context = context;
        this.handler = handler;
        this.name = name;
    }

    /**
     * Sets the sequence number of the first request (1 unless set); the numbers wrap back to it.
     * Call before open.
     */
    public void setFirstSequenceNumber(int first) {
        firstSequenceNumber = first;
        nextSequenceNumber = first;
    }

    /**
     * @param millis how long request waits for a response before it ends the session.
     */
    public void setResponseTimeout(long millis) {
        responseTimeout = millis;
    }

    /**
     * Takes over the connected socket and starts reading from it.
     */
    public void open(Socket socket) throws IOException {
        this.socket = socket;
        in = socket.getInputStream();
        out = socket.getOutputStream();
        enquireLinkId = createEnquireLink().getId();
        unbindId = createUnbind().getId();
        genericNackId = createGenericNack().getId();
        reader = new Thread(new Runnable() {
            public void run() {
                readLoop();
            }
        }, name + " reader");
        reader.start();
    }

    /**
     * Sends enquire_link every interval while the session lasts; the response timeout applies to
     * each. Call once, after the bind.
     */
    public void startEnquireLink(final long interval) {
        enquirer = new Thread(new Runnable() {
            public void run() {
                try {
                    while (waitWhileOpen(interval)) {
                        request(createEnquireLink());
                    }
                } catch (IOException e) {
                    // The session has ended.
                } catch (InterruptedException e) {
                    // Stopped.
                }
            }
        }, name + " enquire_link");
        enquirer.start();
    }

    /**
     * Sends a request and waits for its response. A generic_nack, or a response that cannot be
     * read, comes back as the request's own response type with the error status; so does a
     * request that cannot be encoded, which is not sent.
     *
     * @return the response, of the request's response type.
     * @throws IOException if the session has ended or ends before the response, or if the
     *             response timeout passes (the session is then closed).
     * @throws InterruptedException if the waiting thread is interrupted.
     */
    public SmppPdu request(SmppPdu request) throws IOException, InterruptedException {
        Pending entry = new Pending(request);
        Integer key;
        synchronized (this) {
            if (closed) {
                throw new IOException(name + " is closed");
            }
            key = Integer.valueOf(nextSequenceNumber);
            nextSequenceNumber = nextSequenceNumber == Integer.MAX_VALUE ? firstSequenceNumber
                    : nextSequenceNumber + 1;
            request.setSequenceNumber(key.intValue());
            pending.put(key, entry);
        }
        try {
            byte[] bytes;
            try {
                bytes = request.encode(new SmppByteBuffer()).getBytes();
            } catch (SmppProtocolException e) {
                context.logEvent(70, name + ": cannot encode PDU 0x"
                        + Integer.toHexString(request.getId()) + ": " + e.getMessage());
                return errorResponse(request, e.getCommandStatus());
            }
            write(bytes);
            synchronized (this) {
                long deadline = System.currentTimeMillis() + responseTimeout;
                while (entry.response == null && !closed) {
                    long left = deadline - System.currentTimeMillis();
                    if (left <= 0) {
                        break;
                    }
                    wait(left);
                }
                if (entry.response != null) {
                    return entry.response;
                }
                if (closed) {
                    throw new IOException(name + " closed before the response to PDU 0x"
                            + Integer.toHexString(request.getId()));
                }
            }
        } finally {
            synchronized (this) {
                pending.remove(key);
            }
        }
        context.logEvent(70, name + ": no response to PDU 0x" + Integer.toHexString(request.getId())
                + " within " + responseTimeout + " ms; closing");
        close();
        throw new SocketTimeoutException(name + ": no response");
    }

    /**
     * Sends a PDU that needs no response.
     */
    protected void send(SmppPdu pdu) throws IOException {
        try {
            write(pdu.encode(new SmppByteBuffer()).getBytes());
        } catch (SmppProtocolException e) {
            throw new IOException(name + ": cannot encode PDU 0x" + Integer.toHexString(pdu.getId())
                    + ": " + e.getMessage());
        }
    }

    /**
     * Sends unbind, waits for the response (at most the response timeout) and closes the session.
     */
    public void unbind() {
        try {
            request(createUnbind());
        } catch (IOException e) {
            context.logEvent(60, name + ": unbind: " + e.getMessage());
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        close();
    }

    /**
     * Closes the socket, wakes every waiting request and waits for the session's threads to end.
     */
    public void close() {
        closeSocket();
        join(reader);
        join(enquirer);
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /**
     * Waits until the session has ended and its reader thread is done.
     */
    public synchronized void waitUntilClosed() throws InterruptedException {
        while (!ended) {
            wait();
        }
    }

    /**
     * The reader thread: reads and handles PDUs until the session ends.
     */
    private void readLoop() {
        try {
            byte[] frame;
            while ((frame = readFrame()) != null && handleFrame(frame)) {
                // Next PDU.
            }
        } catch (IOException e) {
            if (!isClosed()) {
                context.logEvent(70, name + ": connection lost: " + e.getMessage());
            }
        } finally {
            closeSocket();
            synchronized (this) {
                ended = true;
                notifyAll();
            }
        }
    }

    // ---- dialect ----

    /**
     * @return the length of the PDU header: 16 in SMPP 3.x.
     */
    protected int getHeaderLength() {
        return 16;
    }

    /**
     * @return a new, empty PDU of this command id, or null if the session does not know it.
     */
    protected SmppPdu createPdu(int commandId) throws SmppProtocolException {
        switch (commandId) {
        case 0x00000001:
            return new SmppPduBindReceiver(context);
        case 0x80000001:
            return new SmppPduBindReceiverResp(context);
        case 0x00000002:
            return new SmppPduBindTransmitter(context);
        case 0x80000002:
            return new SmppPduBindTransmitterResp(context);
        case 0x00000004:
            return new SmppPduSubmitSm(context);
        case 0x80000004:
            return new SmppPduSubmitSmResp(context);
        case 0x00000005:
            return new SmppPduDeliverSm(context);
        case 0x80000005:
            return new SmppPduDeliverSmResp(context);
        case 0x00000006:
            return createUnbind();
        case 0x80000006:
            return new SmppPduUnbindResp(context);
        case 0x00000009:
            return new SmppPduBindTransceiver(context);
        case 0x80000009:
            return new SmppPduBindTransceiverResp(context);
        case 0x00000015:
            return createEnquireLink();
        case 0x80000015:
            return new SmppPduEnquireLinkResp(context);
        case 0x00000021:
            return new SmppPduSubmitMulti(context);
        case 0x80000021:
            return new SmppPduSubmitMultiResp(context);
        case 0x80000000:
            return createGenericNack();
        default:
            return null;
        }
    }

    protected SmppPdu createEnquireLink() {
        return new SmppPduEnquireLink(context);
    }

    protected SmppPdu createUnbind() {
        return new SmppPduUnbind(context);
    }

    protected SmppPdu createGenericNack() {
        return new SmppPduGenericNack(context);
    }

    // ---- reading ----

    /**
     * @return the next whole PDU, or null at the end of the stream.
     */
    protected byte[] readFrame() throws IOException {
        byte[] frame = new byte[4];
        if (!readFully(frame, 0, true)) {
            return null;
        }
        int length = intAt(frame, 0);
        if (length < getHeaderLength() || length > MAX_PDU_LENGTH) {
            throw new IOException("invalid command_length " + length);
        }
        byte[] whole = new byte[length];
        System.arraycopy(frame, 0, whole, 0, 4);
        readFully(whole, 4, false);
        return whole;
    }

    /**
     * Fills buffer from offset on.
     *
     * @return false if the stream ended before the first byte and endAllowed is set.
     */
    private boolean readFully(byte[] buffer, int offset, boolean endAllowed) throws IOException {
        int start = offset;
        while (offset < buffer.length) {
            int count = in.read(buffer, offset, buffer.length - offset);
            if (count < 0) {
                if (endAllowed && offset == start) {
                    return false;
                }
                throw new EOFException("the stream ended inside a PDU");
            }
            offset += count;
        }
        return true;
    }

    /**
     * Handles one PDU read from the peer.
     *
     * @return false if the session ends with it (the peer unbound).
     */
    protected boolean handleFrame(byte[] frame) throws IOException {
        int id = intAt(frame, 4);
        int sequenceNumber = intAt(frame, 12);
        SmppPdu pdu = null;
        int errorStatus = ESME_ROK;
        try {
            pdu = createPdu(id);
            if (pdu == null) {
                errorStatus = ESME_RINVCMDID;
            } else {
                pdu.decode(new SmppByteBuffer(frame));
            }
        } catch (SmppProtocolException e) {
            errorStatus = e.getCommandStatus();
            context.logEvent(70, name + ": cannot read PDU 0x" + Integer.toHexString(id) + ": "
                    + e.getMessage());
        }

        if ((id & RESPONSE_BIT) != 0) {
            handleResponse(id, sequenceNumber, pdu, errorStatus);
            return true;
        }
        if (pdu == null) {
            context.logEvent(70, name + ": unknown command 0x" + Integer.toHexString(id));
            sendGenericNack(errorStatus, sequenceNumber);
            return true;
        }
        if (errorStatus != ESME_ROK) {
            sendResponse(pdu, errorStatus, sequenceNumber);
            return true;
        }
        if (id == enquireLinkId) {
            sendResponse(pdu, ESME_ROK, sequenceNumber);
            return true;
        }
        if (id == unbindId) {
            context.logEvent(65, name + ": the peer unbinds");
            sendResponse(pdu, ESME_ROK, sequenceNumber);
            return false;
        }

        SmppPdu response;
        try {
            response = handler.handleRequest(this, pdu);
            if (response == null) {
                context.logEvent(70, name + ": unsupported command 0x" + Integer.toHexString(id));
                sendResponse(pdu, ESME_RINVCMDID, sequenceNumber);
                return true;
            }
        } catch (SmppProtocolException e) {
            context.logEvent(70, name + ": request 0x" + Integer.toHexString(id) + " refused: "
                    + e.getMessage());
            sendResponse(pdu, e.getCommandStatus(), sequenceNumber);
            return true;
        } catch (RuntimeException e) {
            context.logEvent(80, name + ": request 0x" + Integer.toHexString(id) + " failed: " + e);
            sendResponse(pdu, ESME_RSYSERR, sequenceNumber);
            return true;
        }
        send(response);
        return true;
    }

    /**
     * Gives a response to the request waiting for it; a generic_nack or an unreadable response
     * becomes the request's own response type with the error status.
     */
    private void handleResponse(int id, int sequenceNumber, SmppPdu pdu, int errorStatus) {
        Pending entry;
        synchronized (this) {
            entry = (Pending) pending.get(Integer.valueOf(sequenceNumber));
        }
        int expectedId = entry == null ? 0 : entry.request.getId() | RESPONSE_BIT;
        SmppPdu response = null;
        if (entry == null || (id != expectedId && id != genericNackId)) {
            context.logEvent(70, name + ": unexpected response 0x" + Integer.toHexString(id)
                    + " with sequence number " + sequenceNumber);
            return;
        }
        if (id == genericNackId && pdu != null && errorStatus == ESME_ROK) {
            response = errorResponse(entry.request, pdu.getStatus());
        } else if (pdu == null || errorStatus != ESME_ROK) {
            response = errorResponse(entry.request, errorStatus);
        } else {
            response = pdu;
        }
        synchronized (this) {
            entry.response = response;
            notifyAll();
        }
    }

    // ---- writing ----

    private void write(byte[] bytes) throws IOException {
        synchronized (writeLock) {
            out.write(bytes);
            out.flush();
        }
    }

    /**
     * Answers a request with its response type and the given status, or with generic_nack if the
     * request has no response.
     */
    private void sendResponse(SmppPdu request, int status, int sequenceNumber) throws IOException {
        SmppPdu response;
        try {
            response = request.getResponseInstance();
        } catch (SmppProtocolException e) {
            if (status != ESME_ROK) {
                sendGenericNack(status, sequenceNumber);
            }
            return;
        }
        response.setStatus(status);
        response.setSequenceNumber(sequenceNumber);
        send(response);
    }

    protected void sendGenericNack(int status, int sequenceNumber) throws IOException {
        SmppPdu nack = createGenericNack();
        nack.setStatus(status);
        nack.setSequenceNumber(sequenceNumber);
        send(nack);
    }

    /**
     * @return the request's response type carrying the status.
     */
    private static SmppPdu errorResponse(SmppPdu request, int status) {
        SmppPdu response;
        try {
            response = request.getResponseInstance();
        } catch (SmppProtocolException e) {
            throw new IllegalArgumentException("PDU 0x" + Integer.toHexString(request.getId())
                    + " has no response");
        }
        response.setStatus(status == ESME_ROK ? ESME_RSYSERR : status);
        return response;
    }

    // ---- ending ----

    private void closeSocket() {
        synchronized (this) {
            if (closed) {
                return;
            }
            closed = true;
            notifyAll();
        }
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                // Closed anyway.
            }
        }
    }

    /**
     * Waits up to millis while the session is open.
     *
     * @return false if the session has ended.
     */
    private synchronized boolean waitWhileOpen(long millis) throws InterruptedException {
        long deadline = System.currentTimeMillis() + millis;
        long left = millis;
        while (!closed && left > 0) {
            wait(left);
            left = deadline - System.currentTimeMillis();
        }
        return !closed;
    }

    /**
     * Waits until the thread has ended, even when this thread is interrupted meanwhile; the
     * interrupt is kept for the caller. Null or the current thread is not waited for.
     */
    static void join(Thread thread) {
        if (thread == null || thread == Thread.currentThread()) {
            return;
        }
        boolean interrupted = false;
        while (thread.isAlive()) {
            try {
                thread.join();
            } catch (InterruptedException e) {
                interrupted = true;
            }
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }
    }

    private static int intAt(byte[] bytes, int offset) {
        return ((bytes[offset] & 0xFF) << 24) | ((bytes[offset + 1] & 0xFF) << 16)
                | ((bytes[offset + 2] & 0xFF) << 8) | (bytes[offset + 3] & 0xFF);
    }
}
