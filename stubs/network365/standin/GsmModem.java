// Stand-in GSM modem for trying the GSM terminal initiator; see README.
package network365.standin;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * STAND-IN for a GSM modem, for running the GSM terminal initiator on this
 * machine; it is not a modem and sends nothing over the air.
 *
 * It listens on the loopback address (port 2001 unless given) and serves one
 * connection at a time, answering the GSM 07.05 text-mode commands the
 * initiator uses: AT, ATE0/ATE1 (echo, on at first), AT+CMGF=1 (text mode;
 * PDU mode is not supported), AT+CSCS="IRA"/"GSM", and AT+CMGS="number"[,type],
 * which prompts "&gt; ", takes the text up to Ctrl-Z (ESC cancels), prints
 * the message and answers "+CMGS: mr" and OK.  AT+CMGS before AT+CMGF=1 gives
 * +CMS ERROR: 302; a text over 160 characters +CMS ERROR: 304; anything else
 * ERROR.
 *
 * <pre>java -cp target/classes network365.standin.GsmModem [port]</pre>
 */
public class GsmModem {

    private static final int CTRL_Z = 0x1A;
    private static final int ESC = 0x1B;

    private final ServerSocket server;
    private int messageReference;

    public GsmModem(int port) throws IOException {
        server = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
    }

    /** Serves connections one after another, until the server socket closes. */
    public void serve() throws IOException {
        while (true) {
            Socket socket = server.accept();
            System.out.println("Connected from " + socket.getRemoteSocketAddress());
            try {
                handle(new BufferedInputStream(socket.getInputStream()), socket.getOutputStream());
            }
            catch (IOException e) {
                System.out.println("Link failed: " + e);
            }
            finally {
                socket.close();
                System.out.println("Disconnected");
            }
        }
    }

    /** Closes the listening socket, which ends serve(). */
    public void close() throws IOException {
        server.close();
    }

    private void handle(InputStream in, OutputStream out) throws IOException {
        boolean echo = true;
        boolean textMode = false;
        String cmd;
        while ((cmd = readCommand(in, echo ? out : null)) != null) {
            if (cmd.length() == 0) {
                continue;
            }
            System.out.println("<< " + cmd);
            String upper = cmd.toUpperCase();
            String answer;
            if (upper.equals("AT")) {
                answer = "OK";
            }
            else if (upper.equals("ATE0") || upper.equals("ATE1")) {
                echo = upper.equals("ATE1");
                answer = "OK";
            }
            else if (upper.equals("AT+CMGF=1")) {
                textMode = true;
                answer = "OK";
            }
            else if (upper.equals("AT+CSCS=\"IRA\"") || upper.equals("AT+CSCS=\"GSM\"")) {
                answer = "OK";
            }
            else if (upper.matches("AT\\+CMGS=\"\\+?[0-9]+\"(,[0-9]+)?")) {
                answer = textMode ? send(cmd.substring(9, cmd.indexOf('"', 9)), in, out, echo)
                                  : "+CMS ERROR: 302";
            }
            else {
                answer = "ERROR";
            }
            reply(out, answer);
        }
    }

    /** Prompts for the text and "sends" it; returns the final answer. */
    private String send(String number, InputStream in, OutputStream out, boolean echo) throws IOException {
        out.write("\r\n> ".getBytes("US-ASCII"));
        out.flush();
        ByteArrayOutputStream text = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != CTRL_Z) {
            if (c < 0) {
                throw new IOException("Link closed in the message text");
            }
            if (c == ESC) {
                return "OK";
            }
            text.write(c);
            if (echo) {
                out.write(c);
            }
        }
        String body = text.toString("US-ASCII");
        if (body.length() > 160) {
            return "+CMS ERROR: 304";
        }
        messageReference = (messageReference + 1) % 256;
        System.out.println("Sent to " + number + " (mr " + messageReference + "): " + body);
        return "+CMGS: " + messageReference + "\r\n\r\nOK";
    }

    /** Reads a command line up to CR; null when the link closes. */
    private static String readCommand(InputStream in, OutputStream echo) throws IOException {
        StringBuffer line = new StringBuffer();
        int c;
        while ((c = in.read()) != '\r') {
            if (c < 0) {
                return null;
            }
            if (echo != null) {
                echo.write(c);
            }
            if (c != '\n') {
                line.append((char) c);
            }
        }
        if (echo != null) {
            echo.write('\r');
        }
        return line.toString().trim();
    }

    private static void reply(OutputStream out, String answer) throws IOException {
        out.write(("\r\n" + answer + "\r\n").getBytes("US-ASCII"));
        out.flush();
        System.out.println(">> " + answer.replace("\r\n\r\n", " "));
    }

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 2001;
        System.out.println("Stand-in GSM modem on 127.0.0.1:" + port);
        new GsmModem(port).serve();
    }
}
