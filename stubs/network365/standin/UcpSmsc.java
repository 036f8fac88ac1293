// Stand-in UCP SMSC for trying the UCP initiator; see README.
package network365.standin;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;

import network365.agora.connector.smsc.ucp.DecodeException;
import network365.agora.connector.smsc.ucp.DeliveryShortMessageRequest;
import network365.agora.connector.smsc.ucp.EncodeException;
import network365.agora.connector.smsc.ucp.NegativeResult;
import network365.agora.connector.smsc.ucp.PositiveResult;
import network365.agora.connector.smsc.ucp.ProtocolDataUnit;
import network365.agora.connector.smsc.ucp.SessionManagementRequest;
import network365.agora.connector.smsc.ucp.SubmitShortMessageRequest;
import network365.agora.connector.smsc.ucp.UcpObject;

/**
 * STAND-IN for a UCP (EMI) SMSC, for running the UCP initiator on this
 * machine; it is not a real SMSC and sends nothing to any phone.  It is built
 * on the product's UCP codec.
 *
 * It listens on the loopback address (port 4096 unless given) and serves one
 * client at a time: it accepts the login (OT 60; when a user and password
 * are given, only that pair), acknowledges each submit (OT 51) with
 * "AdC:SCTS" and prints it, and refuses other operations (EC 03).  A line
 * "deliver FROM TO TEXT" on standard input delivers that message to the
 * client (OT 52).
 *
 * <pre>java -cp target/classes network365.standin.UcpSmsc [port [user password]]</pre>
 */
public class UcpSmsc implements StandInSmsc {

    private final ServerSocket server;
    private final String user;
    private final String password;

    private OutputStream client;
    private int nextTrn;

    public UcpSmsc(int port, String user, String password) throws IOException {
        this.server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        this.user = user;
        this.password = password;
    }

    /** Serves clients one after another, until the server socket closes. */
    public void serve() throws IOException {
        while (true) {
            Socket socket = server.accept();
            System.out.println("Client connected from " + socket.getRemoteSocketAddress());
            try {
                synchronized (this) {
                    client = socket.getOutputStream();
                }
                handle(new BufferedInputStream(socket.getInputStream()));
            }
            catch (IOException e) {
                System.out.println("Client link failed: " + e);
            }
            finally {
                synchronized (this) {
                    client = null;
                }
                socket.close();
                System.out.println("Client gone");
            }
        }
    }

    /** Closes the listening socket, which ends serve(). */
    public void close() throws IOException {
        server.close();
    }

    /** Sends a short message to the client (OT 52). */
    public synchronized void deliver(String from, String to, String text)
        throws IOException, EncodeException
    {
        if (client == null) {
            throw new IOException("No client connected");
        }
        DeliveryShortMessageRequest dsm = new DeliveryShortMessageRequest();
        dsm.setRecipientAddress(to);
        dsm.setOriginatorAddress(from);
        dsm.setServiceCenterTimestamp(timestamp());
        dsm.setMessageType(3);
        dsm.setMessageBody(text);
        send(new ProtocolDataUnit(nextTrn, dsm));
        nextTrn = (nextTrn + 1) % 100;
    }

    private void handle(InputStream in) throws IOException {
        boolean loggedIn = false;
        byte[] frame;
        while ((frame = ProtocolDataUnit.readFrame(in)) != null) {
            ProtocolDataUnit pdu = new ProtocolDataUnit();
            UcpObject obj;
            try {
                pdu.decode(frame, 0, frame.length);
                obj = pdu.getObject();
            }
            catch (DecodeException e) {
                System.out.println("Bad frame (" + e.getMessage() + "): " + new String(frame, "US-ASCII"));
                continue;
            }
            System.out.println("<< " + pdu);
            if (obj.isResult()) {
                continue;
            }

            UcpObject reply;
            if (obj instanceof SessionManagementRequest) {
                SessionManagementRequest login = (SessionManagementRequest) obj;
                loggedIn = user == null
                    || (user.equals(login.getOriginatorAddress()) && password.equals(login.getPassword()));
                reply = loggedIn ? (UcpObject) new PositiveResult(60) : nack(60, 7);
            }
            else if (obj instanceof SubmitShortMessageRequest && loggedIn) {
                SubmitShortMessageRequest submit = (SubmitShortMessageRequest) obj;
                System.out.println("Submitted from " + submit.getOriginatorAddress() + " to "
                                   + submit.getRecipientAddress() + ": " + submit.getMessageBody());
                PositiveResult ack = new PositiveResult(51);
                ack.setSystemMessage(submit.getRecipientAddress() + ":" + timestamp());
                reply = ack;
            }
            else if (obj instanceof SubmitShortMessageRequest) {
                reply = nack(51, 4);
            }
            else {
                reply = nack(obj.getOperationType(), 3);
            }
            try {
                send(new ProtocolDataUnit(pdu.getTransactionReference(), reply));
            }
            catch (EncodeException e) {
                System.out.println("Cannot encode " + reply + ": " + e.getMessage());
            }
        }
    }

    private synchronized void send(ProtocolDataUnit pdu) throws IOException, EncodeException {
        client.write(pdu.encode());
        client.flush();
        System.out.println(">> " + pdu);
    }

    private static NegativeResult nack(int ot, int errorCode) {
        NegativeResult nack = new NegativeResult(ot);
        nack.setErrorCode(errorCode);
        return nack;
    }

    private static String timestamp() {
        return new SimpleDateFormat("ddMMyyHHmmss").format(new Date());
    }

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 4096;
        StandInSmsc.console(new UcpSmsc(port, args.length > 2 ? args[1] : null,
                                        args.length > 2 ? args[2] : null),
                            "Stand-in UCP SMSC on 127.0.0.1:" + port);
    }
}
