package network365.agora.unittest.framework.protocol;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.Socket;
import java.util.Arrays;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.log4j.Category;

/**
 * The <code>Simulation</code> class drives one side of a simulated
 * protocol conversation over a socket (or a pair of streams).  It
 * sends data and checks that the data received is the data that
 * was expected.
 */
public class Simulation extends SimulationLogger implements Runnable {

    /**
     * Static log category (log instance).
     */
    private static final Category DEFAULT_LOG =
        Category.getInstance(
                Simulation.class);

    /**
     * Hex character conversion array.
     */
    private static final char [] HEX_CHARS =
    {
        '0', '1', '2', '3', '4', '5', '6', '7',
        '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'
    };

    /**
     * Line separator (for use in hex dumps, etc.)
     */
    private static final char [] LINE_SEPARATOR =
        System.getProperty("line.separator", "\n").toCharArray();

    /**
     * The name of the simulation.
     */
    private String simulationName;

    /**
     * The name of the character set to use during character conversions
     * (<code>null</code> implies the system default).
     */
    private String charSetName;

    /**
     * The socket being used by this simulation session (possibly
     * <code>null</code> to indicate the socket is no longer connected).
     */
    private Socket socket;

    /**
     * The socket input stream.
     */
    private InputStream is;

    /**
     * The socket output stream.
     */
    private OutputStream os;

    /**
     * Set <code>true</code> if the simulation sends and expects
     * byte arrays should be logged as hex dumps.
     */
    private boolean traceSendExpect;

    /**
     * Constructs a <code>Simulation</code> instance with the specified
     * name and character set.
     * <p>
     * @param name the name of the simulation which will be prefixed
     * to all log messages for the simulation or a prefix in the case
     * of a multi-step simulation
     * @param charSet the name of the character set (possibly <code>null</code>
     * to indicate the current system default).  This will be used to
     * do character to byte and byte to character conversions
     */
    public Simulation(String name, String charSet) {

        //
        // DO NOT ADD ANY CODE BEFORE THIS CALL!
        super(DEFAULT_LOG);

        //
        // Set the log prefix.
        setName(name);

        //
        // Validate the character set name.
        validateCharset(charSet);
        // Validation runs before the name is stored. A null name skips validation, and every
        // conversion then uses the platform default encoding.
        charSetName = charSet;

        //
        // Start with tracing enabled.
        traceSendExpect = true;
    }

    /**
     * Constructs a <code>Simulation</code> instance with the specified
     * name.  The default character set is in effect.
     * <p>
     * @param name the name of the simulation which will be prefixed
     * to all log messages for the simulation or a prefix in the case
     * of a multi-step simulation
     */
    public Simulation(String name) {
        // A null character set means charsToBytes and bytesToChars fall back to the platform
        // default encoding.
        this(name, null);
    }

    /**
     * Constructs a <code>Simulation</code> instance with the name equal
     * to the concrete class name.  This instance uses the default
     * character set.
     */
    public Simulation() {
        // A null name makes setName use the concrete class name, so each subclass gets its own log
        // prefix without naming itself.
        this(null, null);
    }

    /**
     * Returns the name of the simulation.
     * <p>
     * @return the simulation name
     */
    public String getName() {
        // Never null once constructed, because setName replaces a null name with the class name.
        return simulationName;
    }

    /**
     * Enables or disables trace logging of all data sent with the send
     * method and received with the expect method.  This method also controls
     * the trace logging of all data read with the read method.
     * All data is logged as hex dumps.  This call is typically used to disable
     * tracing for a protracted data transfer to reduce the log size.
     * Trace logging is enabled by default.
     * <p>
     * @param flag set to <code>true</code> to enable data tracing
     */
    public void enableDataTracing(boolean flag) {

        //
        // Let's slip this change in the log for the trace record.
        debug(
            new StringBuffer(64)
                .append("Setting data tracing to [")
                .append(flag)
                .append("]")
                .toString());

        //
        // Simply save the new value.
        traceSendExpect = flag;
    }

    /**
     * Sets the name of the simulation.  This simulation name is
     * prefixed on all logged messages.
     * <p>
     * @param name the simulation name
     */
    public void setName(String name) {

        //
        // Did we get a name from the caller?
        simulationName = ((name != null) ? name : getClass().getName());

        //
        // Now we need to set (or change) the log message prefix we're using
        // in the simulation logger.  The prefix holds the local and remote
        // addresses (when connected) and the simulation name.
        updateLogPrefix();
    }

    /**
     * Returns the character set name.  This character set name will
     * be used to convert character arrays and string to bytes and
     * converting bytes received to characters.
     * <p>
     * @return the character set name (or <code>null</code> if the
     * current system default is in effect).
     */
    public String getCharSet() {
        // A null result means conversions use the platform default encoding, not a fixed one.
        return charSetName;
    }

    /**
     * Sets the character set name.  This character set name will
     * be used to convert character arrays and string to bytes and
     * converting bytes received to characters.  This method try
     * to verify that the character set is supported by the Java VM
     * in which the simulation is being run.
     * <p>
     * @param charSet the character set name (or <code>null</code>
     * specify the current system default is to be used).
     * <p>
     * @exception junit.framework.AssertionFailedError thrown if the
     * character set is not supported
     */
    public void setCharSet(String charSet) {

        //
        // Validate the character set name we're about to use.
        validateCharset(charSet);

        //
        // Save the name of the character set.
        charSetName = charSet;
    }

    /**
     * Attaches the simulation to the connected socket.  This method is
     * typically only called by the framework scaffolding code.  The input and
     * output streams of the socket are obtained.
     * <p>
     * @param sock the socket
     */
    public void attach(Socket sock) {

        //
        // Just save the socket and get the streams.
        socket = sock;

        //
        // Capture the local and remote net addresses in the log prefix.
        updateLogPrefix();

        //
        // Now try to create the streams.
        try {
            is = sock.getInputStream();
            // The socket and log prefix are set before the streams are fetched. A failure getting
            // either stream is therefore logged with both connection addresses already in the
            // prefix.
            os = sock.getOutputStream();

        } catch (IOException ex) {

            //
            // This is unexpected.  Let's just bomb.
            fail("Failed to get socket streams", ex);
        }
    }

