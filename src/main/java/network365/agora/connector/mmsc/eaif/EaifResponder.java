package network365.agora.connector.mmsc.eaif;

import java.io.IOException;
import java.net.InetSocketAddress;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.AccountService;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

/**
 * Accepts the MMs an MMSC posts over EAIF (an MMS PDU as the body of an HTTP POST) and sends
 * each into the server as a message of its account. It answers 204 once the message is
 * committed, 400 for a request it cannot decode and 500 when the message cannot be queued. The
 * port is 8090 unless set.
 */
public class EaifResponder extends AccountService implements HttpHandler {

    /** The port listened on when none is set. */
    private static final int DEFAULT_PORT = 8090;

    private int port = DEFAULT_PORT;
    private String accountQueue;
    private Session session;
    private HttpServer server;

    public void setAccountQueue(String queueName) {
        accountQueue = queueName;
    }

    public void setPort(Integer port) {
        this.port = port.intValue();
    }

    protected void startService() throws Exception {
        session = openSession(Connection.SEND, accountQueue);
        server = HttpServer.create(new InetSocketAddress(port), 0);
        server.createContext("/", this);
        server.start();
        log(ServiceContext.INFO, "Listening on port " + port);
    }

    protected void stopService() {
        if (server != null)
            server.stop(0);
        server = null;
        session = null;
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status = 204;
        Message msg = null;
        try {
            if (!"POST".equals(exchange.getRequestMethod()))
                status = 405;
            else
                msg = MmsPdu.decode(exchange.getRequestBody().readAllBytes());
        }
        catch (IOException e) {
            log(ServiceContext.WARNING, "Request refused: " + e);
            status = 400;
        }

        if (msg != null) {
            String id = exchange.getRequestHeaders().getFirst("X-NOKIA-MMSC-Message-Id");
            if (id != null)
                msg.setString(Prop.MESSAGE_ID, id);
            Session s = session;
            if (s == null)
                status = 500;
            else synchronized (s) {
                try {
                    s.send(msg);
                    s.commit();
                    log(ServiceContext.DEBUG, "MM queued");
                }
                catch (Exception e) {
                    log(ServiceContext.ERROR, "Cannot queue MM: " + e);
                    status = 500;
                    try {
                        s.rollback();
                    }
                    catch (Exception ignored) {
                    }
                }
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }
}
