package network365.agora.unittest.connector.smpp;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.unittest.framework.message.EmptyMessage;
import network365.agora.unittest.framework.message.InvalidOriginatorMessage;
import network365.agora.unittest.framework.message.InvalidRecipientsMessage;
import network365.agora.unittest.framework.message.MixedAddressFactory;
import network365.agora.unittest.framework.message.SmsAddressFactory;
import network365.agora.unittest.framework.message.TestMessage;

import org.apache.log4j.Category;

/**
 * Unit tests for the SMPP initiator connector using a simulated SMPP responder.
 */
public class SMPPInitiatorTest extends SmppInitiatorTestCase
{
  private static final Category log = Category.getInstance(SMPPInitiatorTest.class);

  public final static int SMPP_SIMULATION_IO_TIMEOUT = 5000;    // Time out on inactivity.

  private SimulatedSmppResponder simulatedResponder;
  private SmsAddressFactory smsAddressFactory;
  private MixedAddressFactory mixedAddressFactory;
  
  /**
   * Construct the unit test.
   * 
   * @param name  unit test name.
   */
  public SMPPInitiatorTest(String name)
  {
    super(name);
  }

  /**
   * For testing individual unit tests.
   * 
   * @param args  not used.
   */
  public static void main(String[] args)
  {
    // Runs every test in this class as a single suite.
    TestRunner.run(new TestSuite(SMPPInitiatorTest.class));
  }

  /**
   * Create the unit test framework including a simulated SMPP responder.
   */
  public void setUp()
  {
    super.setUp();
    simulatedResponder = new SimulatedSmppResponder();
    simulator.addSimulation(simulatedResponder);
    // 5000 ms of inactivity on the simulated link ends the exchange.
    simulator.setIoTimeout(SMPP_SIMULATION_IO_TIMEOUT);
    // Mode 1 is the default for every test; the handover tests override it with mode 3.
    connector.setSMSCMode(new Integer(1));
    smsAddressFactory = new SmsAddressFactory();
    mixedAddressFactory = new MixedAddressFactory();
  }


  /**
   * Messages used for testing SMPP Handover Status features.
   */
  public void testSmppHandoverStatusSelected33()
  {
    log.info(this.getClass().getName() + ".testSmppHandoverStatusSelected33()");
    // Create the basic messages.
    SmsAddressFactory smsAddressFactory = new SmsAddressFactory();
    SmppHandoverStatusRecipientsSelectedMessage testMessage = new SmppHandoverStatusRecipientsSelectedMessage(smsAddressFactory, 1);

    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    simulatedResponder.queueMessage(testMessage);

    // The connector's SMSC mode and the responder's bind mode are set to the same value, as are
    // the interface and protocol versions (1 here). These only have to be set before runSimulation
    // starts the connector.
    connector.setSMSCMode(new Integer(3));
    simulatedResponder.setBindMode(3);
    connector.setEsmeInterfaceVersion(new Integer(1));
    simulatedResponder.setProtocolVersion(1);
    runSimulation();

    Message[] history = harness.getAllMessages("smscon");
    testMessage.verifyHandoverMessages(history);
  }

  public void testSmppHandoverStatusSelected34()
  {
    log.info(this.getClass().getName() + ".testSmppHandoverStatusSelected34()");
    // Create the basic messages.
    SmsAddressFactory smsAddressFactory = new SmsAddressFactory();
    SmppHandoverStatusRecipientsSelectedMessage testMessage = new SmppHandoverStatusRecipientsSelectedMessage(smsAddressFactory, 2);

    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    simulatedResponder.queueMessage(testMessage);

    connector.setSMSCMode(new Integer(3));
    simulatedResponder.setBindMode(3);
    // Version 2 on both sides, matching the second constructor argument of the message.
    connector.setEsmeInterfaceVersion(new Integer(2));
    simulatedResponder.setProtocolVersion(2);
    runSimulation();

    Message[] history = harness.getAllMessages("smscon");
    testMessage.verifyHandoverMessages(history);
  }