    /**
     * The equivalent of the {@link #attach(Socket)} method but uses the
     * input and output streams directly instead of retrieving them from
     * a socket.
     * <p>
     * @param in the input stream
     * @param out the output stream
     */
    public void attach(InputStream in, OutputStream out) {
        is = in;
        // This form leaves the socket field and log prefix alone. sendClose() still needs a socket
        // attached through attach(Socket), and the prefix keeps its old connection text.
        os = out;
    }

    /**
     * Returns the attached socket.  This method returns <code>null</code> if
     * no socket is connected.
     * <p>
     * @return the active socket (or <code>null</code> if not connected)
     */
    public Socket getSocket() {
        // Null both before attach(Socket) and after close().
        return socket;
    }

    /**
     * Closes the attache socket (and streams).  This method is called automatically
     * by {@link SimulationConnector#runSimulation(Simulation, Socket)} at the end
     * of the simulation run.
     */
    public void close() {

        //
        // Always close the input stream first.
        if (is != null) {

            // Each of the three closes is tried on its own. An exception is only warned about, so
            // a failing input stream never stops the output stream or socket from being closed.
            try {
                is.close();

            } catch (IOException ex) {

                //
                // We should issue a warning but otherwise move on.
                warn("Ignoring exception closing input stream");
            }

            //
            // Always null it out, just in case.
            is = null;
        }

        //
        // Close the output stream.
        if (os != null) {
            try {
                // Runs whether or not closing the input stream succeeded.
                os.close();

            } catch (IOException ex) {

                //
                // We should issue a warning but otherwise move on.
                warn("Ignoring exception closing output stream");
            }

            //
            // Always null it out, just in case.
            os = null;
        }

        //
        // Close the attached socket.
        if (socket != null) {

            try {
                // Runs after both streams, so the socket is the last resource released.
                socket.close();

            } catch (IOException ex) {

                //
                // We should issue a warning but otherwise move on.
                warn("Ignoring exception closing socket");
            }

            //
            // Always null it out, in case you care about it.
            socket = null;
        }

        //
        // Rewrite the log prefix to get the "NOT-CONNECTED"
        // text in it.
        updateLogPrefix();
    }

    /**
     * Sends a close on the socket.  This method does a
     * <code>shutdownOutput()</code> on the socket to indicate
     * to the server that the client has completed sending data.
     * Ultimately, this only a thin layer over the corresponding
     * call to the socket.
     * <p>
     * @exception junit.framework.AssertionFailedError thrown if the
     * socket was never connected or the current has been closed
     */
    public void sendClose() {

        //
        // Was the simulator attached to a socket?
        if (socket == null) {

            //
            // Must be it wasn't.  Whoops.
            fail("No socket to sendClose()");
        }

        //
        // Try to shutdown the output stream (half-close).
        try {

            //
            // Shutdown the output stream.
            socket.shutdownOutput();

        } catch (IOException ex) {

            //
            // That's no good.  Something is busted or some user
            // thread screwed with it behind our backs.
            fail(
                new StringBuffer(128)
                    .append("Exception occurred while shutting down output. ")
                    .append("Exception: ")
                    .append(ex.toString())
                    .toString());
        }
    }

    /**
     * Expects a close from the socket.  This method does a generic
     * read and requires it to return no data (-1) to indicate the
     * input has been closed.
     * <p>
     * @exception junit.framework.AssertionFailedError thrown if an I/O
     * exception occurrs during the read call or if the close is
     * not detected (i.e. the read returned data)
     */
    public void expectClose() {

        //
        // Make sure we're attached to a stream to read.
        if (is == null) {

            //
            // Wups.
            fail("No input stream to expect a close");
        }

        //
        // Read and see what we get.
        byte [] data = new byte[64];
        // Starts positive so that only a read that actually returns -1 (or 0) counts as a detected
        // close.
        int cb = 1;
        try {

            //
            // This should return -1 if the connection has been closed.
            cb = is.read(data, 0, data.length);

        } catch (IOException ex) {

            //
            // Since we'd expect the close, this should be a bad thing
            // to happen.
            fail(
                new StringBuffer(128)
                    .append("I/O exception during read() call - ")
                    .append(ex.toString())
                    .toString());
        }

        //
        // If we got nothing, the close was detected.
        if (cb <= 0) {
            // InputStream.read returns -1 once the peer has closed or half-closed its output. Any
            // data still pending is reported as a failure instead.
            return;
        }

        //
        // Bad news.  Build the error response.
        StringBuffer sb = new StringBuffer(256);

        //
        // Build the expectation.
        sb.append("Expected close but received:");
        // Only the cb bytes actually read are dumped. That is at most 64, the size of the scratch
        // buffer, so later unread data stays in the stream.
        appendHex(sb, data, 0, cb);

        //
        // Bomb.
        fail(sb.toString());
    }

    /**
     * Flushes any uncommitted output on the socket.  Ultimately, this
     * only a thin layer over the corresponding call to the socket.
     * <p>
     * @exception junit.framework.AssertionFailedError thrown if the
     * socket was never connected or the current has been closed
     */
    public void flush() {

        //
        // Was the simulator attached to a streams?
        if (os == null) {

            //
            // Must be it wasn't.  Whoops.
            fail("No output stream to flush");
        }

        //
        // Try to flush the output stream.
        try {

            //
            // Flush the output stream.
            os.flush();

        } catch (IOException ex) {

            //
            // That's no good.  Something is busted or some user
            // thread screwed with it behind our backs.
            fail(
                new StringBuffer(128)
                    .append("Exception occurred while flushing output. ")
                    .append("Exception: ")
                    .append(ex.toString())
                    .toString());
        }
    }

    /**
     * Sends a byte buffer (part of) to the socket (raw data).
     * The data will be logged as a hex dump if tracing is
     * enabled (the default).
     * <p>
     * @param bytes the bytes
     * @param offset the offset into the bytes to start writing
     * @param length the number of bytes to write
     */
    public void send(byte [] bytes, int offset, int length) {

        //
        // Check for a reasonable length.
        if (length <= 0) {

            //
            // The went and did it again.
            fail(
                new StringBuffer(128)
                    .append("send with length [")
                    .append(length)
                    .append("] is not permitted.")
                    .toString());
        }

        //
        // Log it if enabled.
        if (traceSendExpect) {

            //
            // Log what we are sending.
            StringBuffer sb = new StringBuffer(256);

            //
            // Start by adding the sending prefix.
            sb.append("Sending");

            //
            // Also do the hex dump.
            appendHex(sb, bytes, offset, length);

            //
            // Safe to log it.
            debug(sb.toString());
        }

        //
        // Send it.
        try {
            // No flush happens here. Callers that need the bytes on the wire at a given point call
            // flush() themselves.
            os.write(bytes, offset, length);

        } catch (IOException ex) {

            //
            // The socket has hit the code.  Not good.
            fail("I/O exception during write()", ex);
        }
    }

