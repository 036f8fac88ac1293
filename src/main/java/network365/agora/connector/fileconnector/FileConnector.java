package network365.agora.connector.fileconnector;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import network365.agora.api.Address;
import network365.agora.api.ConnectionException;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.QueueInitiator;
import network365.agora.utils.AliasedCharsets;

/**
 * A connector between an account's queue and two directories.
 *
 * Outbound: every message taken from the queue (QueueName, "" meaning
 * "inbox") is written to the outbound directory, one file per recipient,
 * first as NAME.tmp and then renamed to NAME.txt.  A message that cannot be
 * written goes back to the queue for RetryInterval seconds (default 60); a
 * message without originator, recipient or text is logged and dropped.
 *
 * Inbound: every PollIntervalSeconds (default 5; 0 turns inbound off) the
 * inbound directory is searched for *.txt files; each becomes one text
 * message sent from the account, and is then deleted.  Other files, such as
 * a .tmp still being written, are left alone, and so is a .txt modified in
 * the last second.  A .txt that is not a message is renamed to NAME.bad.
 *
 * A file, in WriterCharset (outbound) or ReaderCharset (inbound), "" meaning
 * the platform's charset:
 * <pre>
 * From: &lt;address type&gt;:&lt;address&gt;
 * To: &lt;address type&gt;:&lt;address&gt;
 * &lt;the text, any number of lines&gt;
 * </pre>
 * Lines end with the platform's line separator; the text's last line does too.
 * Directory names that are not absolute resolve against the working directory;
 * both directories are made on start.
 */
public class FileConnector extends QueueInitiator {

    private static final String FROM_HEADER = "From: ";
    private static final String TO_HEADER = "To: ";
    private static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /** A .txt modified within this many milliseconds may still be being written. */
    private static final long SETTLE_TIME = 1000;

    private String description = "";
    private String accountName = "";
    private String accountPassword = "";
    private String queueName = "";
    private int pollIntervalSeconds = 5;
    private String inboundDirName = "";
    private String outboundDirName = "";
    private String writerCharset = "";
    private String readerCharset = "";

    private File inboundDir;
    private File outboundDir;
    private Session sendSession;
    private Thread inboundThread;
    private volatile boolean polling;
    private final Object pauseLock = new Object();

    public String getDescription() {
        return description;
    }

