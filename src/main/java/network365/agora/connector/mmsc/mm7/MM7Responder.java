/*
 * Runs an HTTP server for MM7 requests and passes each one to the Agora account as a message.
 * startService opens a send session and binds the port, then starts an acceptor thread. The
 * acceptor keeps at most sessionMax Handler threads running, and each Handler calls serve for its
 * socket. serve reads the request line, headers, credentials and body, then process parses,
 * transcodes, sends and commits under the session's monitor before the response is written. The
 * handlers list is guarded by its own monitor, which also carries wake-ups between handlers, the
 * acceptor and stopService.
 */
package network365.agora.connector.mmsc.mm7;

import com.openwave.mms.mm7.APIException;
import com.openwave.mms.mm7.ErrorCode;
import com.openwave.mms.mm7.FaultResponse;
import com.openwave.mms.mm7.Request;
import com.openwave.mms.mm7.Response;
import com.openwave.mms.mm7.util.RecordedInputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.AccountService;

/**
 * The VASP end of MM7 for requests from the MMSC: an HTTP server that takes DeliverReq,
 * DeliveryReportReq and ReadReplyReq posts, sends each to the Agora account as a message
 * (committed before the answer goes out) and answers with the matching response, or with a SOAP
 * fault when the request cannot be taken. When an MMSC user name is configured, requests must
 * carry it by HTTP Basic authentication.
 */
public class MM7Responder extends AccountService {

    /**
     * Setters change this object in place. Session maximum and time-out are read again for each
     * accept and connection, so changes apply at once; port and account settings apply only at the
     * next start.
     */
    private final MM7ResponderConfig config = new MM7ResponderConfig();
    private final MM7MessageTranscoder transcoder = new MM7MessageTranscoder();
    /**
     * Only stored and returned; nothing else in this class reads it.
     */
    private Integer startupMode;

    /**
     * Volatile because stopService writes it on one thread while the acceptor loop reads it on
     * another.
     */
    private volatile boolean running;
    /**
     * Every Handler thread shares this one session; process locks on it so one request's send and
     * commit never interleave with another's.
     */
    private Session session;
    private ServerSocket serverSocket;
    private Thread acceptor;
    /** The connection threads now running; its monitor guards it. */
    private final ArrayList handlers = new ArrayList();

    public MM7Responder() { }

    // ------------------------------------------------------------------ settings

    /** The live settings: later setter calls show in it. */
    public MM7ResponderConfig getMM7ResponderConfig() {
        return config;
    }

    public String getAccountName() {
        return config.getAccountName();
    }

    public void setAccountName(String name) {
        config.setAccountName(name);
    }

    public String getAccountPassword() {
        return config.getAccountPassword();
    }

    public void setAccountPassword(String password) {
        config.setAccountPassword(password);
    }

    public String getAccountQueue() {
        return config.getAccountQueue();
    }

    public void setAccountQueue(String queue) {
        config.setAccountQueue(queue);
    }

    public String getDescription() {
        return config.getDescription();
    }

    public void setDescription(String description) {
        config.setDescription(description);
    }

    public String getMMSCURL() {
        return config.getMMMSCURL();
    }

    public void setMMSCURL(String url) {
        config.setMMSCURL(url);
    }

    public String getMMSCPwd() {
        return config.getMMSCPwd();
    }

    public void setMMSCPwd(String password) {
        config.setMMSCPwd(password);
    }

    public String getMMSCUname() {
        return config.getMMSCUname();
    }

    public void setMMSCUname(String name) {
        config.setMMSCUname(name);
    }

    public int getPort() {
        return config.getPort();
    }

    public void setPort(int port) {
        config.setPort(port);
    }

    public int getRetryInterval() {
        return config.getRetryInterval();
    }

    public void setRetryInterval(int seconds) {
        config.setRetryInterval(seconds);
    }

    public int getSessionMax() {
        return config.getSessionMax();
    }

    public void setSessionMax(int max) {
        config.setSessionMax(max);
    }

    public int getTimeOut() {
        return config.getTimeOut();
    }

    public void setTimeOut(int seconds) {
        config.setTimeOut(seconds);
    }

    public Integer getStartupMode() {
        return startupMode;
    }

    public void setStartupMode(Integer mode) {
        startupMode = mode;
    }

    // ------------------------------------------------------------------ service

    /** Unlike AccountService, a start while not stopped is ignored. */
    public synchronized void start() throws Exception {
        if (getServiceState() == STOPPED)
            super.start();
    }

