package network365.agora.unittest.connector.fileconnector;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Vector;

import network365.agora.api.Address;
import network365.agora.api.InvalidAddressFormatException;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.unittest.framework.message.TestMessage;
import network365.agora.unittest.framework.protocol.Simulation;

import org.apache.log4j.Category;

/**
 * Simulation object used to perform file operations as required for
 * the unit test of the file protocol connector
 * <p/>
 */
public class FileConnectorSimulation extends Simulation {
    private Category log = Category.getInstance( "FileConnectorSimulation");

    private static final String FROM_HEADER = "From: ";

    private static final String TO_HEADER = "To: ";

    private static final char ADDRESS_SEPARATOR = ':';

    private static final String TMP_FILE_EXT = "tmp";

    private static final String MSG_FILE_EXT = "txt";

    private static final String LINE_SEPARATOR = System.getProperty( "line.separator" );

    /**
     * Both charsets default to US-ASCII. A null or empty value means the platform default charset
     * is used instead.
     */
    private String readerCharset = "US-ASCII";

    private String writerCharset = "US-ASCII";

    File inDirFile; // Incoming file directory

    File outDirFile; // Outgoing file directory

    /**
     * Initialize the simulation
     *
     * @param readerDir directory simulation will read from
     * @param writerDir directory simulation will write to
     */
    public void initialize(String readerDir, String writerDir, String readerCharSet) {
        inDirFile = new File( readerDir);
        outDirFile = new File( writerDir);
        // Only the reader charset is set here. The writer charset keeps its previous value.
        this.readerCharset = readerCharSet;
    }

    public void setReaderCharset( String readerCharSet) {
       readerCharset = readerCharSet;
    }

    public void setWriterCharset( String writerCharSet) {
      writerCharset = writerCharSet;
    }

    /**
     * Check that the collection of expected Messages was received by the File
     * Connector.
     *
     * @param testMessages A collection of the messages expected to arrive.
     */
    public void expect(Vector testMessages) {
        try {
            Vector receivedMessages = readMessages();
            log.info( "simulator received " + receivedMessages.size() + " messages.");

            // Counts must match first. Then each expected message only needs to equal some
            // received message, so one received message can satisfy several expected ones.
            if (testMessages.size() != receivedMessages.size()) {
                fail( "expected " + testMessages.size() + " but received " + receivedMessages.size() + " messages.");
            }

            for (int i = 0; i < testMessages.size(); i++) {
                TestMessage testMessage = (TestMessage) testMessages.elementAt( i);
                boolean foundMatch = false;
                for( int j = 0; !foundMatch && (j < receivedMessages.size()); ++j) {
                    Message receivedMessage = (Message) receivedMessages.elementAt( j);
                    foundMatch = testMessage.isEqualTo( receivedMessage);
                }
                if( !foundMatch) {
                    fail( "Message " + i + " was not received by the File Connector");
                }
            }
        } catch (Exception e) {
            fail( "Unexpected exception while comparing messages: " + e.toString());
        }
    }

    /**
     * Reads every .txt file in the inbound directory and deletes it. Files that fail to parse are
     * deleted too but left out of the result.
     */
    public Vector readMessages() throws Exception {
        // Read all files with '.txt' suffix from the inDirFile directory
        // Use FileFilter to ensure we don't read a file that is still being
        // written (files that are being written have '.tmp' suffix)
        File files[] = inDirFile.listFiles( new FileFilter() {
            public boolean accept(File path) {
                if (path.isDirectory()) {
                    return false;
                }
                String filename = path.getName();
                // lastIndexOf gives -1 when there is no dot, so index becomes 0 and the start of
                // the name is compared. Only three characters are checked, so "a.txt" matches.
                int index = filename.lastIndexOf( '.') + 1;
                if (!filename.regionMatches( index, FileConnectorSimulation.MSG_FILE_EXT, 0,
                        FileConnectorSimulation.MSG_FILE_EXT.length())) {
                    return false;
                }
                return true;
            }
        });

        Vector messages = new Vector();
        for (int i = 0; i < files.length; i++) {
            // Read and parse messages
            Message msg = readMessageFromFile( files[i]);
            if( msg!=null) {
                messages.add( msg);
            }

            // Delete file - don't read again
            files[i].delete();
        }
        return messages;
    }

