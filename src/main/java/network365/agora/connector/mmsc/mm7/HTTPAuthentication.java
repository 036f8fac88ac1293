package network365.agora.connector.mmsc.mm7;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;
import javax.mail.internet.MimeUtility;

/**
 * HTTP Basic authentication of an MMSC's request to the MM7Responder: checks the request's
 * Authorization header against the configured MMSC user name and password, and answers an
 * unauthorised request with a 401 challenge.
 */
public class HTTPAuthentication {

    private static final String REALM = "MM7";

    private final InternetHeaders headers;
    private final InputStream is;
    private final OutputStream os;
    private final MM7ResponderConfig config;

    /** The user name and password the request sent, or null. */
    private String credentials;

    /**
     * @param headers  The request's headers.
     * @param is       The request stream, at the start of the body.
     * @param os       The response stream.
     * @param config   The responder's settings.
     * @throws MessagingException if the Authorization header is no Base64.
     */
    public HTTPAuthentication(InternetHeaders headers, InputStream is, OutputStream os,
                              MM7ResponderConfig config)
        throws MessagingException, IOException
    {
        this.headers = headers;
        this.is = is;
        this.os = os;
        this.config = config;

        String auth = headers.getHeader("Authorization", null);
        if (auth != null && auth.trim().regionMatches(true, 0, "Basic ", 0, 6)) {
            byte[] encoded = auth.trim().substring(6).trim().getBytes("US-ASCII");
            InputStream decoder = MimeUtility.decode(new ByteArrayInputStream(encoded), "base64");
            ByteArrayOutputStream decoded = new ByteArrayOutputStream();
            for (int b; (b = decoder.read()) >= 0;)
                decoded.write(b);
            credentials = decoded.toString("ISO-8859-1");
        }
    }

    /** True when no MMSC user name is configured, or the request sent the configured pair. */
    public boolean isAuthorized() {
        if (config == null || config.getMMSCUname().length() == 0)
            return true;
        String pwd = (config.getMMSCPwd() == null) ? "" : config.getMMSCPwd();
        return (config.getMMSCUname() + ":" + pwd).equals(credentials);
    }

    /**
     * Reads and drops the request body, then answers 401 with a Basic challenge. The connection
     * is to be closed afterwards.
     */
    public void writeWWW_AuthenticateHeader() throws IOException {
        String length = headers.getHeader("Content-Length", null);
        long left = 0;
        try {
            left = (length == null) ? 0 : Long.parseLong(length.trim());
        }
        catch (NumberFormatException e) {
            // nothing to drop
        }
        byte[] buf = new byte[4096];
        while (left > 0) {
            int n = is.read(buf, 0, (int) Math.min(buf.length, left));
            if (n < 0)
                break;
            left -= n;
        }

        String rsp = "HTTP/1.1 401 Unauthorized\r\n"
            + "WWW-Authenticate: Basic realm=\"" + REALM + "\"\r\n"
            + "Content-Length: 0\r\n"
            + "Connection: close\r\n\r\n";
        os.write(rsp.getBytes("US-ASCII"));
        os.flush();
    }
}
