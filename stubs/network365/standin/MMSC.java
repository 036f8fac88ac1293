// Stand-in MMSC for trying the MM7 initiator; see README.
package network365.standin;

import com.openwave.mms.mm7.APIException;
import com.openwave.mms.mm7.ErrorCode;
import com.openwave.mms.mm7.FaultResponse;
import com.openwave.mms.mm7.Request;
import com.openwave.mms.mm7.Response;
import com.openwave.mms.mm7.SubmitRequest;
import com.openwave.mms.mm7.SubmitResponse;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Base64;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

/**
 * Stand-in MMSC (no real MMSC can be had here), built on the MM7 SDK stand-in: an HTTP server on
 * a loopback port that takes MM7 SubmitReq posts and answers each with a SubmitRsp carrying a new
 * message ID (status 2002 when the request names no recipient). Other requests get a SOAP fault.
 * With a user name given, requests must carry it and the password by HTTP Basic authentication.
 *
 * Run: java -cp target/classes:... network365.standin.MMSC [port [user password]] (port 4096 by default)
 */
public class MMSC {

    private final ServerSocket server;
    private final String authorization;
    private Thread thread;
    private int submitted;

    /** Binds the loopback port (0 for any free one). */
    public MMSC(int port, String user, String password) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        authorization = (user == null) ? null
            : "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes());
    }

    public int getPort() {
        return server.getLocalPort();
    }

    /** Serves requests, one connection at a time, until stop. */
    public void start() {
        thread = new Thread("MMSC:" + getPort()) {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        Socket socket = server.accept();
                        try {
                            serve(socket);
                        }
                        finally {
                            // The socket closes after one request and its answer, whereas HTTP/1.1
                            // connections otherwise stay open for further requests.
                            socket.close();
                        }
                    }
                    catch (IOException e) {
                        if (!server.isClosed())
                            System.out.println("MMSC: " + e);
                    }
                    catch (MessagingException e) {
                        System.out.println("MMSC: bad request headers: " + e);
                    }
                }
            }
        };
        thread.start();
    }

    public void stop() throws IOException, InterruptedException {
        server.close();
        thread.join();
    }

    private void serve(Socket socket) throws IOException, MessagingException {
        socket.setSoTimeout(30000);
        InputStream in = new BufferedInputStream(socket.getInputStream());
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());
        String requestLine = readLine(in);
        InternetHeaders headers = new InternetHeaders(in);
        String length = headers.getHeader("Content-Length", null);
        byte[] body = new byte[length == null ? 0 : Integer.parseInt(length.trim())];
        for (int off = 0, n; off < body.length; off += n) {
            if ((n = in.read(body, off, body.length - off)) < 0)
                throw new IOException("Request cut short");
        }

        if (authorization != null
            && !authorization.equals(headers.getHeader("Authorization", null)))
        {
            System.out.println("MMSC: " + requestLine + " refused: no valid credentials");
            out.write(("HTTP/1.1 401 Unauthorized\r\nWWW-Authenticate: Basic realm=\"MMSC\"\r\n"
                       + "Content-Length: 0\r\nConnection: close\r\n\r\n").getBytes("US-ASCII"));
            out.flush();
            return;
        }

        Response rsp;
        try {
            Request req = Request.parse(headers.getHeader("Content-Type", null), body);
            if (!(req instanceof SubmitRequest)) {
                rsp = new FaultResponse("env:Client", "Client error", "Only SubmitReq is taken",
                                        ErrorCode.UNSUPPORTED_OPERATION);
                rsp.setTransactionID(req.getTransactionID());
            }
            else if (((SubmitRequest) req).getRecipients().isEmpty()) {
                rsp = req.createResponse(ErrorCode.ADDRESS_ERROR, "No recipients");
            }
            else {
                rsp = req.createResponse(ErrorCode.SUCCESS, "Success");
                ((SubmitResponse) rsp).setMessageID("mmsc-" + (++submitted));
            }
            System.out.println("MMSC: " + req.getTransactionID() + " answered "
                               + rsp.getStatusCode());
        }
        catch (APIException e) {
            rsp = new FaultResponse("env:Client", "Client error", e.getMessage(),
                                    ErrorCode.VALIDATION_ERROR);
            System.out.println("MMSC: bad request: " + e.getMessage());
        }
        rsp.writeTo(out);
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int b; (b = in.read()) >= 0 && b != '\n';)
            line.write(b);
        return line.toString("ISO-8859-1").trim();
    }

    public static void main(String[] args) throws Exception {
        int port = (args.length > 0) ? Integer.parseInt(args[0]) : 4096;
        MMSC mmsc = new MMSC(port, args.length > 2 ? args[1] : null, args.length > 2 ? args[2] : null);
        mmsc.start();
        System.out.println("MMSC: taking MM7 SubmitReq at http://localhost:" + mmsc.getPort() + "/");
    }
}