    /**
     * Sends a byte buffer to the socket (raw data).
     * The data will be logged as a hex dump if tracing is
     * enabled (the default).
     * <p>
     * @param bytes the bytes to send
     */
    public void send(byte [] bytes) {
        // An empty array reaches the length check above and fails the simulation rather than
        // sending nothing.
        send(bytes, 0, bytes.length);
    }

    /**
     * Sends a text buffer (part of) to the socket.
     * The data will be logged as a hex dump if tracing is
     * enabled (the default).  Furthermore, each character
     * will be translated to a byte (or bytes) using the
     * character encoding in effect for this simulation.
     * <p>
     * @param chars the characters
     * @param offset the offset into the buffer to start
     * @param length the number of characters to send
     */
    public void send(char [] chars, int offset, int length) {

        //
        // Check for a reasonable length.
        if (length <= 0) {

            //
            // The went and did it again.
            fail(
                new StringBuffer(128)
                    .append("send with length [")
                    .append(length)
                    .append("] is not permitted.")
                    .toString());
        }

        //
        // Convert the characters to bytes and send them.
        byte [] data = charsToBytes(chars, offset, length);
        // The length check above counts characters. The encoded array can be longer, since one
        // character may encode to several bytes (for example "é" becomes 2 bytes in UTF-8).
        // send(byte[]) checks the byte length again.
        send(data);
    }

    /**
     * Sends a text buffer to the socket.  The data will be
     * logged as a hex dump if tracing is enabled (the default).
     * Each character will be translated to a byte (or bytes)
     * using the character encoding in effect for this simulation.
     * <p>
     * @param chars the characters
     */
    public void send(char [] chars) {
        // An empty array fails the length check, not silently sending nothing.
        send(chars, 0, chars.length);
    }

    /**
     * Sends a text buffer to the socket.  The data will be
     * logged as a hex dump if tracing is enabled (the default).
     * Each character will be translated to a byte (or bytes)
     * using the character encoding in effect for this simulation.
     * <p>
     * @param str the string
     */
    public void send(String str) {
        // An empty string fails the length check the same way.
        send(str.toCharArray());
    }

    /**
     * Sends a hex definition to the socket.  The data will be
     * logged as a hex dump if tracing is enabled (the default).
     * The hex string is converted to a byte array using
     * {@link #hexToBytes(char [], int, int)}.  Decoding
     * errors will result in a log message and test failure.
     * <p>
     * @param str the hex string
     */
    public void sendHex(String str) {
        // Spaces between pairs are allowed, so "0a 1B" sends the two bytes 0x0a and 0x1b. A string
        // that decodes to zero bytes then fails the length check in send.
        send(hexToBytes(str));
    }

    /**
     * Expects the specified bytes from the socket.  This method
     * will log the expected bytes if tracing is enabled.  If any
     * errors are found (including an I/O error reading the socket,
     * a length mismatch, or received value mismatch) a message is
     * logged and the test fails.
     * <p>
     * @param expected the expected values
     * @param offset the offset in the expected value array to start
     * the comparison
     * @param length the number of expected bytes to compare
     */
    public void expect(byte [] expected, int offset, int length) {

        //
        // Check for a reasonable length.
        if (length <= 0) {

            //
            // The went and did it again.
            fail(
                new StringBuffer(128)
                    .append("expect with length [")
                    .append(length)
                    .append("] is not permitted.")
                    .toString());
        }

        //
        // Log it if enabled.
        if (traceSendExpect) {

            //
            // Log what we are expecting.
            StringBuffer sb = new StringBuffer(256);

            //
            // Start by adding the expecting prefix.
            sb.append("Expecting:");

            //
            // Also do the hex dump.
            appendHex(sb, expected, offset, length);

            //
            // Safe to log it.
            debug(sb.toString());
        }

        //
        // Prepare to read in the data we expect to get.
        byte [] data = new byte[length];

        //
        // Now we can exec the read.  Post any failures
        // we get back.
        int cb = 0;
        // A single read may return fewer bytes than asked for, so the loop keeps reading until
        // length bytes arrive. A socket read timeout arrives as an IOException and lands in the
        // catch below with the partial count in cb.
        try {
            while (cb < length) {

                //
                // Determine how much is left.
                int cbThisTime = length - cb;

                //
                // Go get it.
                cbThisTime = is.read(data, cb, cbThisTime);
                // A -1 (end of stream) or 0 return leaves cb short of length. The length check
                // below then reports the truncation together with the bytes that did arrive.
                if (cbThisTime <= 0) {
                    break;
                }

                //
                // Update our local byte count.
                cb += cbThisTime;
            }

        } catch (IOException ex) {

            //
            // Bomb with the details.  Start by building the message.
            StringBuffer sb = new StringBuffer(256);

            //
            // Build the base expectation message.
            sb.append("I/O exception during read() - Expected length [");
            // Lengths print as "0x" plus 8 hex digits, so a length of 20 appears as 0x00000014.
            appendHex(sb, length);
            sb.append("] got [");
            appendHex(sb, cb);
            sb.append("].");

            //
            // If there any data received, add it also.
            if (cb > 0) {
                // The dump is added only when something arrived, so an empty read gives just the
                // length message.
                sb.append("  Received:");
                appendHex(sb, data, 0, cb);
            }

            //
            // Bomb out.
            fail(sb.toString(), ex);
        }

        //
        // First off, does the length match?
        if (cb != length) {

            //
            // Build the failure message.
            StringBuffer sb = new StringBuffer(256);

            //
            // Build the message.
            sb.append("Expected length [");
            appendHex(sb, length);
            sb.append("] got [");
            appendHex(sb, cb);
            sb.append("].  Received:");
            appendHex(sb, data, 0, cb);

            //
            // Try to fail.
            fail(sb.toString());
        }

        //
        // Now compare values, barfing on the first mismatch.
        for (int i = 0; i < cb; i++) {
            // Data is compared only after the length check, so cb equals length here. The
            // comparison is byte for byte against expected[offset..offset+length).
            if (expected[offset + i] != data[i]) {

                //
                // Build the failure message.
                StringBuffer sb = new StringBuffer(128);

                //
                // Add the details.
                sb.append("Expected values differ at offset [");
                // The reported position i is relative to the compared region, not the array. With
                // offset 4, position 0x00000010 refers to expected[20].
                appendHex(sb, i);
                sb.append("].  Expected [");
                // Bytes print as "0x" plus two digits, with the sign dropped, so (byte)-1 appears
                // as 0xff.
                appendHex(sb, expected[offset + i]);
                sb.append("] got [");
                appendHex(sb, data[i]);
                sb.append("].  Received:");
                appendHex(sb, data, 0, cb);

                //
                // Now we can die.
                fail(sb.toString());
            }
        }
    }

