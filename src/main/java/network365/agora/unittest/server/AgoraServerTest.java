package network365.agora.unittest.server;

import java.io.InputStream;
import java.util.Properties;

import junit.framework.TestCase;

import network365.agora.api.Message;
import network365.agora.api.Prop;
import network365.agora.api.connector.ConnectionFactory;
import network365.agora.api.connector.Session;
import network365.agora.server.AgoraServer;
import network365.agora.unittest.connector.appsdk.TestUtils;

/**
 * Starts the Agora server from its shipped settings and sends a message
 * through it with the application SDK.  Needs port 1099 free.
 */
public class AgoraServerTest extends TestCase {

    public AgoraServerTest(String name) {
        super(name);
    }

    public void testStartFromShippedSettings() throws Exception {
        Properties settings = new Properties();
        InputStream in = AgoraServer.class.getResourceAsStream("/agora.conf");
        settings.load(in);
        in.close();
        AgoraServer server = new AgoraServer(settings);
        server.start();
        ConnectionFactory factory = null;
        try {
            Properties props = new Properties();
            props.setProperty("mzone.agora.connector.host", "localhost");
            props.setProperty("mzone.agora.connector.port", "1099");
            factory = ConnectionFactory.getConnectionFactory(null, props);
            Session session = factory.openConnection("smscon", "password").openSession(3, null);
            Message sent = TestUtils.createMessage(TestUtils.SMS_ADDRESS_TYPE, "353120000", "353230000", "server start");
            assertEquals(0, session.send(sent).length);
            session.commit();
            assertEquals("server start", session.receive().getString(Prop.TEXT_CONTENT));
            session.commit();
            session.close();
        }
        finally {
            if (factory != null)
                factory.shutdown();
            server.stop();
        }
    }
}
