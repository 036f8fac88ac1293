/*
 * Runs a UCP session over TCP to an SMSC and converts its traffic to and from queued messages.
 * connectPeer opens the socket, starts a reader thread, then logs in through call, which gives
 * each operation a transaction reference, records it as the one awaited result under resultLock,
 * writes the frame and waits. The reader thread decodes each incoming frame and either hands a
 * matching result to the waiting call, or passes an SMSC operation to answer, which queues a
 * message on the deliveries session and returns the result to write back. When the link ends, the
 * reader marks it closed, wakes any waiter and reports the loss unless disconnectPeer started the
 * close.
 */
package network365.agora.connector.smsc.ucp;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import network365.agora.api.Address;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.SmsInitiator;

/**
 * A UCP (EMI) initiator: a TCP client of an SMSC.
 *
 * It logs in with a session management operation (OT 60), submits its
 * queue's messages with OT 51 (text as AMsg, binary content as TMsg; NRq set
 * when DELIVERY_STATUS_REQUESTED is), one operation at a time, and queues what
 * the SMSC sends: short messages (OT 52) as text/plain messages and delivery
 * notifications (OT 53) as message/delivery-status messages whose
 * DELIVERY_CORRELATION_ID matches the handover ID of the submit,
 * "UCP:&lt;originator&gt;:&lt;recipient&gt;:&lt;SCTS&gt;".
 *
 * Settings: SMSCHost (default localhost), SMSCPort (default 4096),
 * SMSCUserId and SMSCPassword (the login's OAdC and PWD), ResponseTimeout
 * (seconds to wait for a result, default 30) and RetryInterval.
 */
public class UCPInitiator extends SmsInitiator {

    /**
     * Milliseconds given to Socket.connect: 10 s.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    /** EC 04, operation not allowed: the message could not be queued now. */
    private static final int NOT_ALLOWED = 4;

    private String smscHost = "localhost";
    private int smscPort = 4096;
    private String smscUserId = "";
    private String smscPassword = "";
    /**
     * Seconds; call multiplies this by 1000 for its deadline.
     */
    private int responseTimeout = 30;

    /**
     * Volatile so that disconnectPeer, on whatever thread it runs, sees the socket and reader that
     * connectPeer last set.
     */
    private volatile Socket socket;
    private OutputStream out;
    /** The reader's session, for what the SMSC delivers. */
    private Session deliveries;
    private volatile Thread reader;
    /**
     * Set by disconnectPeer before it closes the socket, so the reader's exit is not reported as a
     * lost link; cleared again by connectPeer.
     */
    private volatile boolean closing;

    // The one operation awaiting its result, guarded by resultLock.
    private final Object resultLock = new Object();
    /**
     * Cycles 0 to 99, because call wraps it modulo 100.
     */
    private int nextTrn;
    /**
     * -1 while no call is waiting; the reader accepts a result only when its TRN equals this.
     */
    private int awaitedTrn = -1;
    private int awaitedOt;
    private UcpObject result;
    /**
     * Set by the reader on exit, so a waiting call fails at once instead of running to its
     * timeout.
     */
    private boolean linkClosed;

    public void setSMSCHost(String host) {
        smscHost = host;
    }

    public void setSMSCPort(Integer port) {
        smscPort = port.intValue();
    }

    public void setSMSCUserId(String userId) {
        smscUserId = (userId == null) ? "" : userId;
    }

    public void setSMSCPassword(String password) {
        smscPassword = (password == null) ? "" : password;
    }

    /**
     * Null and values below 1 are rejected; with 0, call's deadline would already have passed
     * before its first wait.
     */
    public void setResponseTimeout(Integer seconds) {
        if (seconds == null || seconds.intValue() < 1) {
            throw new IllegalArgumentException("ResponseTimeout must be at least 1 second");
        }
        responseTimeout = seconds.intValue();
    }

    protected String peerName() {
        return smscHost + ":" + smscPort;
    }