  public void testSmppHandoverStatusDefault()
  {
    log.info(this.getClass().getName() + ".testSmppHandoverStatusDefault()");
    // Create the basic message.
    SmsAddressFactory smsAddressFactory = new SmsAddressFactory();
    SmppHandoverStatusRecipientsDefaultMessage testMessage = new SmppHandoverStatusRecipientsDefaultMessage(smsAddressFactory);

    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Queue up the basic message.  Now all the recipients are expected to be in a single message.
    simulatedResponder.queueMessage(testMessage);
    // No mode or version override here, so the connector runs with the mode 1 set in setUp.
    runSimulation();

    Message[] history = harness.getAllMessages("smscon");
    testMessage.verifyHandoverMessages(history);
  }

  /**
   * Check that when no messages are supplied the queue close will be handled gracefully.
   */
  public void testNoMessages()
  {
    log.info(this.getClass().getName() + ".testNoMessages()");
    // Nothing is submitted or queued, so the run checks that the connector starts and stops
    // cleanly with an empty queue.
    runSimulation();
  }

  /**
   * Test that an intermessage delay is correctly inserted.
   */
  public void testIntermessageDelay()
  {
    log.info(this.getClass().getName() + ".testBatchingOneRecipient()");
    // A batch size of 1 and a 1000 ms submission delay put one second between consecutive
    // submissions.
    connector.setSMSCBatchSize(new Integer(1));
    connector.setSMSCMessageSubmissionDelayMillis(new Integer(1000));
    TestMessage testMessage = new SmppBatchedOneRecipientIntermessageDelayMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Queue up messages that the connector will alter by adding a batch segmentation.
    simulatedResponder.queueMessage(testMessage);

    runSimulation();

  }

  /**
   * Test that a simple message with one intended recipient will be successfully delivered.
   */
  public void testBatchingOneRecipient()
  {
    log.info(this.getClass().getName() + ".testBatchingOneRecipient()");
    // The responder is queued with the message as the connector will send it once the batch
    // segmentation is applied.
    connector.setSMSCBatchSize(new Integer(1));
    TestMessage testMessage = new SmppBatchedOneRecipientMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Queue up messages that the connector will alter by adding a batch segmentation.
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }


  /**
   * Test that messages with multiple intended recipients are batched correctly.
   */
  public void testBatchingMultipleRecipients()
  {
    log.info(this.getClass().getName() + ".testBatchingMultiRecipient()");
    connector.setSMSCBatchSize(new Integer(4));
    TestMessage testMessage = new SmppBatchedMultiRecipientMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Queue up messages that the connector will alter by adding a batch segmentation.
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }


  /**
   * Test messages that are throttled when submitted are correctly requeued for later delivery.
   */
  public void testThrottlingRetry()
  {
    log.info(this.getClass().getName() + ".testThrottlingRetry()");
    // With false, a throttled submission is requeued and retried rather than non-delivered; a
    // retry interval of 1 keeps the retry quick.
    connector.setSMSCNonDeliverOnThrottlingError(new Boolean(false));
    connector.setRetryInterval(new Integer(1));

    TestMessage testMessage = new SmppThrottlingRetryMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Queue up the expected message.
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }

  /**
   * Check that if SMSCNonDeliverOnThrottlingError is true messages that are
   * throttled will non deliver if throttled on submit.
   */
  public void testThrottlingNDR()
  {
    log.info(this.getClass().getName() + ".testThrottlingNDR()");
    connector.setSMSCNonDeliverOnThrottlingError(new Boolean(true));
    connector.setRetryInterval(new Integer(1));

    SmppThrottlingNdrMessage testMessage = new SmppThrottlingNdrMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Queue up the expected message.
    simulatedResponder.queueMessage(testMessage);

    runSimulation();

    // Ensure that the message has been non-delivered.
    Message[] history = harness.getAllMessages("smscon");
    // A non-delivery report is expected to be the only message returned to smscon.
    assertEquals("Incorrect number of messages submitted", 1, history.length);
    testMessage.assertNdr(history[0]);
  }