    /**
     * This function validates that all the headers specified
     * in the input string to the method are received.
     * @param headers as String Array
     */
    public void validateHeaders(String[] headers) {
        // Reads one byte at a time, so no bytes past the last counted '\n' are taken from the
        // stream. Data that follows the headers stays available for later expect or read calls.
        byte[] byteArr = new byte[1];
        //the variable is being set to empty as it is concatenated below
        String val = "";
        // Counts the '\n' characters seen. The loop ends once there is one line per entry in
        // headers. Being a do-while, it reads at least one byte even for an empty headers array.
        int count = 0;
        try {
            do {
                //stop at the end of the stream
                if (is.read(byteArr) == -1) {
                    break;
                }
                // Each byte becomes one char directly, so the simulation's character set is not
                // applied. Bytes outside 0x00-0x7f do not come out as the characters a multi-byte
                // encoding would give.
                val = val + String.valueOf((char) byteArr[0]);
                //count each line separator that has been reached
                if (new Character('\n').charValue() == (char) byteArr[0]) {
                    count++;
                }
            } while (count != headers.length);
        }
        catch (Exception ex) {
            //
            // Bomb with the details.  Start by building the message.
            StringBuffer sb = new StringBuffer(256);
            //
            // Build the base expectation message.
            sb.append("I/O exception during read() - validate Headers");
            //Bomb out.
            fail(sb.toString(), ex);

        }
        // if count is not equal to header length size then the expected header
        // is not returned
        if (count != headers.length) {
            // Reached when the stream ends before headers.length newlines have been read.
            fail(new StringBuffer(128)
                .append("expect with all the headers")
                .append("are not returned.")
                .toString());
        }

        // StringTokenizer drops empty tokens, so blank lines (two '\n' in a row) never appear in
        // receivedStrings. trim() then strips '\r' and surrounding spaces.
        StringTokenizer strTokenizer = new StringTokenizer(val, "\n");
        //the variable needs to be declared as String Vector
        @SuppressWarnings("unchecked")
        Vector receivedStrings = new Vector();
        //received strings is being generated in the below loop.
        while (strTokenizer.hasMoreElements()) {
            receivedStrings.add((strTokenizer.nextToken()).trim());
        }
        //validated header is being stored in the array
        @SuppressWarnings("unchecked")
        Vector validatedHeader = new Vector();
        // Order does not matter. Each header only has to equal some received line. A header listed
        // twice counts twice against the same line.
        for (int i = 0; i < headers.length; i++) {
            //check if there are any values received while trying to validate
            if (receivedStrings.size() == 0) {
                StringBuffer sb = new StringBuffer(128);
                sb.append(new StringBuffer().append("Expected values ")
                        .append(headers[i])
                        .toString());
                sb.append("not received");
                fail(sb.toString());
            }
            // Both sides are trimmed. Vector.contains compares with String.equals, so matching is
            // exact and case-sensitive.
            if (receivedStrings.contains((headers[i]).trim())) {
                //validated header is being stored in the array
                validatedHeader.add(headers[i]);
            }
        }
        //check if there are any additional values received
        if (receivedStrings.size() > validatedHeader.size()) {
            // Only counts are compared here. More received lines than matched headers means at
            // least one line arrived that no header asked for.
            StringBuffer sb = new StringBuffer(128);
            sb.append(new StringBuffer().append("Received values ")
                        .append(receivedStrings.elementAt(
                            validatedHeader.size()).toString())
                            .toString());
            sb.append("not expected");
            fail(sb.toString());
        }
    }
    /**
     * The equivalent of {@link #expect(byte [], int, int)} but uses
     * the entire buffer from offset 0 for the complete length
     * of the buffer.
     * <p>
     * @param expected the expected values
     */
    public void expect(byte [] expected) {
        // An empty array fails the length check in expect(byte[], int, int).
        expect(expected, 0, expected.length);
    }

    /**
     * Expects the specified text from the socket.  This method
     * will log the expected characters (as bytes) if tracing
     * is enabled.  Each character will be translated to a byte
     * (or bytes) using the character encoding in effect for this
     * simulation.
     * <p>
     * If any errors are found (including an I/O error reading
     * the socket, a length mismatch, or received value mismatch) a
     * message is logged and the test fails.
     * <p>
     * @param expected the expected characters
     * @param offset the offset in the expected characters to
     * start
     * @param length the number of expected characters to
     * read from the socket
     */
    public void expect(char [] expected, int offset, int length) {

        //
        // Check for a reasonable length.
        if (length <= 0) {

            //
            // The went and did it again.
            fail(
                new StringBuffer(128)
                    .append("expect with length [")
                    .append(length)
                    .append("] is not permitted.")
                    .toString());
        }

        //
        // The simple solution is to convert and lookup the
        // bytes.
        expect(charsToBytes(expected, offset, length));
    }

    /**
     * The equivalent of {@link #expect(char [], int, int)} but uses
     * the entire buffer from offset 0 for the complete length
     * of the buffer.
     * <p>
     * @param expected the expected values
     */
    public void expect(char [] expected) {
        // An empty array fails the length check.
        expect(expected, 0, expected.length);
    }

    /**
     * The equivalent of {@link #expect(char [])} but uses
     * the specified string.
     * <p>
     * @param str the expected data as a string of characters
     */
    public void expect(String str) {
        // An empty string fails the length check.
        expect(str.toCharArray());
    }

