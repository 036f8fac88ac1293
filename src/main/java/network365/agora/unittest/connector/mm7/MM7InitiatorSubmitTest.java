/*
 * Submits one MM through an MM7Initiator to an MMSC object on SIMULATION_PORT1 and checks the
 * reply the initiator queues. The MMSC is created with the same user name and password the
 * initiator sends, so the submission should pass authentication. setUp starts the MMSC before the
 * connector is configured, and tearDown deletes the harness account and stops the MMSC. The reply
 * must carry type 1, the submitted transaction ID and the values the MMSC returned.
 */
package network365.agora.unittest.connector.mm7;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.extensions.mm7.MM7Prop;
import network365.agora.api.extensions.mm7.MMSAddress;
import network365.agora.connector.mmsc.mm7.MM7Initiator;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;
import network365.agora.unittest.framework.protocol.SimulationConnector;
import network365.standin.MMSC;

/**
 * An MM7Initiator submits a queued MM to the stand-in MMSC on loopback, with HTTP Basic
 * authentication, and queues the MMSC's successful SubmitRsp as its type-1 reply to the sender.
 */
public class MM7InitiatorSubmitTest extends TestCase {

    private ConnectorTestHarness testHarness;
    private MMSC mmsc;

    public MM7InitiatorSubmitTest(String name) {
        super(name);
    }

    public static void main(String[] args) {
        TestRunner.run(new TestSuite(MM7InitiatorSubmitTest.class));
    }

    public void setUp() throws Exception {
        // This user name and password must equal those set on the initiator below, which sends
        // them as Basic credentials.
        mmsc = new MMSC(SimulationConnector.SIMULATION_PORT1, "15550100000", "MMSC_PASSWORD");
        mmsc.start();

        testHarness = ConnectorTestHarness.getInstance();
        testHarness.addAccount("mmscon", "password");
        testHarness.addMessageQueue("mmscon", "inbox");
        MM7Initiator mm7Initiator = new MM7Initiator();
        mm7Initiator.setAccountName("mmscon");
        mm7Initiator.setAccountPassword("password");
        mm7Initiator.setAccountQueue("inbox");
        // Built from the same port constant as the MMSC above, so the two always agree.
        mm7Initiator.setMmscHostURL("http://localhost:" + SimulationConnector.SIMULATION_PORT1 + "/mm7");
        mm7Initiator.setMmscUsername("15550100000");
        mm7Initiator.setMmscPassword("MMSC_PASSWORD");
        testHarness.setProtocolConnector(mm7Initiator);
    }

    public void tearDown() throws Exception {
        testHarness.deleteAccount("mmscon");
        mmsc.stop();
    }

    public void testSubmitAccepted() throws Exception {
        Message msg = MessageFactory.createMessage();
        msg.setString(MM7Prop.TRANSACTION_ID, "vas0001-sub");
        // Sent as type 0, while the reply asserted below must be type 1, and the transaction ID
        // set above must come back unchanged.
        msg.setInt(MM7Prop.MESSAGE_TYPE, 0);
        msg.setString(MM7Prop.VASP_ID, "TNN");
        msg.setFromList(Collections.singletonList(new MMSAddress(0, 1, "15550100009").toAddress()));
        msg.setToList(Collections.singletonList(new MMSAddress(0, 1, "15550100001").toAddress()));
        msg.setString(Prop.SUBJECT, "Greeting");
        msg.setString(Prop.TEXT_CONTENT, "Hello over MM7");

        testHarness.startConnector();
        try {
            testHarness.submitMessage("mmscon", "inbox", msg);
            // The reply is read from mmscon, the account the submission was queued in.
            Message[] arrived = testHarness.waitForMessages("mmscon", 1);
            assertEquals(1, arrived[0].getInt(MM7Prop.MESSAGE_TYPE));
            assertEquals("vas0001-sub", arrived[0].getString(MM7Prop.TRANSACTION_ID));
            // 4 accepted, with MM7 status 1000 (Success) and the MMSC's first message ID.
            assertEquals(4, arrived[0].getInt(Prop.DELIVERY_STATUS));
            assertEquals(1000, arrived[0].getInt(Prop.DELIVERY_STATUS_REASON_CODE));
            assertEquals("mmsc-1", arrived[0].getString(Prop.MESSAGE_ID));
            // The reply is addressed to the submission's sender, so the server routes it back.
            List to = new ArrayList();
            arrived[0].getToList(to);
            assertEquals(1, to.size());
            // The reply's single recipient must be the submission's sender, not its recipient.
            assertEquals("15550100009", ((Address) to.get(0)).getString(Prop.ADDRESS));
        }
        finally {
            // Stopped in finally, so the connector stops even when an assertion fails; tearDown
            // then stops the MMSC.
            testHarness.stopConnector();
        }
    }
}
