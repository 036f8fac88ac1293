package network365.agora.connector.http;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import network365.agora.api.Address;
import network365.agora.api.InvalidAddressFormatException;
import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.connector.QueueInitiator;

import org.apache.commons.httpclient.HttpConnection;
import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.HttpState;
import org.apache.commons.httpclient.NameValuePair;

/**
 * Sends the messages of an account queue to an HTTP server, one request per recipient. The
 * originator and recipient go in the headers x-network365.agora-originator and
 * x-network365.agora-recipient (an SMS address as "TON/NPI/MSISDN"); text content is sent as
 * UTF-8, binary content as it is.
 *
 * Content format 1 posts the content as the request body; 0 sends a GET with the content as the
 * query parameter "messages". Response handling mode 1 takes only a 2xx status as delivered; 0
 * takes any answer.
 */
public class HttpInitiator extends QueueInitiator {

    /** Milliseconds to wait for the HTTP server to connect or answer. */
    private static final int TIMEOUT = 20000;

    private String httpServerHost = "localhost";
    private int httpServerPort = 80;
    private int httpProtocol = 1;
    private int httpContentFormat = 1;
    private int httpResponseHandlingMode = 1;

    private final Object connectionLock = new Object();
    private HttpConnection connection;

    public void setHttpServerHost(String host) {
        httpServerHost = host;
    }

    public void setHttpServerPort(Integer port) {
        httpServerPort = port.intValue();
    }

    /**
     * @param protocol  0 for HTTP/1.0, 1 for HTTP/1.1.
     */
    public void setHttpProtocol(Integer protocol) {
        httpProtocol = protocol.intValue();
    }

    public void setHttpContentFormat(Integer format) {
        httpContentFormat = format.intValue();
    }

    public void setHttpResponseHandlingMode(Integer mode) {
        httpResponseHandlingMode = mode.intValue();
    }

    protected void deliver(Message msg) throws Exception {
        byte[] content;
        String contentType;
        if (msg.containsProperty(Prop.TEXT_CONTENT)) {
            content = msg.getString(Prop.TEXT_CONTENT).getBytes("UTF-8");
            contentType = "text/plain;charset=\"UTF-8\"";
        }
        else {
            content = msg.getBytes(Prop.BINARY_CONTENT);
            contentType = "application/octet-stream";
        }

        List from = new ArrayList();
        msg.getFromList(from);
        List to = new ArrayList();
        msg.getToList(to);
        if (to.size() == 0)
            throw new PropertyNotFoundException("Message has no recipient");
        for (int i = 0; i < to.size(); i++) {
            HttpRequest request = createRequest(httpContentFormat == 0 ? "GET" : "POST", "/");
            request.addHeader("x-network365.agora-recipient", addressString((Address) to.get(i)));
            request.addHeader("connection", "Keep-Alive");
            if (from.size() > 0)
                request.addHeader("x-network365.agora-originator", addressString((Address) from.get(0)));
            NameValuePair[] query = null;
            if (httpContentFormat == 0) {
                query = new NameValuePair[] {
                    new NameValuePair("messages", new String(content, "ISO-8859-1")) };
            }
            else {
                request.addHeader("content-type", contentType);
                request.setContent(content);
            }
            send(request, query);
        }
    }

    /**
     * A request to the configured server, with its host header.
     */
    protected HttpRequest createRequest(String method, String path) {
        HttpRequest request = new HttpRequest(method, path,
            httpProtocol == 0 ? "HTTP/1.0" : "HTTP/1.1", httpServerHost, httpServerPort);
        request.addHeader("host", httpServerHost + ":" + httpServerPort);
        return request;
    }

    /**
     * Sends a request on the connection to the server, opening it when needed.
     *
     * @throws IOException  if the request fails or, in response handling mode 1, is refused.
     */
    protected void send(HttpRequest request, NameValuePair[] query) throws IOException {
        HttpMethodBase method = HttpHelper.convertToHttpMethod(request, query);
        HttpConnection conn;
        synchronized (connectionLock) {
            if (connection == null) {
                connection = new HttpConnection(httpServerHost, httpServerPort);
                connection.setConnectionTimeout(TIMEOUT);
            }
            conn = connection;
        }
        try {
            conn.setSoTimeout(TIMEOUT);
            int status = method.execute(new HttpState(), conn);
            method.getResponseBody();
            if (httpResponseHandlingMode == 1 && (status < 200 || status > 299))
                throw new IOException("HTTP server answered [" + method.getStatusLine() + "]");
        }
        finally {
            method.releaseConnection();
        }
    }

    protected void abort() {
        synchronized (connectionLock) {
            if (connection != null)
                connection.close();
        }
    }

    protected void stopService() {
        super.stopService();
        synchronized (connectionLock) {
            if (connection != null)
                connection.close();
            connection = null;
        }
    }

    private static String addressString(Address addr) throws PropertyNotFoundException {
        try {
            return SMSAddress.fromAddress(addr).toString();
        }
        catch (InvalidAddressFormatException e) {
            return addr.getString(Prop.ADDRESS);
        }
    }
}