    public void setDescription(String text) {
        description = (text == null) ? "" : text;
    }

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String name) {
        accountName = (name == null) ? "" : name;
        super.setAccountName(accountName);
    }

    public String getAccountPassword() {
        return accountPassword;
    }

    public void setAccountPassword(String password) {
        accountPassword = (password == null) ? "" : password;
        super.setAccountPassword(accountPassword);
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String name) {
        queueName = (name == null) ? "" : name;
        super.setQueueName((queueName.length() == 0) ? null : queueName);
    }

    public Integer getPollIntervalSeconds() {
        return Integer.valueOf(pollIntervalSeconds);
    }

    /** Seconds between searches of the inbound directory; null means 0, inbound off. */
    public void setPollIntervalSeconds(Integer seconds) {
        int value = (seconds == null) ? 0 : seconds.intValue();
        if (value < 0) {
            throw new IllegalArgumentException("PollIntervalSeconds cannot be negative: " + value);
        }
        pollIntervalSeconds = value;
    }

    public String getInboundDirName() {
        return inboundDirName;
    }

    public void setInboundDirName(String name) {
        inboundDirName = (name == null) ? "" : name;
    }

    public String getOutboundDirName() {
        return outboundDirName;
    }

    public void setOutboundDirName(String name) {
        outboundDirName = (name == null) ? "" : name;
    }

    /** The inbound directory's absolute path; "" while no name is set. */
    public String getInboundAbsoluteDirName() {
        return absolute(inboundDirName);
    }

    /** The outbound directory's absolute path; "" while no name is set. */
    public String getOutboundAbsoluteDirName() {
        return absolute(outboundDirName);
    }

    public String getWriterCharset() {
        return writerCharset;
    }

    public void setWriterCharset(String charset) {
        writerCharset = (charset == null) ? "" : charset;
    }

    public String getReaderCharset() {
        return readerCharset;
    }

    public void setReaderCharset(String charset) {
        readerCharset = (charset == null) ? "" : charset;
    }

    protected void startService() throws Exception {
        inboundDir = directory(inboundDirName, "InboundDirName");
        outboundDir = directory(outboundDirName, "OutboundDirName");
        sendSession = openSession(Connection.SEND, null);
        super.startService();
        if (pollIntervalSeconds > 0) {
            polling = true;
            inboundThread = new Thread(new Runnable() {
                public void run() {
                    readFiles();
                }
            }, "FileConnector " + inboundDir);
            inboundThread.start();
        }
        log(ServiceContext.INFO, "Writing to " + outboundDir + ", reading from " + inboundDir);
    }

    protected void stopService() {
        polling = false;
        synchronized (pauseLock) {
            pauseLock.notifyAll();
        }
        if (inboundThread != null) {
            join(inboundThread);
            inboundThread = null;
        }
        super.stopService();
        sendSession = null;
    }

    /** Writes a message taken from the queue. */
    protected void deliver(Message msg) throws Exception {
        writeMessage(msg);
    }

    private void writeMessage(Message msg) throws Exception {
        List from = new ArrayList();
        List to = new ArrayList();
        String text;
        try {
            msg.getFromList(from);
            msg.getToList(to);
            text = msg.getString(Prop.TEXT_CONTENT);
        }
        catch (PropertyNotFoundException e) {
            text = null;
        }
        String fromText = from.isEmpty() ? null : addressText((Address) from.get(0));
        if (fromText == null || to.isEmpty() || text == null) {
            throw new Exception("The message has no originator, recipient or text");
        }
        List written = new ArrayList();
        try {
            for (int i = 0; i < to.size(); i++) {
                Address recipient = (Address) to.get(i);
                String toText = addressText(recipient);
                if (toText == null) {
                    log(ServiceContext.WARNING, "Skipping a recipient without address type or address");
                    continue;
                }
                File file = writeFile(toText.substring(toText.indexOf(':') + 1),
                                      FROM_HEADER + fromText + LINE_SEPARATOR
                                      + TO_HEADER + toText + LINE_SEPARATOR
                                      + text + LINE_SEPARATOR);
                written.add(file);
                log(ServiceContext.DEBUG, "Wrote " + file);
            }
        }
        catch (Exception e) {
            // the message goes back to the queue whole; remove this attempt's files
            for (int j = 0; j < written.size(); j++) {
                ((File) written.get(j)).delete();
            }
            throw e;
        }
    }

    /** Writes NAME.tmp, then renames it to NAME.txt. */
    private File writeFile(String toAddress, String content) throws IOException {
        String prefix = toAddress.replaceAll("[^A-Za-z0-9_]", "-") + "_";
        if (prefix.length() < 3) {
            prefix = "msg" + prefix;
        }
        File tmp;
        File txt;
        do {
            tmp = File.createTempFile(prefix, ".tmp", outboundDir);
            String name = tmp.getName();
            txt = new File(outboundDir, name.substring(0, name.length() - 4) + ".txt");
            if (txt.exists()) {
                tmp.delete();
            }
        } while (txt.exists());

        Writer out = new OutputStreamWriter(new FileOutputStream(tmp), charset(writerCharset));
        try {
            out.write(content);
        }
        finally {
            out.close();
        }
        if (!tmp.renameTo(txt)) {
            tmp.delete();
            throw new IOException("Cannot rename " + tmp + " to " + txt);
        }
        return txt;
    }

    /** The inbound thread: files to the queue. */
    private void readFiles() {
        while (polling) {
            final long settled = System.currentTimeMillis() - SETTLE_TIME;
            File[] files = inboundDir.listFiles(new FileFilter() {
                public boolean accept(File f) {
                    return f.getName().endsWith(".txt") && f.isFile() && f.lastModified() < settled;
                }
            });
            if (files == null) {
                log(ServiceContext.ERROR, "Cannot list " + inboundDir);
            }
            else {
                Arrays.sort(files, new Comparator() {
                    public int compare(Object a, Object b) {
                        long diff = ((File) a).lastModified() - ((File) b).lastModified();
                        return (diff < 0) ? -1 : (diff > 0) ? 1 : ((File) a).compareTo((File) b);
                    }
                });
                for (int i = 0; i < files.length && polling; i++) {
                    readFile(files[i]);
                }
            }
            pause(pollIntervalSeconds * 1000L);
        }
    }

    private void readFile(File file) {
        Message msg;
        try {
            msg = parse(file);
        }
        catch (IOException e) {
            log(ServiceContext.ERROR, "Cannot read " + file + ": " + e);
            return;
        }
        if (msg == null) {
            String name = file.getName();
            File bad = new File(file.getParentFile(), name.substring(0, name.length() - 4) + ".bad");
            log(ServiceContext.ERROR, file + " is not a message file; renaming it to " + bad.getName());
            file.renameTo(bad);
            return;
        }
        try {
            sendSession.send(msg);
            sendSession.commit();
        }
        catch (ConnectionException e) {
            log(ServiceContext.ERROR, "Cannot queue the message in " + file + ": " + e.getMessage());
            try {
                sendSession.rollback();
            }
            catch (ConnectionException e2) {
                // nothing was queued
            }
            return;
        }
        if (!file.delete()) {
            log(ServiceContext.ERROR, "Cannot delete " + file + " after queueing its message");
        }
        else {
            log(ServiceContext.DEBUG, "Queued the message in " + file);
        }
    }

    /** The message a file holds; null when it is not a message file. */
    private Message parse(File file) throws IOException {
        BufferedReader in = new BufferedReader(
            new InputStreamReader(new FileInputStream(file), charset(readerCharset)));
        try {
            String line = in.readLine();
            Address from = (line != null && line.startsWith(FROM_HEADER))
                ? address(line.substring(FROM_HEADER.length())) : null;
            line = in.readLine();
            Address to = (line != null && line.startsWith(TO_HEADER))
                ? address(line.substring(TO_HEADER.length())) : null;
            if (from == null || to == null) {
                return null;
            }
            StringBuffer body = new StringBuffer();
            line = in.readLine();
            while (line != null) {
                body.append(line);
                line = in.readLine();
                if (line != null) {
                    body.append(LINE_SEPARATOR);
                }
            }

            Message msg = MessageFactory.createMessage();
            List list = new ArrayList();
            list.add(from);
            msg.setFromList(list);
            list = new ArrayList();
            list.add(to);
            msg.setToList(list);
            msg.setString(Prop.CONTENT_TYPE, "text/plain");
            msg.setString(Prop.TEXT_CONTENT, body.toString());
            return msg;
        }
        finally {
            in.close();
        }
    }

    /** "type:address", split at the first ':'; null without a type. */
    private static Address address(String text) {
        int colon = text.indexOf(':');
        if (colon < 1) {
            return null;
        }
        Address addr = MessageFactory.createAddress();
        addr.setString(Prop.ADDRESS_TYPE, text.substring(0, colon));
        addr.setString(Prop.ADDRESS, text.substring(colon + 1));
        return addr;
    }

    /** "type:address"; null when either is missing. */
    private static String addressText(Address addr) {
        try {
            String type = addr.getString(Prop.ADDRESS_TYPE);
            return (type.length() == 0) ? null : type + ":" + addr.getString(Prop.ADDRESS);
        }
        catch (PropertyNotFoundException e) {
            return null;
        }
    }

    /** The charset a setting names; the platform's for "" or an unknown name. */
    private Charset charset(String name) {
        if (name.length() > 0) {
            try {
                return Charset.forName(AliasedCharsets.lookup(name));
            }
            catch (IllegalArgumentException e) {
                log(ServiceContext.WARNING, "Unknown charset [" + name + "]; using the platform's");
            }
        }
        return Charset.defaultCharset();
    }

    private static File directory(String name, String setting) throws IOException {
        if (name.length() == 0) {
            throw new IllegalStateException(setting + " is not set");
        }
        File dir = new File(name).getAbsoluteFile();
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("Cannot make directory " + dir);
        }
        return dir;
    }

    private static String absolute(String name) {
        return (name.length() == 0) ? "" : new File(name).getAbsolutePath();
    }

    private void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (pauseLock) {
            long left;
            while (polling && (left = end - System.currentTimeMillis()) > 0) {
                try {
                    pauseLock.wait(left);
                }
                catch (InterruptedException e) {
                    return;
                }
            }
        }
    }
}
