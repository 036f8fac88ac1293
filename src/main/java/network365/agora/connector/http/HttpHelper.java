package network365.agora.connector.http;

import java.io.ByteArrayInputStream;

import org.apache.commons.httpclient.HttpMethodBase;
import org.apache.commons.httpclient.NameValuePair;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.util.EncodingUtil;

/**
 * Converts an HttpRequest into a commons-httpclient method. Header names keep the case they were
 * given; a request with content gets a "content-length" header when it has none.
 */
public class HttpHelper {

    private HttpHelper() { }

    /**
     * @param request  The request.
     * @param query    Query parameters, form-encoded into the URI one byte per character
     *                 (ISO-8859-1); null for none.
     */
    public static HttpMethodBase convertToHttpMethod(HttpRequest request, NameValuePair[] query) {
        String uri = "http://" + request.getHost() + ":" + request.getPort() + request.getUriPath();
        HttpMethodBase method;
        if ("GET".equalsIgnoreCase(request.getMethod())) {
            method = new GetMethod(uri);
        }
        else if ("POST".equalsIgnoreCase(request.getMethod())) {
            method = new PostMethod(uri);
        }
        else {
            throw new IllegalArgumentException("Unsupported HTTP method [" + request.getMethod() + "]");
        }
        method.setHttp11("HTTP/1.1".equals(request.getHttpVersion()));
        if (query != null)
            method.setQueryString(EncodingUtil.formUrlEncode(query, "ISO-8859-1"));

        for (int i = 0; i < request.getHeaderCount(); i++)
            method.addRequestHeader(request.getHeaderName(i), request.getHeaderValue(i));

        byte[] content = request.getContent();
        if (content != null && method instanceof PostMethod) {
            if (method.getRequestHeader("content-length") == null)
                method.addRequestHeader("content-length", Integer.toString(content.length));
            ((PostMethod) method).setRequestBody(new ByteArrayInputStream(content));
        }
        return method;
    }
}
