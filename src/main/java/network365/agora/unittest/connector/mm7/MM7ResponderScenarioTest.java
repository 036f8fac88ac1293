/*
 * Starts and stops an MM7 responder connector through the shared connector test harness. setUp
 * registers an account with an inbox queue, enables queueing, and configures the responder with
 * those credentials, MMSC login settings and port 25000. It then hands the responder to the
 * harness and loads an image file into memory. The single test starts the connector, waits, then
 * stops it, and tearDown deletes the account and resets the harness.
 */
package network365.agora.unittest.connector.mm7;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.mmsc.mm7.MM7Responder;
import network365.agora.connector.mmsc.mm7.MM7ResponderConfig;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

public class MM7ResponderScenarioTest extends TestCase {

   private MM7Responder mm7Responder;
   private MM7ResponderConfig config;
   private ConnectorTestHarness testHarness;
   /**
    * Holds the bytes read from content/relax.gif during setUp. If the file cannot be opened or
    * read, the exception is swallowed and the field may stay null.
    */
   private byte imageData[];

   public MM7ResponderScenarioTest(String name) {
      super(name);
   }

   public static void main(String[] args) {
      TestRunner.run(new TestSuite(MM7ResponderScenarioTest.class));
   }

   /*
    * @see TestCase#setUp()
    */
   public void setUp() {
      // The harness is obtained as a shared instance, so tearDown must reset it before the next
      // test.
      testHarness = ConnectorTestHarness.getInstance();

      // add account
      testHarness.addAccount("mmscon", "password");
      // The queue name must match the one passed to setAccountQueue below, or the responder would
      // point at a queue the harness never created.
      testHarness.addMessageQueue("mmscon", "inbox");

      // explicitly enable queueing operations:
      testHarness.enableQueueingOperations(true);

      /**
       * Initialize MM7Responder
       */
      mm7Responder = new MM7Responder();
      mm7Responder.setAccountName("mmscon");
      mm7Responder.setAccountPassword("password");
      mm7Responder.setAccountQueue("inbox");
      mm7Responder.setMMSCUname("vaspuser");
      mm7Responder.setMMSCPwd("<MMSC_PASSWORD>");
      mm7Responder.setPort(25000);
      mm7Responder.setMMSCURL("");
      // The config is fetched after all the setters have run, so it reflects the values set above.
      config = mm7Responder.getMM7ResponderConfig();
      testHarness.setProtocolConnector(mm7Responder);

      File imageFile = new File("content/relax.gif");
      FileInputStream fin = null;
      try {
         fin = new FileInputStream(imageFile);
         // The buffer is sized from available() and filled with a single read call.
         imageData = new byte[fin.available()];
         fin.read(imageData);
      }
      catch (FileNotFoundException fnf) {
         // TODO: what do we do if we can't initialize the test object???
      }
      catch (IOException ioe) {
      }
      finally {
         if (fin != null) {
            try {
               fin.close();
            }
            catch (IOException ioe) {
            }
         }
      }
   }

   /*
    * @see TestCase#tearDown()
    */
   public void tearDown() {
      // The account is deleted before the harness is reset and released.
      testHarness.deleteAccount("mmscon");
      mm7Responder = null;
      if (testHarness != null) {
         testHarness.reset();
         testHarness = null;
      }
   }

   /** Test start and stop **/
   public void testStartAndStop() {
      testHarness.startConnector();
      pause(5);
      testHarness.stopConnector();
   }

   private void pause(int seconds) {
      // The total wait comes from endTime, not from the sleep. Each sleep lasts "seconds"
      // milliseconds, so pause(5) sleeps in 5 ms steps until 5000 ms have passed.
      long endTime = System.currentTimeMillis() + (seconds * 1000);
      while (endTime > System.currentTimeMillis()) {
         try {
            Thread.sleep(seconds);
         }
         catch (InterruptedException ie) {
         }
      }
   }
}