    /**
     * The equivalent of {@link #expect(byte [])} where the
     * hex string is first converted to a byte array.
     * See {@link #sendHex(String)}.
     * <p>
     * @param str the hex string
     */
    public void expectHex(String str) {
        // Takes the same format as sendHex, so the expected data for "0a 1b" is the two bytes 0x0a
        // and 0x1b.
        expect(hexToBytes(str));
    }

    /**
     * Reads raw bytes into the specified buffer.
     * @param buffer the data buffer
     * @param offset the offset into the data buffer to
     * start placing values
     * @param length the number of bytes to read from
     * the socket
     * @return the actual number of bytes read (or -1 if
     * EOF is encountered before any more bytes are read)
     */
    public int read(byte [] buffer, int offset, int length) {

        //
        // Check for a reasonable length.
        if (length <= 0) {

            //
            // The went and did it again.
            fail(
                new StringBuffer(128)
                    .append("read with length [")
                    .append(length)
                    .append("] is not permitted.")
                    .toString());
        }

        //
        // Do the read.
        int cb = -1;
        // Unlike expect, this does a single read. It may return fewer than length bytes, so
        // callers that need an exact count must loop. A -1 at end of stream is returned unchanged.
        try {

            //
            // Do the read.
            cb = is.read(buffer, offset, length);

        } catch (IOException ex) {

            //
            // Fail the read.
            fail(
                new StringBuffer(128)
                    .append("I/O exception during read() call - ")
                    .append(ex.toString())
                    .toString());
        }

        //
        // Log it if enabled.
        if (traceSendExpect) {

            //
            // Log what we read.
            StringBuffer sb = new StringBuffer(256);

            //
            // Start by adding the expecting prefix.
            sb.append("Raw read:");

            //
            // Also do the hex dump.
            appendHex(sb, buffer, offset, cb);

            //
            // Safe to log it.
            debug(sb.toString());
        }

        //
        // Return whatever we got.
        return cb;
    }

    /**
     * The equivalent of {@link #read(byte [], int, int)} but reads
     * up to <code>buffer.length</code> bytes to the data buffer.
     * <p>
     * @param buffer the data buffer
     * @return the actual number of bytes read (or -1 if
     * EOF is encountered before any more bytes are read)
     */
    public int read(byte [] buffer) {
        // An empty buffer fails the length check.
        return read(buffer, 0, buffer.length);
    }

    /**
     * Skips bytes from the socket.
     * <p>
     * @param length the number of bytes to skip
     * @return the actual number of bytes skipped
     */
    public long skip(long length) {

        //
        // Check for a reasonable length.
        if (length <= 0) {

            //
            // The went and did it again.
            fail(
                new StringBuffer(128)
                    .append("skip with length [")
                    .append(length)
                    .append("] is not permitted.")
                    .toString());
        }

        //
        // Do the skip.
        long cb = -1;
        // InputStream.skip may skip fewer bytes than asked for, including 0. The count is returned
        // to the caller and not checked here.
        try {

            //
            // Do the skip.
            cb = is.skip(length);

        } catch (IOException ex) {

            //
            // Fail the skip.
            fail(
                new StringBuffer(128)
                    .append("I/O exception during skip() call - ")
                    .append(ex.toString())
                    .toString());
        }

        //
        // Return whatever we got.
        return cb;
    }

    /**
     * Converts a hex string (pairs of hex digits, optionally
     * separated by spaces) to bytes.  Invalid input fails
     * the simulation.
     * <p>
     * @param buf the buffer
     * @param offset the offset in the buffer being used
     * for the hex to bytes conversion.
     * @param length the length in the buffer at offset
     * being used for the hex to bytes conversion
     * @return the byte stream for the hex string characters
     * passed
     *
     * @exception junit.framework.AssertionFailedError
     * thrown if the hex string is invalid
     */
    public byte [] hexToBytes(char [] buf, int offset, int length) {

        //
        // Work on copies of the offset and length so the originals
        // remain available for error messages.
        int currentOffset = offset;
        int currentLength = length;

        //
        // Allocate an array that definitely large enough
        // and layout a byte array.
        byte [] data = new byte[length / 2];

        //
        // Convert and store the values.
        int off = 0;
        // The output array is sized length / 2, an upper bound since each byte takes two
        // characters and spaces only lower the count. "0a 1b" (5 chars) gets 2 slots and fills
        // both. Each pass skips spaces, then takes exactly two adjacent hex digits, so a space
        // inside a pair ("0 a") fails on the low nybble.
        while (currentLength > 0) {

            //
            // Validate the current character.  Skip over
            // leading spaces.
            while (
                currentLength > 0
                    && buf[currentOffset] == ' ') {

                //
                // Skip.
                currentOffset++;
                currentLength--;
            }

            //
            // Do we happen to be at the trailing end of the
            // sequence?
            if (currentLength == 0) {

                //
                // Done.
                break;
            }

            //
            // We must have at least two characters.
            if (currentLength < 2) {
                // An odd number of hex digits, such as "0a1", reaches this point with one
                // character left.
                fail(
                    new StringBuffer(128)
                        .append("Hex string [")
                        .append(buf, offset, length)
                        .append("] doesn't end in two hex chars")
                        .toString());
            }

            //
            // We should be at the high nybble.
            int highNybble = hexToNybble(buf[currentOffset]);
            // The reported offset is relative to the offset argument, not to the start of buf.
            if (highNybble < 0) {

                //
                // Die with the invalid character.
                fail(
                    new StringBuffer(128)
                        .append("Hex string [")
                        .append(buf, offset, length)
                        .append("] has invalid hex char [")
                        .append(buf[currentOffset])
                        .append("] at offset [")
                        .append(currentOffset - offset)
                        .append("]")
                        .toString());
            }

            //
            // Advance to the next character.
            currentOffset++;
            currentLength--;

            //
            // We should be at the low nybble.
            int lowNybble = hexToNybble(buf[currentOffset]);
            if (lowNybble < 0) {

                //
                // Die with the invalid character.
                fail(
                    new StringBuffer(128)
                        .append("Hex string [")
                        .append(buf, offset, length)
                        .append("] has invalid hex char [")
                        .append(buf[currentOffset])
                        .append("] at offset [")
                        .append(currentOffset - offset)
                        .append("]")
                        .toString());
            }

            //
            // Advance to the next character.
            currentOffset++;
            // The pair is then packed as high << 4 | low. "1b" gives 1 << 4 | 11 = 0x1b = 27.
            currentLength--;

            //
            // We've got a good value.  Stuff it in.
            data[off++] = (byte)(highNybble << 4 | lowNybble);
        }

        //
        // See what we got and reallocate if necessary.
        if (off != data.length) {

            //
            // Allocate exactly what is returned.
            byte [] t = new byte[off];

            //
            // Do a byte for byte copy.
            System.arraycopy(data, 0, t, 0, off);

            //
            // Use this instance as the result.
            data = t;
        }

        //
        // All done.
        return data;
    }

