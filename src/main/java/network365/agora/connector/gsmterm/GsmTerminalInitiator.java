package network365.agora.connector.gsmterm;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.extensions.sms.SMSProp;
import network365.agora.connector.SmsInitiator;

/**
 * An initiator that sends its queue's SMS messages through a GSM terminal
 * (a modem) with the AT commands of GSM 07.05 in text mode.
 *
 * The modem's port is the setting ModemPort, "host:port" of a TCP
 * connection to the modem's serial line (default localhost:2001).  After
 * AT, ATE0 (no echo), AT+CMGF=1 (text mode) and AT+CSCS="IRA", each
 * recipient gets AT+CMGS="number",type (145 for international numbers, 129
 * otherwise), the text after the "&gt;" prompt and Ctrl-Z; the modem answers
 * "+CMGS: mr" and OK, or "+CMS ERROR: n".  The handover ID of a submit is
 * "GSM:&lt;originator&gt;:&lt;recipient&gt;:&lt;mr&gt;".  Text mode carries
 * text only: characters outside ASCII become '?', and binary content is
 * refused.
 */
public class GsmTerminalInitiator extends SmsInitiator {

    private static final int CONNECT_TIMEOUT = 10000;
    /** Milliseconds to wait for the answer to a command. */
    private static final int COMMAND_TIMEOUT = 10000;
    /** Milliseconds to wait for the network to take a message. */
    private static final int SEND_TIMEOUT = 60000;
    private static final int CTRL_Z = 0x1A;

    /** A final result code other than OK. */
    private static class ModemError extends Exception {
        private final int code;

        ModemError(String line, int code) {
            super(line);
            this.code = code;
        }
    }

    private String modemPort = "localhost:2001";

    private volatile Socket socket;
    private InputStream in;
    private OutputStream out;

    /** The modem's port, "host:port". */
    public void setModemPort(String port) {
        int colon = (port == null) ? -1 : port.lastIndexOf(':');
        if (colon < 1) {
            throw new IllegalArgumentException("ModemPort must be host:port, not [" + port + "]");
        }
        Integer.parseInt(port.substring(colon + 1));
        modemPort = port;
    }

    protected String peerName() {
        return "modem " + modemPort;
    }

    protected void connectPeer() throws Exception {
        int colon = modemPort.lastIndexOf(':');
        Socket s = new Socket();
        socket = s;
        s.connect(new InetSocketAddress(modemPort.substring(0, colon),
                                        Integer.parseInt(modemPort.substring(colon + 1))),
                  CONNECT_TIMEOUT);
        in = new BufferedInputStream(s.getInputStream());
        out = s.getOutputStream();
        try {
            command("AT");
            command("ATE0");
            command("AT+CMGF=1");
            command("AT+CSCS=\"IRA\"");
        }
        catch (ModemError e) {
            throw new IOException("Modem refused its set-up: " + e.getMessage());
        }
    }

    protected void disconnectPeer() {
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            }
            catch (IOException e) {
                // closed anyway
            }
        }
    }

    protected String submit(Address originator, Address recipient, Message msg)
        throws Rejection, IOException
    {
        String number = string(recipient, Prop.ADDRESS);
        if (!number.matches("\\+?[0-9]+")) {
            throw new Rejection("Not a number the modem can send to: " + number, 0);
        }
        String text;
        try {
            text = msg.getString(Prop.TEXT_CONTENT);
        }
        catch (PropertyNotFoundException e) {
            throw new Rejection("Text mode cannot send binary content", 0);
        }
        int type = 129;
        try {
            if (number.startsWith("+")
                || (recipient.containsProperty(SMSProp.SMS_TON) && recipient.getInt(SMSProp.SMS_TON) == 1)) {
                type = 145;
            }
        }
        catch (PropertyNotFoundException e) {
            // TON not an int: unknown
        }

        socket.setSoTimeout(COMMAND_TIMEOUT);
        write("AT+CMGS=\"" + number + "\"," + type + "\r");
        try {
            String line;
            while (!">".equals(line = readLine(true))) {
                finalResult(line);
            }
            byte[] body = ascii(text);
            socket.setSoTimeout(SEND_TIMEOUT);
            out.write(body);
            out.write(CTRL_Z);
            out.flush();
            String reference = "";
            while (true) {
                line = readLine(false);
                if (line.startsWith("+CMGS:")) {
                    reference = line.substring(6).trim();
                }
                if (finalResult(line)) {
                    break;
                }
            }
            return "GSM:" + string(originator, Prop.ADDRESS) + ":" + number + ":" + reference;
        }
        catch (ModemError e) {
            throw new Rejection("Modem error: " + e.getMessage(), e.code);
        }
    }

    /** Sends a command and reads up to its final result. */
    private void command(String cmd) throws IOException, ModemError {
        socket.setSoTimeout(COMMAND_TIMEOUT);
        write(cmd + "\r");
        while (!finalResult(readLine(false))) {
            // echo, information and unsolicited lines
        }
    }

    /** True for OK; throws for an error result; false for any other line. */
    private static boolean finalResult(String line) throws ModemError {
        if ("OK".equals(line)) {
            return true;
        }
        if ("ERROR".equals(line)) {
            throw new ModemError(line, 0);
        }
        if (line.startsWith("+CMS ERROR:") || line.startsWith("+CME ERROR:")) {
            int code = 0;
            try {
                code = Integer.parseInt(line.substring(11).trim());
            }
            catch (NumberFormatException e) {
                // a verbose error: no number
            }
            throw new ModemError(line, code);
        }
        return false;
    }

    /**
     * Reads the next non-empty line, trimmed; with prompt set, a '&gt;' at the
     * start of a line is returned at once as "&gt;".
     */
    private String readLine(boolean prompt) throws IOException {
        StringBuffer line = new StringBuffer(64);
        while (true) {
            int c = in.read();
            if (c < 0) {
                throw new IOException("Modem closed the link");
            }
            if (c == '\r' || c == '\n') {
                String text = line.toString().trim();
                if (text.length() > 0) {
                    return text;
                }
                line.setLength(0);
            }
            else if (prompt && c == '>' && line.toString().trim().length() == 0) {
                return ">";
            }
            else {
                line.append((char) c);
            }
        }
    }

    private void write(String text) throws IOException {
        out.write(ascii(text));
        out.flush();
    }

    /** The text as printable ASCII bytes; anything else but CR and LF becomes '?'. */
    private static byte[] ascii(String text) {
        byte[] bytes = new byte[text.length()];
        for (int i = 0; i < bytes.length; i++) {
            char c = text.charAt(i);
            bytes[i] = (byte) (((c >= 0x20 && c < 0x7F) || c == '\r' || c == '\n') ? c : '?');
        }
        return bytes;
    }
}
