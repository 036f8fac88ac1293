package network365.agora.unittest.framework.protocol;

/**
 * This class provides a convenience API for expect and send with lines and cr-lf's
 * assumes a charset of US-ASCII
 *
 */
public class HttpSimulation extends Simulation {
    /**
     * US-ASCII is also the charset the tests pass to a plain Simulation, so the same text encodes
     * to the same bytes on both sides.
     */
    static final public String HTTP_CHARSET = "US-ASCII";

    static final public byte[] CR = new byte[] { 0x0d };
    
    static final public byte[] CRLF = new byte[] { 0x0d, 0x0a };

    /**
     * Construct a new simulation on the http appropriate charset
     * @param name of simulation
     */
    public HttpSimulation (String name) {
        super (name, HTTP_CHARSET);
    }

    /**
     * Construct an anonymous simulation on the http appropriate charset
     */
    public HttpSimulation () {
        super (null, HTTP_CHARSET);
    }

    /**
     * Expect a single line to follow with a crlf
     * separate pattern matching characters to concatenate
     */
    public void expectLine (String line) {
        expect (line);
        // CRLF is kept as raw bytes, so the line terminator does not depend on the charset.
        expect (CRLF);
    }
    /**
     * Expect multiple lines to follow and then a closing crlf
     * <p>
     * validates a series of lines each ending in crlf and each of which
     * matches one of the provided headerLines.
     * It then searches for a closing crlf</p>
     * @param headerLines null may be passed as a shorthand for new String[0]
     */
    public void expectHeaders (String[] headerLines) {
        validateHeaders (headerLines);
        expect (CRLF);
    }
    /**
     * Expects single first line followed by optional headers
     */
    public void expectRequest (String request,
                               String[] headerLines,
                               byte[] content) {
        expectLine (request);
        // With null headerLines no header block and no blank line are expected; null content
        // expects nothing after that.
        if (headerLines != null)
            expectHeaders (headerLines);
        if (content != null)
            expect (content);
    }
    /**
     * Expects response which is built for the same pattern as a request
     */
    public void expectResponse (String status,
                                String[] headerLines,
                                byte[] content) {
        // The status line takes the place of the request line; null headers and content are
        // handled the same way.
        expectRequest (status, headerLines, content);
    }
    /**
     * Sends a line with closing crlf
     */
    public void sendLine (String line) {
        send (line);
        send (CRLF);
    }
    /**
     * Send a sequence of lines with headerLines followed by crlf
     */
    public void sendHeaders (String[] headerLines) {
        // headerLines must not be null here, since its length is read; sendRequest checks for null
        // before calling.
        for (int i = 0, iMax = headerLines.length; i < iMax; ++i)
            sendLine (headerLines[i]);
        // Sent even for an empty array, so zero headers still produce the blank line that ends the
        // header block.
        send (CRLF);
    }

    /**
     * Send a first line followed by headers and Content
     */
    public void sendRequest (String request,
                             String[] headerLines,
                             byte[] content) {
        sendLine (request);
        if (headerLines != null)
            sendHeaders (headerLines);
        if (content != null)
            send (content);
    }

    /**
     * Sends a response which is built like a request
     */
    public void sendResponse (String status,
                              String[] headerLines,
                              byte[] content) {
        sendRequest (status, headerLines, content);
    }

}