    private Message readMessageFromFile(File file) throws IOException {
        // An unreadable file yields null and is still deleted by readMessages.
        if( !file.canRead()) {
            return null;
        }

        // read the file
        BufferedReader reader = null;

        // An unknown charset name does not fail the read. It logs a warning and falls back to the
        // platform default.
        if( (readerCharset==null) || "".equals( readerCharset)) {
            reader = new BufferedReader( new InputStreamReader( new FileInputStream(file)));
            log.debug( "Read input file using system default character set ");
        }
        else {
            FileInputStream in = new FileInputStream(file);
            try {
              reader = new BufferedReader( new InputStreamReader( 
                        in, readerCharset));
              log.debug( "Read input file using character set " + readerCharset);
            }
            catch( UnsupportedEncodingException e) {
              StringBuffer sb = new StringBuffer(128);
              sb.append( "Unable to open file using character set [").append( readerCharset).append( "]");
              sb.append( ", will attempt to open file using the system default character set");
              log.warn( sb);
              reader = new BufferedReader( new InputStreamReader( in));
            }
        }

        String str = reader.readLine();
        // Expected layout is: line 1 "From: type:address", line 2 "To: type:address", and the body
        // after that. A missing or unparsable header discards the whole file.
        if( (str == null) || !str.startsWith( FROM_HEADER)) {
            log.error( "File is missing its From: header; discarding");
            reader.close();
            return null;
        }
        str = str.substring( FROM_HEADER.length());
        Address from = makeAddress( str);
        if( from == null) {
            log.error( "Failed to parse address " + str);
            reader.close();
            return null;
        }
        ArrayList fromList = new ArrayList();
        fromList.add( from);

        str = reader.readLine();
        if( (str == null) || !str.startsWith( TO_HEADER)) {
            log.error( "File is missing its To: header; discarding");
            reader.close();
            return null;
        }
        str = str.substring( TO_HEADER.length());
        Address to = makeAddress( str);
        if( to == null) {
            log.error( "Failed to parse address " + str);
            reader.close();
            return null;
        }
        ArrayList toList = new ArrayList();
        toList.add( to);

        StringBuffer body = new StringBuffer();
        // Body lines are rejoined with the platform separator, with none after the last line. The
        // separator writeMessage adds after the body is dropped, so "hi" + separator reads back as
        // "hi".
        str = reader.readLine();
        while( str != null) {
            body.append( str);
            str = reader.readLine();
            if( str != null) {
                body.append( LINE_SEPARATOR);
            }
        }
        reader.close();

        // create a new Message object
        Message msg = MessageFactory.createMessage();

        msg.setToList( toList);
        msg.setFromList( fromList);
        msg.setString( Prop.CONTENT_TYPE, "text/plain");
        msg.setString( Prop.TEXT_CONTENT, body.toString());

        return msg;
    }

    private Address makeAddress(String str) {
        // SMS address strings are tried first. If SMS parsing fails, the string is still tried in
        // the type:address form.
        if (SMSAddress.isAddressString( str)) {
            try {
                Address result = SMSAddress.fromString( str).toAddress();
                return result;
            } catch (InvalidAddressFormatException e) {
                warn( "SMS address '" + str + "' is badny formed: " + e);
            }
        }
        // Splits at the first ':' only, so "x:y:z" gives type "x" and address "y:z". A missing
        // separator (-1) or an empty type (0) is rejected.
        int i = str.indexOf( ADDRESS_SEPARATOR);
        if( i < 1) {
            log.error( "Address type missing from " + str);
            return null;
        }
        String type = str.substring( 0, i);
        String addr = str.substring( i + 1);
        Address result = MessageFactory.createAddress();
        result.setString( Prop.ADDRESS_TYPE, type);
        result.setString( Prop.ADDRESS, addr);
        return result;
    }