    /**
     * The equivalent of {@link #hexToBytes(char [], int, int)} but
     * allows the entire buffer to to be used.
     * <p>
     * @param buf the buffer
     * @return the byte stream for the hex string characters
     * passed
     */
    public byte [] hexToBytes(char [] buf) {
        // An empty array returns an empty result, and so does an all-space one.
        return hexToBytes(buf, 0, buf.length);
    }

    /**
     * The equivalent of {@link #hexToBytes(char [])} but allows
     * the hex string to be made up of a string object, instead
     * of a character buffer.
     * <p>
     * @param str the hex string
     * @return the byte stream for the hex string characters
     * passed
     */
    public byte [] hexToBytes(String str) {

        //
        // Copy the string to a character buffer and use
        // the generic method.
        char [] buf = str.toCharArray();
        // An empty string yields a zero-length byte array rather than a failure.
        return hexToBytes(buf, 0, buf.length);

    }

    /**
     * This method is used to convert a byte buffer to a hex
     * buffer.
     * <p>
     * @param buf the byte buffer
     * @param offset the offset of the first byte to log
     * @param length the number of bytes to log
     * @return the hex byte sequence
     */
    public char [] bytesToHex(byte [] buf, int offset, int length) {

        //
        // Check if no data is being supplied as an optimized case.
        if (length == 0) {
            // Without this guard, length * 3 - 1 would be -1 and the allocation would throw
            // NegativeArraySizeException.
            return new char[0];
        }

        //
        // Each byte occupies at most 3 characters of two hex digits,
        // with a separating space.  Except, take 1 from the last byte
        // for no trailing space.
        char [] result = new char[length * 3 - 1];
        // Three bytes give 3 * 3 - 1 = 8 characters, such as "0a 1b ff", with no trailing space.
        fillInBytesToHex(result, 0, true, buf, offset, length);

        //
        // Return the caller result.
        return result;
    }

    /**
     * The equivalent of {@link #bytesToHex(byte [], int, int)} but
     * uses the entire byte buffer.
     * <p>
     * @param buf the byte buffer
     * @return the hex byte sequence
     */
    public char [] bytesToHex(byte [] buf) {
        // An empty buffer takes the zero-length shortcut.
        return bytesToHex(buf, 0, buf.length);
    }

    /**
     * Converts the specified character buffer to bytes using
     * the character set name in effect for this test.  In
     * some cases, a character may translate into multiple
     * bytes.
     * <p>
     * @param buf the character buffer
     * @param offset the offset in the buffer to start
     * the conversion
     * @param length the number of chars to convert
     * @return the byte buffer
     */
    public byte [] charsToBytes(char [] buf, int offset, int length) {

        //
        // Convert the char array to a string.
        String s = new String(buf, offset, length);

        //
        // Convert that to bytes and return the bytes.
        byte [] result = null;

        //
        // Now convert the string to a byte array.
        try {
            // String.getBytes replaces characters the encoding cannot represent with the
            // encoding's replacement bytes; it does not report them. Only an unknown charset name
            // fails.
            result =
                ((charSetName != null)
                    ? s.getBytes(charSetName)
                    : s.getBytes());

        } catch (UnsupportedEncodingException ex) {

            //
            // There is no hope.
            fail(
                new StringBuffer(128)
                    .append("Unsupported character set [")
                    .append(charSetName)
                    .append("]")
                    .toString());
        }

        //
        // All done.
        return result;
    }

    /**
     * The equivalent of {@link #charsToBytes(char [], int, int)} but
     * uses the entire character buffer.
     * <p>
     * @param buf the character buffer
     * @return the byte buffer
     */
    public byte [] charsToBytes(char [] buf) {
        // Same conversion over the whole array.
        return charsToBytes(buf, 0, buf.length);
    }

    /**
     * The equivalent of {@link #charsToBytes(char [])} but
     * allows the string object to be used, instead of
     * a character buffer.
     * <p>
     * @param str the string
     * @return the byte buffer
     */
    public byte [] charsToBytes(String str) {

        //
        // Copy the string to a character buffer and use
        // the generic method.
        char [] buf = str.toCharArray();
        // Same conversion over the whole string.
        return charsToBytes(buf, 0, buf.length);
    }

    /**
     * Converts the specified data buffer from bytes to characters
     * using the character set name in effect for this test.  In
     * some cases, multiple bytes may translate into one character.
     * <p>
     * @param buf the data buffer
     * @param offset the offset in the buffer to start
     * the conversion
     * @param length the number of bytes to convert
     * @return the character buffer
     */
    public char [] bytesToChars(byte [] buf, int offset, int length) {

        //
        // The simple solution is create a string object from
        // the data and then extract the characters from the
        // string.
        String s = null;

        //
        // Hand the conversion off to the string.
        try {
            // The String constructor replaces malformed byte sequences with the replacement
            // character. A split multi-byte sequence at either end of the range is therefore not
            // reported.
            s =
                ((charSetName != null)
                    ? new String(buf, offset, length, charSetName)
                    : new String(buf, offset, length));

        } catch (UnsupportedEncodingException ex) {

            //
            // There is no hope.  Log it and cleanup.
            fail(
                new StringBuffer(128)
                    .append("Unsupported character set [")
                    .append(charSetName)
                    .append("]")
                    .toString());
        }

        //
        // Now we can return the character buffer.
        return s.toCharArray();
    }

    /**
     * The equivalent of {@link #bytesToChars(byte [], int, int)} but
     * uses the entire byte buffer.
     * <p>
     * @param buf the byte buffer
     * @return the character buffer
     */
    public char [] bytesToChars(byte [] buf) {
        // Same conversion over the whole array.
        return bytesToChars(buf, 0, buf.length);
    }