  /**
   * Test that throttled multi-recipient submissions are requeued for later delivery.
   */
  public void testSubmitMultiThrottlingRetry()
  {
    log.info(this.getClass().getName() + ".testSubmitMultiThrottlingRetry()");
    connector.setSMSCNonDeliverOnThrottlingError(new Boolean(false));
    connector.setRetryInterval(new Integer(1));
    TestMessage testMessage = new SmppMultiRecipientThrottlingRetryMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Queue up the expected message.
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }

  /**
   * Check that if SMSCNonDeliverOnThrottlingError is true messages on a multi-recipient
   * are non deliver if throttled on submit.
   */
  public void testSubmitMultiThrottlingNDR()
  {
    log.info(this.getClass().getName() + ".testSubmitMultiThrottlingNDR()");
    connector.setSMSCNonDeliverOnThrottlingError(new Boolean(true));
    connector.setRetryInterval(new Integer(1));

    SmppMultiRecipientThrottlingNdrMessage testMessage = new SmppMultiRecipientThrottlingNdrMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Queue up the expected message.
    simulatedResponder.queueMessage(testMessage);

    runSimulation();

    // Ensure that the message has been non-delivered.
    Message[] history = harness.getAllMessages("smscon");
    assertEquals("Incorrect number of messages submitted", 1, history.length);
    testMessage.assertNdr(history[0]);
  }


  /**
   * Check for correct handling of messages that are in someway malformed.
   */
  public void testBadMessages()
  {
    log.info(this.getClass().getName() + ".testBadMessages()");

    // A message with no content.
    TestMessage testMessage = new EmptyMessage();
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Each message is built from the factory's reset state so its addresses match what the
    // responder expects.
    smsAddressFactory.reset();
    testMessage = new InvalidOriginatorMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    smsAddressFactory.reset();
    testMessage = new InvalidRecipientsMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // Send a wellformed message last.
    smsAddressFactory.reset();
    testMessage = new SmppSimpleTextMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    // Only this well-formed message is queued on the responder; the three malformed ones are
    // submitted but never expected at the SMSC.
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }

  /**
   * Check for correct handling of short text messages of a variety of typical types.
   */
  public void testShortTextMessages()
  {
    log.info(this.getClass().getName() + ".testShortTextMessages()");

    // Every message in this test is built from the reset state; the responder is queued in the
    // same order the messages are submitted.
    smsAddressFactory.reset();
    TestMessage testMessage = new SmppSimpleTextMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    smsAddressFactory.reset();
    testMessage = new SmppExtendedTextMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    smsAddressFactory.reset();
    testMessage = new SmppUcs2TextMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }


  /**
   * Check for correct handling of messages at varios priority levels.
   */
  public void testPriorityMessages()
  {
    log.info(this.getClass().getName() + ".testPriorityMessages()");

    smsAddressFactory.reset();
    TestMessage testMessage = new SmppNormalPriorityMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    smsAddressFactory.reset();
    testMessage = new SmppLowPriorityMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    smsAddressFactory.reset();
    testMessage = new SmppHighPriorityMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }

  /**
   * Check for correct handling of messages with differing QOS settings.
   */
  public void testQOSMessages()
  {
    log.info(this.getClass().getName() + ".testQOSMessages()");

    smsAddressFactory.reset();
    TestMessage testMessage = new SmppLowQOSMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    smsAddressFactory.reset();
    testMessage = new SmppNormalQOSMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    smsAddressFactory.reset();
    testMessage = new SmppHighQOSMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }

  /**
   * Test the message scheduling function.
   */
  public void testScheduledMessage()
  {
    log.info(this.getClass().getName() + ".testScheduledMessage()");

    smsAddressFactory.reset();
    TestMessage testMessage = new SmppScheduledMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }

  /**
   * Check for correct handling of messages to multiple recipients.
   */
  public void testMultiRecipientMessages()
  {
    log.info(this.getClass().getName() + ".testMultiRecipientMessages()");

    smsAddressFactory.reset();
    TestMessage testMessage = new SmppMultiRecipientMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    smsAddressFactory.reset();
    testMessage = new SmppPartiallyRoutedMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }

  /**
   * Check for correct handling of assorted other messages.
   */
  public void testMiscMessages()
  {
    log.info(this.getClass().getName() + ".testMiscMessages()");

    smsAddressFactory.reset();
    TestMessage testMessage = new SmppCorrelationIDMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    smsAddressFactory.reset();
    testMessage = new SmppSimpleBinaryMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);

    runSimulation();
  }

  /**
   * Test that a message to a mixed set of recipients is not positively acknowledged.
   */
  public void testMixedRecipientsMessages()
  {
    log.info(this.getClass().getName() + ".testMixedRecipientsMessages()");

    smsAddressFactory.reset();
    TestMessage testMessage = new SmppMixedRecipientMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);
    // Passes if the exchange completes; the positive acknowledgement outcome is not asserted here.
    runSimulation();
  }

  /**
   * Test that a message to a mixed set of recipients is not NDRed.
   */
  public void testMixedRecipientsNoNdrMessages()
  {
    log.info(this.getClass().getName() + ".testMixedRecipientsNoNdrMessages()");

    smsAddressFactory.reset();
    TestMessage testMessage = new SmppMixedRecipientMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());
    simulatedResponder.queueMessage(testMessage);
    runSimulation();

    // Check that no messages were returned.
    Message[] history = harness.getAllMessages("smscon");
    // No messages are expected back, so a mixed recipient set must not produce a non-delivery
    // report.
    assertEquals("Incorrect number of messages submitted", 0, history.length);
  }

  /**
   * Submit a batched multi-recipient message to a real SMSC; not run automatically.
   */
  public void x_testMmtExchange()
  {
    log.info(this.getClass().getName() + ".x_testMmtExchange()");
    connector.setSMSCHost("smsc.example");
    connector.setSMSCPort(new Integer(4096));
    connector.setSMSCBatchSize(new Integer(4));

    smsAddressFactory.reset();
    TestMessage testMessage = new SmppBatchedMultiRecipientMessage(smsAddressFactory);
    harness.submitMessage("smscon", "inbox", testMessage.asMessage());

    // No simulator is started here; the connector talks to the configured SMSC and gets ten
    // seconds before it is stopped.
    harness.startConnector();

    holdOn(10);

    harness.stopConnector();
  }


  /**
   * Run simulated SMPPConnector test scenario.
   */
  private void runSimulation()
  {
    // The order matters: the simulator is started before the connector, so the simulated responder
    // is in place when the connector connects.
    simulator.start();
    harness.startConnector();
    // Blocks until the responder has worked through the messages queued on it; the one second hold
    // then lets the connector finish before it is stopped.
    simulatedResponder.waitUntilComplete();
    holdOn(1);
    // Stop the connector before the simulator so it is not left talking to a responder that has
    // gone away.
    harness.stopConnector();
    simulator.stop();
  }

  /**
   * Sleep for the given number of seconds, resuming the wait after interruptions.
   */
  private void holdOn(int seconds)
  {
    // The wait always runs its full length because interrupts are swallowed and the sleep resumes
    // for the time left. seconds * 1000 is computed in int before widening, so holdOn(10) waits
    // 10,000 ms. Zero or negative seconds return at once.
    long now = System.currentTimeMillis();
    long endgame = now + (seconds * 1000);

    while(endgame > now)
    {
      try
      {
        Thread.sleep(endgame - now);
      }
      catch(InterruptedException ex)
      {
        // nothing to do.
      }
      // Re-read the clock after each wake so that an interrupted sleep only waits for the
      // remainder; the loop ends once the deadline is reached or passed.
      now = System.currentTimeMillis();
    }

  }
  
}