    /**
     * Attempt to write a message with the given originator, recipient and
     * body to a file in this simulation's file directory.
     *
     * @param from      Originator address
     * @param to        Recepient address
     * @param body      message body text
     * @param tempFile 'true'=create temp (.tmp) file, 'false'=create msg (.txt) file
     * @return File object for written file
     * @throws Exception if an error occurs while writing the file. If the file
     *                   has been partially written it will be deleted
     */
    public File writeMessage(Address from, Address to, String body, boolean tempFile) throws Exception {
        // Extract required information from message object (from/to are
        // treated as 'address-type' and 'address' property)
        String fromType; // originator address type
        String fromAddr; // originator address
        String toType; // recipient address type
        String toAddr; // recipient address

        try {
            // If either address lacks these properties, the error is logged and rethrown before
            // any file is created.
            fromType = from.getString( Prop.ADDRESS_TYPE);
            fromAddr = from.getString( Prop.ADDRESS);
            toType = to.getString( Prop.ADDRESS_TYPE);
            toAddr = to.getString( Prop.ADDRESS);
        } catch (PropertyNotFoundException e) {
            log.error( "Originator or recipient addr missing ADDRESS_TYPE or ADDRESS prop");
            throw e;
        }

        // [Part of file naming strategy]
        String safeToAddr = makeSafeFilename( toAddr);

        // [filename uniqueness strategy]
        // atomically create file using File.createTempFile()
        String ext = MSG_FILE_EXT; // file extension to use
        // Files ending in .tmp are skipped by readMessages. This lets a test leave a file that the
        // reader must not pick up.
        if (tempFile) {
            ext = TMP_FILE_EXT;
        }
        // createTempFile creates a new, uniquely named file. Its prefix must be at least three
        // characters, so a recipient address shorter than two characters makes it throw
        // IllegalArgumentException.
        File file = File.createTempFile( safeToAddr + "_", "." + ext, outDirFile);

        Writer out = null;
        try {
            // open buffered writer to write the file
            if( (writerCharset==null) || "".equals(writerCharset)) {
              out = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( file)));
              log.debug( "wrote to file using system character set");
            }
            else {
              FileOutputStream fos = new FileOutputStream( file);
              try {
                out = new BufferedWriter( new OutputStreamWriter( fos, writerCharset));
                log.debug( "wrote to file using " + writerCharset + " character set");
              }
              catch( UnsupportedEncodingException e) {
                StringBuffer sb = new StringBuffer(128);
                sb.append( "Unable to write file using [").append( writerCharset).append( " ] character set");
                sb.append( ", will re-try using the system character set");
                log.warn( sb);
                out = new OutputStreamWriter( fos);
              }
            }

            // [File format:
            // 1. From address as TypeAddr:address
            // 2. To address as TypeAddr:address
            // 3. message content]

            out.write( FROM_HEADER + fromType + ADDRESS_SEPARATOR + fromAddr + LINE_SEPARATOR);
            out.write( TO_HEADER + toType + ADDRESS_SEPARATOR + toAddr + LINE_SEPARATOR);
            out.write( body + LINE_SEPARATOR);
            out.close();
            // Nulling the writer stops the catch block from closing it a second time.
            out = null; // Already closed; nothing left to close on error
            return file;
        } catch (IOException e) {
            log.error( "File writer Simulator failed to write message; deleting");
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e2) {
                }
            }
            // The partially written file is removed, so a reader never parses half a message.
            file.delete();
            throw e;
        }
    }

    /**
     * Replaces every character outside A-Z, a-z, 0-9 and '_' with '-', keeping the length, so
     * "a.b@c" becomes "a-b-c". The original string is returned when nothing changed.
     */
    private String makeSafeFilename(String in) {
        char[] buf = in.toCharArray();
        boolean changed = false;
        for (int i = 0; i < buf.length; i++) {
            char c = buf[i];
            if ((c >= 'a') && (c <= 'z') || (c >= 'A') && (c <= 'Z') || (c >= '0') && (c <= '9') || (c == '_')) {
                ; // Valid character - do nothing
            } else {
                buf[i] = '-'; // Replace invalid characters with '-'
                changed = true;
            }
        }
        return changed ? new String( buf) : in;
    }

}
