package network365.agora.connector.http;

import java.util.ArrayList;
import java.util.List;

/**
 * An HTTP request independent of any HTTP client: method, path, version, target host and port,
 * headers in the order added, and content.
 */
public class HttpRequest {

    private final String method;
    private final String uriPath;
    private final String httpVersion;
    private final String host;
    private final int port;
    private final List headerNames = new ArrayList();
    private final List headerValues = new ArrayList();
    private byte[] content;

    /**
     * @param method       "POST" or "GET".
     * @param uriPath      The path, such as "/".
     * @param httpVersion  "HTTP/1.0" or "HTTP/1.1".
     */
    public HttpRequest(String method, String uriPath, String httpVersion, String host, int port) {
        this.method = method;
        this.uriPath = uriPath;
        this.httpVersion = httpVersion;
        this.host = host;
        this.port = port;
    }

    public String getMethod() {
        return method;
    }

    public String getUriPath() {
        return uriPath;
    }

    public String getHttpVersion() {
        return httpVersion;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public void addHeader(String name, String value) {
        headerNames.add(name);
        headerValues.add(value);
    }

    public int getHeaderCount() {
        return headerNames.size();
    }

    public String getHeaderName(int i) {
        return (String) headerNames.get(i);
    }

    public String getHeaderValue(int i) {
        return (String) headerValues.get(i);
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    /** The content, or null when there is none. */
    public byte[] getContent() {
        return content;
    }
}
