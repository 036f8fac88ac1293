package network365.agora.connector.smtp;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.internet.MimeMessage;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.connector.Connection;
import network365.agora.api.connector.Session;
import network365.agora.api.extensions.smtp.SMTPAddress;
import network365.agora.api.server.ServiceContext;
import network365.agora.connector.AccountService;

import org.subethamail.smtp.MessageContext;
import org.subethamail.smtp.MessageHandler;
import org.subethamail.smtp.MessageHandlerFactory;
import org.subethamail.smtp.RejectException;
import org.subethamail.smtp.server.SMTPServer;

/**
 * Accepts mail on an SMTP port and sends each mail into the server as a message of its account.
 * The message goes to the envelope recipients; it comes from the Sender or From header, else
 * from the envelope sender. A mail is accepted only once its message is committed. The port is
 * 2525 unless set.
 */
public class SMTPResponder extends AccountService implements MessageHandlerFactory {

    /** The port listened on when none is set. */
    private static final int DEFAULT_PORT = 2525;

    private int port = DEFAULT_PORT;
    private Session session;
    private javax.mail.Session mailSession;
    private MimeContent mimeContent;
    private SMTPServer server;

    public void setPort(Integer port) {
        this.port = port.intValue();
    }

    protected void startService() throws Exception {
        session = openSession(Connection.SEND, null);
        mailSession = javax.mail.Session.getInstance(new Properties());
        mimeContent = new MimeContent(getServiceContext());
        server = new SMTPServer(this);
        server.setPort(port);
        server.start();
        log(ServiceContext.INFO, "Listening on port " + port);
    }

    protected void stopService() {
        if (server != null && server.isRunning())
            server.stop();
        server = null;
        session = null;
    }

    public MessageHandler create(MessageContext ctx) {
        return new Handler();
    }

    /** Receives one mail transaction. */
    private class Handler implements MessageHandler {

        private String from;
        private List recipients = new ArrayList();

        public void from(String from) {
            this.from = from;
        }

        public void recipient(String recipient) {
            recipients.add(new SMTPAddress(recipient, null).toAddress());
        }

        public void data(InputStream data) throws IOException {
            Message msg;
            try {
                MimeMessage mime = new MimeMessage(mailSession, data);
                msg = MessageFactory.createMessage();
                new AddressWriter().addressMessage(msg, mime);
                if (!msg.containsProperty(Prop.FROM) && from != null
                    && from.length() > 0)
                {
                    List fromList = new ArrayList();
                    fromList.add(new SMTPAddress(from, null).toAddress());
                    msg.setFromList(fromList);
                }
                // The envelope recipients are where the mail goes, so they replace the header ones.
                msg.setToList(recipients);
                new HeadersWriter().addHeaders(msg, mime);
                mimeContent.readMimeContent(msg, mime);
            }
            catch (Exception e) {
                log(ServiceContext.WARNING, "Mail rejected: " + e);
                throw new RejectException(554, "Message cannot be converted");
            }

            synchronized (session) {
                try {
                    session.send(msg);
                    session.commit();
                }
                catch (Exception e) {
                    log(ServiceContext.ERROR, "Cannot queue mail: " + e);
                    try {
                        session.rollback();
                    }
                    catch (Exception ignored) {
                    }
                    throw new RejectException(451, "Message cannot be queued");
                }
            }
            log(ServiceContext.DEBUG, "Mail queued");
        }

        public void done() {
        }
    }
}