    protected void connectPeer() throws Exception {
        closing = false;
        Socket s = new Socket();
        socket = s;
        s.connect(new InetSocketAddress(smscHost, smscPort), CONNECT_TIMEOUT);
        out = s.getOutputStream();
        final InputStream in = new BufferedInputStream(s.getInputStream());
        // The deliveries session outlives reconnects; only stopService clears it, so the next
        // connect opens a new one.
        if (deliveries == null) {
            deliveries = openSession(Connection.SEND, null);
        }
        final Session session = deliveries;
        // Reset before the reader starts, so a result or closed flag left from the previous link
        // cannot complete or fail the login.
        synchronized (resultLock) {
            nextTrn = 0;
            awaitedTrn = -1;
            result = null;
            linkClosed = false;
        }
        // The reader must run before call(login), because only the reader delivers the login's
        // result.
        reader = new Thread(new Runnable() {
            public void run() {
                read(in, session);
            }
        }, "UCP reader " + peerName());
        reader.start();

        SessionManagementRequest login = new SessionManagementRequest();
        login.setOriginatorAddress(smscUserId);
        login.setOriginatorTon(6);
        login.setOriginatorNpi(5);
        login.setSessionType(SessionManagementRequest.OPEN_SESSION);
        login.setPassword(smscPassword);
        login.setVersion("0100");
        UcpObject res;
        try {
            res = call(login);
        }
        catch (EncodeException e) {
            throw new IOException("Cannot encode the login: " + e.getMessage());
        }
        // A negative result is turned into an IOException, so connectPeer fails instead of
        // returning.
        if (res instanceof NegativeResult) {
            throw new IOException("Login as [" + smscUserId + "] refused, error "
                                  + ((NegativeResult) res).getErrorCode());
        }
        log(ServiceContext.DEBUG, "Logged in to " + peerName() + " as [" + smscUserId + "]");
    }

    protected void stopService() {
        super.stopService();
        deliveries = null;
    }