    /** Opens the account and binds the port; requests are served once start returns. */
    protected void startService() throws Exception {
        // The account settings live in the config; AccountService opens with them.
        super.setAccountName(config.getAccountName());
        super.setAccountPassword(config.getAccountPassword());
        String queue = config.getAccountQueue();
        // The queue is never null here, because the config setter maps null to "". An empty queue
        // is passed on as null.
        session = openSession(Connection.SEND, queue.length() == 0 ? null : queue);
        serverSocket = new ServerSocket();
        // SO_REUSEADDR must be set before bind to take effect; it lets a restart bind the port
        // while old connections linger.
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(config.getPort()));

        // Set before the acceptor starts, or its loop would end at once.
        running = true;
        acceptor = new Thread("MM7Responder:" + config.getPort()) {
            public void run() {
                acceptConnections();
            }
        };
        acceptor.start();
        log(ServiceContext.INFO, "MM7 responder listening on port " + config.getPort());
    }

    /** Closes the port and every connection, and returns when all their threads have ended. */
    protected void stopService() {
        // Cleared first so that the accept failure caused by closing the socket is not logged, and
        // the acceptor's loops end.
        running = false;
        if (serverSocket != null) {
            try {
                // A thread blocked in accept gets an IOException from this close and then sees
                // running false.
                serverSocket.close();
            }
            catch (IOException e) {
                // closing anyway
            }
        }
        if (acceptor != null) {
            synchronized (handlers) {
                // Wakes the acceptor if it is waiting for a free slot.
                handlers.notifyAll();
            }
            join(acceptor);
            acceptor = null;

            Object[] left;
            synchronized (handlers) {
                // Copied under the lock and joined outside it, because each Handler takes this
                // lock in its finally block; joining while holding it would deadlock.
                left = handlers.toArray();
            }
            // Closing each socket breaks reads still waiting on the socket time-out, so the joins
            // below do not wait that long.
            for (int i = 0; i < left.length; i++)
                ((Handler) left[i]).close();
            for (int i = 0; i < left.length; i++)
                join((Handler) left[i]);
        }
        // Closed only after all handler threads are joined, so no send runs on a closed session.
        if (session != null)
            session.close();
        serverSocket = null;
        session = null;
    }

    private void acceptConnections() {
        while (running) {
            try {
                synchronized (handlers) {
                    // With sessionMax 10 and 10 handlers alive, the acceptor waits here until a
                    // handler removes itself and notifies. Further connections wait in the socket
                    // backlog.
                    while (running && handlers.size() >= config.getSessionMax())
                        handlers.wait();
                }
                // Accept runs outside the lock, so finishing handlers can remove themselves
                // meanwhile.
                Socket socket = serverSocket.accept();
                Handler handler = new Handler(socket);
                synchronized (handlers) {
                    handlers.add(handler);
                }
                handler.start();
            }
            catch (IOException e) {
                if (running)
                    log(ServiceContext.WARNING, "MM7 responder accept failed: " + e);
            }
            catch (InterruptedException e) {
                // An interrupt ends the acceptor without logging.
                return;
            }
        }
    }

    /** Serves one HTTP connection: one request, one answer. */
    private class Handler extends Thread {

        private final Socket socket;

        Handler(Socket socket) {
            super("MM7Responder:" + socket.getRemoteSocketAddress());
            this.socket = socket;
        }

        /**
         * Called both from run's finally block and from stopService; closing an already closed
         * socket has no effect.
         */
        void close() {
            try {
                socket.close();
            }
            catch (IOException e) {
                // closing anyway
            }
        }

        public void run() {
            try {
                serve(socket);
            }
            catch (IOException e) {
                log(ServiceContext.WARNING, "MM7 request failed: " + e);
            }
            catch (MessagingException e) {
                log(ServiceContext.WARNING, "Bad MM7 request headers: " + e);
            }
            finally {
                // Removing this handler frees a slot, and notifyAll wakes both the acceptor and
                // stopService's wait.
                close();
                synchronized (handlers) {
                    handlers.remove(this);
                    handlers.notifyAll();
                }
            }
        }
    }

    private void serve(Socket socket) throws IOException, MessagingException {
        // Seconds become milliseconds, so 30 gives 30000. A read that waits longer throws an
        // IOException, which run logs; 0 waits for ever.
        socket.setSoTimeout(config.getTimeOut() * 1000);
        RecordedInputStream in
            = new RecordedInputStream(new BufferedInputStream(socket.getInputStream()));
        OutputStream out = new BufferedOutputStream(socket.getOutputStream());

        // Only consumed: the method and path are not examined.
        String requestLine = readLine(in);
        // Null when the peer closes before sending anything; the handler then just closes the
        // socket.
        if (requestLine == null)
            return;
        // Reads up to the blank line that ends the headers, leaving the stream at the start of the
        // body.
        InternetHeaders headers = new InternetHeaders(in);
        HTTPAuthentication auth = new HTTPAuthentication(headers, in, out, config);
        if (!auth.isAuthorized()) {
            log(ServiceContext.WARNING, "MM7 request without valid credentials from "
                + socket.getRemoteSocketAddress());
            auth.writeWWW_AuthenticateHeader();
            // On refusal the body is never read and nothing reaches the account.
            return;
        }

        // Without Content-Length the body is empty.
        byte[] body = readBody(in, headers.getHeader("Content-Length", null));
        log(ServiceContext.DEBUG, "MM7 request:\r\n"
            + new String(in.getRecordedBytes(), "ISO-8859-1"));

        Response rsp = process(headers.getHeader("Content-Type", null), body);
        try {
            rsp.writeTo(out);
            out.flush();
        }
        catch (IOException e) {
            // The MMSC may close once it has sent; the request was taken all the same.
            log(ServiceContext.DEBUG, "MM7 response not written: " + e);
        }
    }

    /** Takes a request: its message is sent and committed before the answer is made. */
    private Response process(String contentType, byte[] body) {
        Request req;
        try {
            req = Request.parse(contentType, body);
        }
        catch (APIException e) {
            log(ServiceContext.WARNING, "Bad MM7 request: " + e.getMessage());
            // No transaction ID is set on this fault, because parsing failed before one was known.
            return new FaultResponse("env:Client", "Client error", e.getMessage(),
                                     ErrorCode.VALIDATION_ERROR);
        }

        FaultResponse fault;
        try {
            Message msg = transcoder.decodeRequest(req);
            // Send and commit form one unit against other handlers. A ConnectionException rolls
            // back before it is rethrown, so a failed send leaves nothing pending.
            synchronized (session) {
                try {
                    session.send(msg);
                    session.commit();
                }
                catch (ConnectionException e) {
                    session.rollback();
                    throw e;
                }
            }
            log(ServiceContext.INFO, "MM7 request " + req.getTransactionID() + " delivered");
            // The success answer is made only after commit, so the MMSC sees success only for a
            // committed message.
            return req.createResponse(ErrorCode.SUCCESS, "Success");
        }
        catch (MM7TranscoderException e) {
            log(ServiceContext.WARNING, "MM7 request " + req.getTransactionID()
                + " refused: " + e.getMessage());
            fault = new FaultResponse("env:Client", "Client error", e.getMessage(),
                                      e.getErrorCode());
        }
        catch (ConnectionException e) {
            log(ServiceContext.ERROR, "MM7 request " + req.getTransactionID()
                + " not delivered: " + e.getMessage());
            fault = new FaultResponse("env:Server", "Server error", e.getMessage(),
                                      ErrorCode.SERVER_ERROR);
        }
        // Copied so the MMSC can match the fault to its request.
        fault.setTransactionID(req.getTransactionID());
        return fault;
    }

    /** A CRLF- or LF-ended line, or null at the end of the stream. */
    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream(128);
        int b;
        // Reads byte by byte up to LF; a CR before it is removed by trim. For example, "POST /mm7
        // HTTP/1.1\r\n" becomes "POST /mm7 HTTP/1.1".
        while ((b = in.read()) >= 0 && b != '\n')
            line.write(b);
        // Null only when the stream ended before any byte; a partial last line is still returned.
        if (b < 0 && line.size() == 0)
            return null;
        return line.toString("ISO-8859-1").trim();
    }

    /** The body of Content-Length bytes; empty without that header. */
    private static byte[] readBody(InputStream in, String length) throws IOException {
        int size = 0;
        try {
            // The value is trimmed first, so " 512 " gives 512.
            size = (length == null) ? 0 : Integer.parseInt(length.trim());
        }
        catch (NumberFormatException e) {
            throw new IOException("Bad Content-Length " + length);
        }
        byte[] body = new byte[size];
        // A read may return fewer bytes than asked. For 512 bytes, reads of 300 and 212 end the
        // loop with off at 512.
        for (int off = 0; off < size;) {
            int n = in.read(body, off, size - off);
            if (n < 0)
                throw new IOException("Request ended after " + off + " of " + size + " bytes");
            off += n;
        }
        return body;
    }
}
