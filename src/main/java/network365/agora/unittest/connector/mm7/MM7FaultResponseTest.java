/*
 * Starts an MM7Responder under the shared ConnectorTestHarness, sends it a sample read-reply
 * request with no transaction ID over a local socket, and checks that the client side finishes
 * without an exception. setUp registers the mmscon account and inbox queue, then configures the
 * responder and hands it to the harness. tearDown deletes the account and resets the harness so
 * later tests start clean. The client runs on its own thread and reports errors through
 * clientFailure, which the test thread reads only after joining that thread and stopping the
 * connector.
 */
package network365.agora.unittest.connector.mm7;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

import javax.mail.MessagingException;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.mmsc.mm7.MM7Responder;
import network365.agora.connector.mmsc.mm7.MM7ResponderConfig;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

public class MM7FaultResponseTest extends TestCase {

	private MM7Responder mm7Responder;
	MM7ResponderConfig config;
	private ConnectorTestHarness testHarness;
	/**
	 * Volatile so the test thread sees a failure written by the client thread; an assertion thrown
	 * inside run() would not fail the test.
	 */
	private volatile Throwable clientFailure;
	
	public MM7FaultResponseTest(String name) {
		super(name);
	}
	
	public static void main(String args[])
	{
		TestRunner.run(new TestSuite(MM7FaultResponseTest.class));
	}
	
	public void setUp()
	{
		testHarness = ConnectorTestHarness.getInstance();
		testHarness.addAccount("mmscon", "password");
		testHarness.addMessageQueue("mmscon", "inbox");
		testHarness.enableQueueingOperations(true);
		
		mm7Responder = new MM7Responder();
		mm7Responder.setAccountName("mmscon");
		mm7Responder.setAccountPassword("password");
		mm7Responder.setAccountQueue("inbox");
		mm7Responder.setMMSCUname("newscorp");
		mm7Responder.setMMSCPwd("news123");
		mm7Responder.setPort(36666);
		
		
		// Kept so the client thread can read the port the responder listens on.
		config = mm7Responder.getMM7ResponderConfig();
		
		testHarness.setProtocolConnector(mm7Responder);
	}
	
	public void tearDown()
	{
		// remove all the resource used by this test case from the test framework
		testHarness.deleteAccount("mmscon");
		// also allow any resources used by the connector to be freed
		mm7Responder = null;
		// ... including the test framework itself
		if (testHarness != null) {
			testHarness.reset();
			testHarness = null;
		} 
	}
	
	public void testWithOutTrxID()
	{
		testHarness.startConnector();
		pause(1);
		
		try {
			Thread t = new Thread() {
				final Socket sockets;
				{
					// Runs in the instance initializer, so a refused connection throws IOException
					// in the test thread during construction and is reported by the catch below.
					sockets = new Socket("127.0.0.1", config.getPort());
				}
				public void run()
				{
					try{									
						
					OutputStream os = sockets.getOutputStream();
					sockets.getInputStream();
				
					
					SampleReadReplyWithoutTrxID sampleRequests = new SampleReadReplyWithoutTrxID();
					sampleRequests.setUpRequest();
					sampleRequests.writeTo(os);
					
					}
					catch(IOException e)
					{
						clientFailure = e;
					}
					catch (MessagingException e) 
					{
						clientFailure = e;
					}
					catch(Exception e)
					{
						clientFailure = e;
					}
					finally
					{
						try { sockets.close(); } catch (IOException e) { }
					}
				}
			};
			t.start();
			// Joining first means clientFailure holds its final value before it is checked at the
			// end.
			t.join();
				
		}
		catch (IOException e1) 
		{
			fail(e1.getMessage());	
		}
		catch (InterruptedException e1)
		{
			fail(e1.getMessage());
		}
		// Gives the responder time to handle the request before the connector is stopped.
		pause(2);
		testHarness.stopConnector();		
		if (clientFailure != null) fail(clientFailure.getMessage());
	}
	
	private void pause(int seconds) {
		// Loops on the wall clock until the full number of seconds has passed, so pause(2) returns
		// about 2000 ms later; an interrupt is ignored and the wait goes on.
		long endTime = System.currentTimeMillis() + (seconds * 1000);
		while (endTime > System.currentTimeMillis()) {
			try {
				Thread.sleep(seconds);
			}
			catch (InterruptedException e) { }
		}
	}
}
