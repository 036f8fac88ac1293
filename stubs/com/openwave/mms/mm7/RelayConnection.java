// Stand-in for the MM7 SDK (no registry serves it): only the members Agora calls.
package com.openwave.mms.mm7;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Base64;

/**
 * A VASP's link to the MMS relay/server: posts a request over HTTP with Basic authentication and
 * reads the MM7 response (or SOAP fault) that comes back.
 */
public class RelayConnection {

    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 30000;

    private final URL url;
    private final String authorization;
    private boolean keepAlive;

    private RelayConnection(URL url, String authorization) {
        this.url = url;
        this.authorization = authorization;
    }

    /**
     * A connection that sends to the MMS relay/server at the URL, authenticating with the user
     * name and password when a user name is given.
     */
    public static RelayConnection createSender(String url, String user, String password)
        throws APIException
    {
        URL target;
        try {
            target = new URL(url);
        }
        catch (MalformedURLException e) {
            throw new APIException("Bad MMSC URL [" + url + "]", e);
        }
        if (!"http".equals(target.getProtocol()))
            throw new APIException("Not an HTTP URL [" + url + "]");

        String auth = null;
        if (user != null) {
            String pair = user + ":" + (password == null ? "" : password);
            auth = "Basic " + Base64.getEncoder().encodeToString(pair.getBytes());
        }
        return new RelayConnection(target, auth);
    }

    /** Whether the HTTP connection may stay open for the next request. */
    public void setKeepAlive(boolean keepAlive) {
        this.keepAlive = keepAlive;
    }

    /**
     * Sends the request and returns the SubmitResponse, or the FaultResponse the relay/server
     * answered with.
     *
     * @throws APIException if the relay/server cannot be reached or gives no MM7 answer.
     */
    public Response sendRequest(SubmitRequest request) throws APIException {
        ByteArrayOutputStream body = new ByteArrayOutputStream(8192);
        String contentType = request.encode(body);

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) url.openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestProperty("Content-Type", contentType);
            conn.setRequestProperty("SOAPAction", "\"\"");
            if (authorization != null)
                conn.setRequestProperty("Authorization", authorization);
            if (!keepAlive)
                conn.setRequestProperty("Connection", "close");

            OutputStream out = conn.getOutputStream();
            body.writeTo(out);
            out.close();

            int status = conn.getResponseCode();
            InputStream in = (status >= 400) ? conn.getErrorStream() : conn.getInputStream();
            byte[] answer = readAll(in);
            if ((status == 200 || status == 500) && answer.length > 0)
                return Response.parse(conn.getContentType(), answer);
            throw new APIException("MMSC answered HTTP " + status + " "
                                   + conn.getResponseMessage());
        }
        catch (IOException e) {
            throw new APIException("Cannot reach the MMSC at " + url + ": " + e, e);
        }
        finally {
            if (conn != null && !keepAlive)
                conn.disconnect();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(1024);
        if (in == null)
            return out.toByteArray();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }
}