    /**
     * This method causes the current Thread to sleep for the
     * indicated time.
     *
     * @param interval the time to sleep in milliseconds
     */
    public static void sleep(long interval) {
        try {
            // An interrupt ends the sleep early. The wait can therefore be shorter than interval.
            Thread.sleep(interval);

        } catch (InterruptedException ex) {

            //
            // Do nothing.  Tomorrow's another day.
        }
    }

    /**
     * Default implementation.  This method will cause a test
     * failure if not replaced by a subclass implementation.
     */
    public void run() {
        // Subclasses override this. SimulationConnector.runSimulation calls it directly on the
        // connector thread, so the failure raised here ends that connector's run.
        this.fail("No run() method defined!");
    }

    /**
     * Internal helper method to convert a hex character into a
     * nybble value.
     * <p>
     * @param ch the character
     * @return the nybble value (-1 indicates a invalid character)
     */
    private static int hexToNybble(char ch) {

        //
        // Base this on the character.
        if (ch >= '0' && ch <= '9') {
            // Upper and lower case digits are both accepted, while bytesToHex and the dumps always
            // emit lower case.
            return ch - '0';

        } else if (ch >= 'a' && ch <= 'f') {
            return (ch - 'a') + 10;

        } else if (ch >= 'A' && ch <= 'F') {
            return (ch - 'A') + 10;
        }

        //
        // All is lost.
        return -1;
    }

    /**
     * Helper method to validate that the character set is known
     * by the Java VM.
     * <p>
     * @param charSet the character set name
     * (may be <code>null</code>)
     *
     * @exception junit.framework.AssertionFailedError
     * thrown is the character set is not supported by the
     * Java VM
     */
    private void validateCharset(String charSet) {

        //
        // Is the name to be null or is it validating?
        try {

            //
            // String class will handle all the needed logic.
            if (charSet != null) {
                // Decoding an empty array only makes the runtime look the name up. An unknown name
                // throws UnsupportedEncodingException before anything is stored.
                new String(new byte[0], charSet);
            }

        } catch (UnsupportedEncodingException ex) {

            //
            // Fail!
            fail(
                new StringBuffer(128)
                    .append("Unsupported character set [")
                    .append(charSet)
                    .append("]")
                    .toString());
        }
    }

    /**
     * This method sets the logging prefix.  This prefix can
     * be any string but is typically set to local and remote
     * addresses if known.
     */
    private void updateLogPrefix() {

        //
        // Build the log message prefix with a string buffer.
        StringBuffer sb = new StringBuffer(128);

        //
        // This string is in bracket form as it will be used to prefix
        // the log message.  Add the bracketed prefix to the string.
        sb.append("[");

        //
        // Is the simulation connected?
        if (socket != null) {

            //
            // Add the local and remote host addresses.
            sb.append("L ");
            // The connected form reads "[L <local-ip>:<local-port> R <remote-ip>:<remote-port>
            // (<name>)] ". Without a socket it reads "[NOT-CONNECTED (<name>)] ".
            sb.append(socket.getLocalAddress().getHostAddress());
            sb.append(":");
            sb.append(socket.getLocalPort());
            sb.append(" R ");
            sb.append(socket.getInetAddress().getHostAddress());
            sb.append(":");
            sb.append(socket.getPort());

        } else {

            //
            // Make it clear that it isn't well-defined yet.
            sb.append("NOT-CONNECTED");
        }

        //
        // Add the simulation name and finish up the string.
        // Note: There should a trailing space.
        sb.append(" (");
        sb.append(simulationName);
        sb.append(")] ");

        //
        // The logger will pickup this prefix for each message.
        // It must be complete.
        setLogPrefix(sb.toString());
    }

    /**
     * This method is used to append a byte buffer to a string
     * buffer in hexadecimal form.  Each line holds the offset,
     * up to 16 bytes in hex and the same bytes as ASCII characters.
     * <p>
     * @param sb the string buffer to be used
     * @param data the data buffer to dump
     * @param offset the offset into the buffer to dump
     * @param length the number of bytes to dump
     * @return the string buffer with the buffer appended
     */
    public static StringBuffer appendHex(
        StringBuffer sb,
        byte [] data,
        int offset,
        int length) {

        //
        // Each line consists of the offset, then the bytes, and
        // finally a representation of ASCII character data.  We'll
        // build a whole line at a time.
        final int BYTES_PER_LINE = 16;
        // With a "\n" separator a line is 1 + 1 + 9 + 1 + 47 + 4 + 16 = 79 characters. A
        // two-character "\r\n" separator makes it 80.
        final int CHARS_PER_LINE =
                LINE_SEPARATOR.length
            + 1             //  leading space
            + 8 + 1         //  offset:
            + 1             //  space
            + BYTES_PER_LINE * 3 - 1  //  xx xx xx xx .....
            + 4             //  gap
            + BYTES_PER_LINE;  //  ASCII DATA
        // The offset digits start right after the separator and one leading space, and the colon
        // sits 8 characters later.
        final int LINE_START_OFFSET =
            LINE_SEPARATOR.length
            + 1;
        // One line buffer is reused for every line. The separator, colon and fixed spacing filled
        // here stay in place, and only the offset, hex and ASCII columns are rewritten.
        char [] line = new char[CHARS_PER_LINE];

        //
        // Constant pre-fill the line.
        Arrays.fill(line, ' ');
        System.arraycopy(LINE_SEPARATOR, 0, line, 0, LINE_SEPARATOR.length);
        // Nothing later writes at this index, so the colon written once is kept for every line.
        int out = LINE_START_OFFSET + 8;
        line[out] = ':';

        //
        // Scratch buffer for the big-endian line offset.
        byte [] offsBuf = new byte[4];

        //
        // Process. We have to iterate over the input bytes
        // line by line.
        int dataOffset = 0;
        // A length of 0 appends nothing. Every line begins with the separator, so the dump starts
        // on a new line after the caller's label. A 20-byte dump gives a 16-byte line at 00000000
        // and a 4-byte line at 00000010.
        while (length > 0) {

            //
            // Determine how many characters are on this line.
            int cbThisLine = BYTES_PER_LINE;
            if (cbThisLine > length) {

                //
                // Must be a trailing (short) line.
                cbThisLine = length;
            }

            //
            // Format the current line's offset.
            out = LINE_START_OFFSET;

            //
            // Slice and dice.
            offsBuf[0] = (byte)(dataOffset >> 24);
            // dataOffset starts at 0 for every dump, regardless of the array offset. Dumping from
            // array offset 100 still labels the first line 00000000.
            offsBuf[1] = (byte)(dataOffset >> 16);
            offsBuf[2] = (byte)(dataOffset >> 8);
            offsBuf[3] = (byte)(dataOffset);

            //
            // Fill it.
            out =
                fillInBytesToHex(
                    line,
                    out,
                    false,
                    offsBuf,
                    0,
                    offsBuf.length);

            //
            // Skip the colon and a space.
            out += 2;

            //
            // We'll peg where the next character start for it's convenient
            // to use when this line is less than full size.  For each
            // byte we'll have 2 hex digits and a space between the byte.
            int nextOut = out + BYTES_PER_LINE * 3 - 1;

            //
            // Format the bytes.
            out =
                fillInBytesToHex(
                    line,
                    out,
                    true,
                    data,
                    offset,
                    cbThisLine);

            //
            // Make sure we're pointing to the next character.
            if (out != nextOut) {

                //
                // Blank it.
                Arrays.fill(line, out, nextOut, ' ');

                //
                // Do this so that we start at the correct offset.
                out = nextOut;
            }

            //
            // Allow for a little space after the bytes.
            out += 4;

            //
            // Dump the characters.  Note that non-printable characters
            // are dumped as dots.
            int iMax = offset + cbThisLine;
            for (int i = offset; i < iMax; i++) {

                //
                // Load the current byte value.
                byte b = data[i];

                //
                // Dump a readable character or a dot.
                if (b < 32 || b >= 127) {
                    // Bytes are signed, so 0x80-0xff are negative and caught by b < 32. 127 is
                    // caught by the second test.
                    line[out++] = '.';

                } else {
                    line[out++] = (char)b;
                }
            }

            //
            // If this is a trailing (short) line, fill the rest of
            // the line with blanks.
            if (cbThisLine != BYTES_PER_LINE) {
                // Together with the blanking of the hex column above, this clears what the
                // previous full line left in the reused buffer.
                Arrays.fill(
                    line,
                    out,
                    out + BYTES_PER_LINE - cbThisLine,
                    ' ');
            }

            //
            // We can now adjust the offset and length.
            offset += cbThisLine;
            // offset moves through the source array, while dataOffset moves the printed label.
            // Both advance by the same count.
            length -= cbThisLine;
            dataOffset += cbThisLine;

            //
            // We can now dump the line to the string buffer.
            sb.append(line);
        }

        //
        // If one wants to make a logging or debug statement, you
        // can get a the string value of the buffer.  Or, you
        // can do your own thing.
        return sb;
    }