    protected void disconnectPeer() {
        // Set before the socket closes, so the reader's finally block sees it when the blocked
        // read fails.
        closing = true;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            }
            catch (IOException e) {
                // closed anyway
            }
        }
        Thread r = reader;
        // Joining the current thread would never return, so the join is skipped when the reader
        // itself gets here.
        if (r != null && r != Thread.currentThread()) {
            join(r);
        }
    }

    protected String submit(Address originator, Address recipient, Message msg)
        throws Rejection, IOException
    {
        String adc = string(recipient, Prop.ADDRESS);
        String oadc = string(originator, Prop.ADDRESS);
        SubmitShortMessageRequest submit = new SubmitShortMessageRequest();
        submit.setRecipientAddress(adc);
        submit.setOriginatorAddress(oadc);
        // Notifications are requested when either the message or the recipient asks for a delivery
        // status.
        if (flag(msg, Prop.DELIVERY_STATUS_REQUESTED) || flag(recipient, Prop.DELIVERY_STATUS_REQUESTED)) {
            submit.setNotificationRequest(1);
            submit.setNotificationType(3);    // delivered and not delivered
        }
        try {
            // Text content wins: it goes as AMsg (MT 3); otherwise the binary content goes as TMsg
            // (MT 4), with NB set to eight bits per byte.
            if (msg.containsProperty(Prop.TEXT_CONTENT)) {
                submit.setMessageType(3);
                submit.setMessageBody(msg.getString(Prop.TEXT_CONTENT));
            }
            else {
                submit.setMessageType(4);
                submit.setTransparentBody(msg.getBytes(Prop.BINARY_CONTENT));
            }
        }
        catch (PropertyNotFoundException e) {
            // A message without usable content is rejected with EC 02 instead of being sent.
            throw new Rejection("Unusable content: " + e.getMessage(), ProtocolException.SYNTAX_ERROR);
        }

        UcpObject res;
        try {
            res = call(submit);
        }
        catch (EncodeException e) {
            throw new Rejection(e.getMessage(), e.getErrorCode());
        }
        // The SMSC's EC becomes the rejection's code, e.g. EC 04 gives Rejection(..., 4).
        if (res instanceof NegativeResult) {
            NegativeResult nack = (NegativeResult) res;
            throw new Rejection("SMSC error " + nack.getErrorCode() + " " + nack.getSystemMessage(),
                                nack.getErrorCode());
        }
        // SM is "AdC:SCTS"
        String sm = ((PositiveResult) res).getSystemMessage();
        // For SM "0612345678:010203040506", scts is "010203040506" and the handover ID is
        // "UCP:<oadc>:<adc>:010203040506". Without a ':' indexOf gives -1, so the whole SM is
        // used.
        String scts = sm.substring(sm.indexOf(':') + 1);
        return "UCP:" + oadc + ":" + adc + ":" + scts;
    }

    /** Sends an operation and waits for its result. */
    private UcpObject call(UcpObject op) throws IOException, EncodeException {
        int trn;
        synchronized (resultLock) {
            trn = nextTrn;
            nextTrn = (nextTrn + 1) % 100;
        }
        // Encoding comes first, so an EncodeException leaves the awaited state untouched.
        byte[] frame = new ProtocolDataUnit(trn, op).encode();
        // The awaited TRN and OT are registered before the write, so the reader cannot receive the
        // result before it knows to accept it.
        synchronized (resultLock) {
            awaitedTrn = trn;
            awaitedOt = op.getOperationType();
            result = null;
        }
        write(frame);

        // The deadline is fixed once; the loop re-checks it after every wake-up, including
        // spurious ones.
        long end = System.currentTimeMillis() + responseTimeout * 1000L;
        synchronized (resultLock) {
            try {
                while (result == null) {
                    long left = end - System.currentTimeMillis();
                    // A closed link is checked before the deadline, so it is reported as such even
                    // when time has also run out.
                    if (linkClosed) {
                        throw new IOException("SMSC closed the link");
                    }
                    if (left <= 0) {
                        throw new IOException("No result from SMSC within " + responseTimeout + " s");
                    }
                    resultLock.wait(left);
                }
                return result;
            }
            catch (InterruptedException e) {
                throw new InterruptedIOException("Interrupted waiting for the SMSC");
            }
            finally {
                // Cleared on every exit, so a result arriving after a timeout is logged as
                // unexpected instead of being taken by the next call.
                awaitedTrn = -1;
                result = null;
            }
        }
    }

    private void write(byte[] frame) throws IOException {
        // Callers of call and the reader, which writes answers, can write at the same time;
        // locking the stream keeps each frame whole.
        synchronized (out) {
            out.write(frame);
            out.flush();
        }
    }

    /** The reader thread: hands results to call() and answers the SMSC's operations. */
    private void read(InputStream in, Session deliveries) {
        try {
            byte[] frame;
            // readFrame returning null ends the loop as end of stream; an IOException ends it
            // through the catch below.
            while ((frame = ProtocolDataUnit.readFrame(in)) != null) {
                ProtocolDataUnit pdu = new ProtocolDataUnit();
                try {
                    pdu.decode(frame, 0, frame.length);
                }
                catch (DecodeException e) {
                    log(ServiceContext.WARNING, "Ignoring a broken frame from SMSC: " + e.getMessage());
                    continue;
                }
                int trn = pdu.getTransactionReference();
                UcpObject obj;
                try {
                    obj = pdu.getObject();
                }
                catch (DecodeException e) {
                    log(ServiceContext.WARNING, "Cannot decode frame " + trn + " from SMSC: " + e.getMessage());
                    // Only an undecodable operation gets a negative result, with the decoder's EC;
                    // an undecodable result is just dropped.
                    if (!pdu.isResultFrame()) {
                        NegativeResult nack = new NegativeResult(pdu.getFrameOperationType());
                        nack.setErrorCode(e.getErrorCode());
                        write(new ProtocolDataUnit(trn, nack).encode());
                    }
                    continue;
                }
                log(ServiceContext.DEBUG, "From SMSC: " + pdu);
                if (obj.isResult()) {
                    synchronized (resultLock) {
                        // A result must match both the awaited TRN and its operation type, so a
                        // result to some other operation with the same TRN is not taken.
                        if (trn == awaitedTrn && obj.getOperationType() == awaitedOt) {
                            result = obj;
                            resultLock.notifyAll();
                        }
                        else {
                            log(ServiceContext.WARNING, "Unexpected result from SMSC: " + pdu);
                        }
                    }
                }
                else {
                    // The answer reuses the operation's TRN, which is how the SMSC pairs it.
                    write(new ProtocolDataUnit(trn, answer(obj, deliveries)).encode());
                }
            }
        }
        catch (IOException e) {
            if (isRunning()) {
                log(ServiceContext.DEBUG, "Link to " + peerName() + " ended: " + e);
            }
        }
        catch (EncodeException e) {
            log(ServiceContext.ERROR, "Cannot encode a result: " + e.getMessage());
        }
        finally {
            // Any waiting call is woken here to find linkClosed, whatever ended the loop.
            synchronized (resultLock) {
                linkClosed = true;
                resultLock.notifyAll();
            }
            // linkLost is called only for a close that disconnectPeer did not start and while the
            // service runs.
            if (!closing && isRunning()) {
                log(ServiceContext.WARNING, "SMSC " + peerName() + " closed the link");
                linkLost();
            }
        }
    }

    /** Queues what the SMSC delivers, and gives the result to send back. */
    private UcpObject answer(UcpObject op, Session deliveries) {
        Message msg;
        ShortMessageOperation sm;
        // Only these two operations are queued; every other one gets EC 03 without touching the
        // session.
        if (op instanceof DeliveryShortMessageRequest) {
            sm = (ShortMessageOperation) op;
            msg = shortMessage(sm);
        }
        else if (op instanceof DeliveryNotificationRequest) {
            sm = (ShortMessageOperation) op;
            msg = notification(sm);
        }
        else {
            log(ServiceContext.WARNING, "Operation not supported: " + op);
            NegativeResult nack = new NegativeResult(op.getOperationType());
            nack.setErrorCode(ProtocolException.OPERATION_NOT_SUPPORTED);
            return nack;
        }
        try {
            // The commit follows each send, so every acknowledged operation is already committed;
            // if either step fails the SMSC gets EC 04.
            deliveries.send(msg);
            deliveries.commit();
        }
        catch (ConnectionException e) {
            log(ServiceContext.ERROR, "Cannot queue " + op + ": " + e.getMessage());
            NegativeResult nack = new NegativeResult(op.getOperationType());
            nack.setErrorCode(NOT_ALLOWED);
            return nack;
        }
        PositiveResult ack = new PositiveResult(op.getOperationType());
        // The positive result's SM has the same "AdC:SCTS" form that submit parses from the SMSC.
        ack.setSystemMessage(sm.getRecipientAddress() + ":" + sm.getServiceCenterTimestamp());
        return ack;
    }

    private static Message shortMessage(ShortMessageOperation sm) {
        Message msg = MessageFactory.createMessage();
        msg.setFromList(addressList(sm.getOriginatorAddress()));
        msg.setToList(addressList(sm.getRecipientAddress()));
        // getTransparentBody is non-null only for MT 4; any other type becomes text/plain, with an
        // empty body when getMessageBody gives null.
        byte[] data = sm.getTransparentBody();
        if (data != null) {
            msg.setString(Prop.CONTENT_TYPE, "application/octet-stream");
            msg.setBytes(Prop.BINARY_CONTENT, data);
        }
        else {
            String text = sm.getMessageBody();
            msg.setString(Prop.CONTENT_TYPE, "text/plain");
            msg.setString(Prop.TEXT_CONTENT, (text == null) ? "" : text);
        }
        return msg;
    }

    /**
     * A delivery notification is about the original recipient (its OAdC),
     * for the original originator (its AdC).
     */
    private static Message notification(ShortMessageOperation dn) {
        Address recipient = new SMSAddress(dn.getOriginatorAddress()).toAddress();
        int dst = dn.getDeliveryStatus();
        // Dst 0 and 1 are kept; anything else, including -1 for an absent field, is reported as 2.
        recipient.setInt(Prop.DELIVERY_STATUS, (dst == 0 || dst == 1) ? dst : 2);
        // getIntField gives -1 for an empty or non-numeric Rsn, so the reason code is set only
        // when one was sent.
        if (dn.getDeliveryStatusReasonCode() >= 0) {
            recipient.setInt(Prop.DELIVERY_STATUS_REASON_CODE, dn.getDeliveryStatusReasonCode());
        }
        // The order of AdC and OAdC is swapped here: after a submit from 111 to 222, the
        // notification has AdC 111 and OAdC 222, giving "UCP:111:222:<SCTS>", the submit's
        // handover ID when the SCTS matches the one in the submit's result.
        recipient.setStringArray(Prop.DELIVERY_CORRELATION_ID, new String[] {
            "UCP:" + dn.getRecipientAddress() + ":" + dn.getOriginatorAddress() + ":"
            + dn.getServiceCenterTimestamp() });
        try {
            // DSCTS is parsed as ddMMyyHHmmss; an empty or unparseable value leaves the timestamp
            // unset.
            recipient.setDate(Prop.DELIVERY_STATUS_TIMESTAMP,
                              new SimpleDateFormat("ddMMyyHHmmss").parse(dn.getDeliveryTimestamp()));
        }
        catch (ParseException e) {
            // no timestamp given
        }
        List recipients = new ArrayList();
        recipients.add(recipient);
        // The status message goes to the original originator, the notification's AdC.
        Message msg = statusMessage(addressList(dn.getRecipientAddress()), recipients);
        String text = dn.getMessageBody();
        if (text != null && text.length() > 0) {
            msg.setString(Prop.DELIVERY_STATUS_MESSAGE, text);
        }
        return msg;
    }

    /**
     * Wraps one MSISDN as a single-element address list.
     */
    private static List addressList(String msisdn) {
        List list = new ArrayList();
        list.add(new SMSAddress(msisdn).toAddress());
        return list;
    }
}