    /**
     * Internal helper method which appends an integer to a string
     * buffer as an hexadecimal number.
     *
     * @param sb the string buffer to be used
     * @param value the offset value to append
     * @return the string buffer with the buffer appended
     */
    private static StringBuffer appendHex(StringBuffer sb, int value) {

        //
        // Use the standard form of a prefix followed
        // by the offset value..
        char [] line = new char[10];

        //
        // Set the line prefix.
        line[0] = '0';
        // The result is always 10 characters, "0x" plus 8 lower-case digits. Negative values print
        // in two's complement, so -1 gives 0xffffffff.
        line[1] = 'x';

        //
        // Project the value on a byte array.
        byte [] buf = new byte[4];

        //
        // Slice and dice.
        buf[0] = (byte)(value >> 24);
        buf[1] = (byte)(value >> 16);
        buf[2] = (byte)(value >> 8);
        buf[3] = (byte)(value);

        //
        // Fill the line.
        fillInBytesToHex(
            line,
            2,
            false,
            buf,
            0,
            buf.length);

        //
        // Append the line.
        sb.append(line);

        //
        // And return the buffer.
        return sb;
    }

    /**
     * Internal helper method which appends an byte to a string
     * buffer as an hexadecimal number.
     *
     * @param sb the string buffer to be used
     * @param value the byte value to append
     * @return the string buffer with the buffer appended
     */
    private static StringBuffer appendHex(StringBuffer sb, byte value) {

        //
        // Use the standard form of a prefix followed
        // by the offset value..
        char [] line = new char[4];

        //
        // Set the line prefix.
        line[0] = '0';
        // The result is always 4 characters, so (byte)0xAB gives 0xab.
        line[1] = 'x';

        //
        // Project the value on a byte array.
        byte [] buf = new byte[1];
        buf[0] = value;

        //
        // Fill the line.
        fillInBytesToHex(line, 2, false, buf, 0, buf.length);

        //
        // Append the line.
        sb.append(line);

        //
        // And return the buffer.
        return sb;
    }

    /**
     * Internal method that will fill in a region of bytes into a character array
     * as hex characters.
     * @param result the result array.
     * @param resultOffset the output offset.
     * @param includeSpaces indicates that spaces are included.
     * @param buf the byte buffer.
     * @param offs the byte offset.
     * @param length the byte count.
     * @return the updated result offset.
     */
    private static int fillInBytesToHex(char [] result, int resultOffset, boolean includeSpaces, byte [] buf, int offs,
            int length) {

        //
        // Fill it.
        int out = resultOffset;
        // The caller sizes result to hold length * 2 characters, plus length - 1 spaces when
        // includeSpaces is set. No trailing space is written.
        int iMax = offs + length;
        for (int i = offs; i < iMax; i++) {

            //
            // Separate each byte with a space (except the first).
            if (includeSpaces && i != offs) {
                result[out++] = ' ';
            }

            //
            // Get a copy of the current byte value.
            //
            // NOTE: Simply casting the byte to an int does a sign
            // extension (0xff to 0xffffffff) and would confuse
            // the following code.  Hence, the explicit mask.
            int v = buf[i];

            //
            // Apply the mask (2^4-1) and store the high and then the
            // low nybble of the byte.
            result[out++] = HEX_CHARS[(v >>> 4) & 0xF];
            // For byte 0xAB, v is sign-extended to 0xFFFFFFAB. (v >>> 4) & 0xF gives 0xA and v &
            // 0xF gives 0xB, so only the byte's own bits are used.
            result[out++] = HEX_CHARS[v & 0xF];
        }
        // Index just past the last character written. appendHex uses it to keep filling the same
        // line.
        return out;
    }
}
