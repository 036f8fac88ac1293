/*
 * Exercises HTTP Basic authentication on an MM7 responder connector through a
 * ConnectorTestHarness, using raw sockets to 127.0.0.1. setUp registers account "mmscon" with
 * queue "inbox", configures the responder with those names and port 25000, attaches it to the
 * harness and loads content/relax.gif; tearDown deletes the account and resets the harness. Each
 * test starts the connector, writes a sample MM7 request to the configured port, pulls a message
 * for "mmscon" with retrieveMessage and stops the connector. The main scenario sends a request
 * without authorization, reads WWW-Authenticate from the reply, then reconnects and sends a
 * SampleReadReplyRequest before checking the queued message's transaction id.
 */
package network365.agora.unittest.connector.mm7;

import com.openwave.mms.mm7.util.RecordedInputStream;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.extensions.mm7.MM7Prop;
import network365.agora.connector.mmsc.mm7.MM7Responder;
import network365.agora.connector.mmsc.mm7.MM7ResponderConfig;
import network365.agora.unittest.framework.connector.ConnectorTestHarness;

/**
 * Tests to test HTTP BASIC Authentication.
 */
public class HTTPAuthenticationTest extends TestCase 
{
	private MM7Responder mm7Responder;
	private ConnectorTestHarness testHarness;
   	/**
   	 * Filled by setUp from content/relax.gif; stays null if the file cannot be opened.
   	 */
   	private byte imageData[];
    /**
     * Taken from the responder after setPort, and read by the tests through getPort() to know
     * where to connect.
     */
    MM7ResponderConfig config;

    /* (non-Javadoc)
     * @see junit.framework.TestCase#TestCase(java.lang.String)
     */
    public HTTPAuthenticationTest(String s) 
    {
        super(s);
    }

	//Used for text ui test runner
    public static void main(String[] args) 
    {
        TestRunner.run(new TestSuite(HTTPAuthenticationTest.class));
    }

    /* 
     * Set up the MM7 Responder
     */
    public void setUp() 
    {
    	// Account and queue are added again before every test because tearDown deletes the account
    	// and resets this harness.
    	testHarness = ConnectorTestHarness.getInstance();
    	testHarness.addAccount("mmscon","password");
    	testHarness.addMessageQueue("mmscon", "inbox");
    	testHarness.enableQueueingOperations( true );
    	
    	//Set up the responder
        mm7Responder = new MM7Responder();
        mm7Responder.setAccountName("mmscon");
     	mm7Responder.setAccountPassword("password");
     	mm7Responder.setAccountQueue("inbox");
     	mm7Responder.setPort(25000);
     	
     	// The config is read after setPort, so getPort() in the tests reflects the port set here.
     	config = mm7Responder.getMM7ResponderConfig();
     	
        testHarness.setProtocolConnector(mm7Responder);
        
        File imageFile = new File("content/relax.gif");
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(imageFile);
            // The array is sized from available() and filled by one read call.
            imageData = new byte[fin.available()];
            fin.read(imageData);
        } catch (FileNotFoundException e) 
        {
        } catch (IOException e)
        {
        } finally
        {
            if( fin != null )
            {
                try {
                    fin.close();
                } catch (IOException e)
                {
                }
            }
        }
    }
    
    /**
     *  Release any resources used by setup()
     */
    public void tearDown() 
    {
		testHarness.deleteAccount("mmscon");
		config = null;
		mm7Responder = null;
		// Resetting and dropping the harness reference leaves no connector or queue state for the
		// next test.
		if( testHarness != null )
		{	
			testHarness.reset();
			testHarness = null;
		}
    }
    
    /**
     * Tests to see if the Responder starts and Stops.
     */
    public void _testStartAndStop() 
    {
    	// Because the name starts with an underscore, JUnit's reflective TestSuite, which collects
    	// public void methods named test*, skips this and the other underscored methods; they run
    	// only when called directly.
    	testHarness.startConnector();
    	pause(5);
    	testHarness.stopConnector();
    }

    /**
     *  Authenticates successfully and delivers the message.
     */
    public void _testWithUsernameAndPwd()
    {
    	// Credentials are set before startConnector so the responder has them when it begins
    	// accepting connections.
    	mm7Responder.setMMSCPwd("MMSC_PASSWORD");
    	mm7Responder.setMMSCUname("mmscuser");
    	
    	testHarness.startConnector();
    	pause(1);
        try {
        	// The request is written on a separate thread while this thread calls retrieveMessage;
        	// an Assert.fail inside run throws only in that thread and does not by itself fail the
        	// test method.
        	final Socket sockets = new Socket("127.0.0.1", config.getPort());
        	Thread thread = new Thread()
		  	{
        		public void run()
			  	{
        			try
        			{
        				OutputStream os =  sockets.getOutputStream();
        				sockets.getInputStream();
        				SampleDeliveryReportRequest sampleRequests = new SampleDeliveryReportRequest();
        				sampleRequests.setUpRequest();
        	        	sampleRequests.writeTo(os);
        			}catch(IOException e)
        			{
        				Assert.fail(e.getMessage());
        			} catch (MessagingException e)
        			{
        				Assert.fail(e.getMessage());
        			} catch (Exception e)
        			{
        				Assert.fail(e.getMessage());
        			}
			  	}
        	};
        	thread.start();
        	testHarness.retrieveMessage("mmscon");
		} catch (IOException e1)
		{
			Assert.fail(e1.getMessage());
		}
		pause(2);
		testHarness.stopConnector();
    }
    
    /*
     * Tests to See if the authentication is rejected when
     * there is No username and Password for the MM7 Request.
     */
    public void _testWithoutUserNamePwd()
    {
    	testHarness.startConnector();
    	pause(1);
        try {
        	// Same pattern as the authenticated test, but no MMSC credentials are set on the
        	// responder.
        	final Socket sockets = new Socket("127.0.0.1", config.getPort());
        	Thread thread = new Thread()
		  	{
        		public void run()
			  	{
        			try
        			{
        				OutputStream os =  sockets.getOutputStream();
        				InputStream is =  sockets.getInputStream();
	        			SampleReadReplyRequestWithoutAuthorization sampleRequests = 
	        				new SampleReadReplyRequestWithoutAuthorization();
	        			sampleRequests.setUpRequest();
	        	        sampleRequests.writeTo(os);
	        	           
	 					RecordedInputStream recIS = new RecordedInputStream(is);
	                    is = recIS;
	                    
	                    InternetHeaders headers = new InternetHeaders();
	                    // InternetHeaders.load reads header lines until a blank line or end of
	                    // stream.
	                    headers.load(is);
	                    headers.getHeader("WWW-Authenticate"); 
        			}catch(IOException e)
        			{
        				Assert.fail(e.getMessage());
        			} catch (MessagingException e)
        			{
        				Assert.fail(e.getMessage());
        			}
        			catch (Exception e)
        			{
        				Assert.fail(e.getMessage());
        			}
			  	}
        	};
        	thread.start();
        	testHarness.retrieveMessage("mmscon");
		} catch (IOException e1)
		{
			Assert.fail(e1.getMessage());
		}

		pause(2);
		testHarness.stopConnector();
    }
    
    /*
     * Tests to see if the connector picks up the Authenticate headers when
     * there is No Authorization Headers send and sets it accordingly.
     */
    public void testWithOutAuthenticateHeaders() throws UnknownHostException, IOException
    {
       	// These credentials are on the responder only; the first request below carries no
       	// authorization.
       	mm7Responder.setMMSCPwd("mmscpass");
    	mm7Responder.setMMSCUname("mmscuser");
    	Socket sockets = null;
    	
    	
    	testHarness.startConnector();
        try {
        	
        	sockets = new Socket("127.0.0.1", config.getPort());
        			
          	OutputStream os =  sockets.getOutputStream();
          	// The request is written through a buffer wrapped around the socket stream.
          	BufferedOutputStream bos = new BufferedOutputStream( os );
           	InputStream is =  sockets.getInputStream();
        	SampleReadReplyRequestWithoutAuthorization sampleRequests = 
        				new SampleReadReplyRequestWithoutAuthorization();
        	sampleRequests.setUpRequest();
        	sampleRequests.writeTo( bos );
        	           
 			RecordedInputStream recIS = new RecordedInputStream(is);
            is = recIS;
                    
            //Get the Authenticate headers from the Response.
            InternetHeaders headers = new InternetHeaders();
            headers.load(is);
            // JavaMail returns null when no header of this name was loaded, hence the null check
            // below.
            String[] authenticateHeaders = headers.getHeader("WWW-Authenticate"); 
            
            //Close the Socket and resend the request on a new connection
            if( authenticateHeaders != null && authenticateHeaders.length != 0 )
            {	
            	// The first connection is closed before the second one is opened on the same port.
            	sockets.close();
            	sockets = new Socket("127.0.0.1", config.getPort());
            	SampleReadReplyRequest sampleReadReplyRequests = new SampleReadReplyRequest();
            	sampleReadReplyRequests.setUpRequest();
            	sampleReadReplyRequests.writeTo( sockets.getOutputStream());
    		}	
            
		} catch (IOException e)
		{
			// Each handler closes the socket before failing, because Assert.fail throws and the
			// code after the try block would not run.
			if( sockets != null ) sockets.close();
			Assert.fail(e.getMessage());
		} catch (MessagingException e)
		{
			if( sockets != null ) sockets.close();
			Assert.fail(e.getMessage());
		} catch (Exception e)
		{
			if( sockets != null ) sockets.close();
			Assert.fail(e.getMessage());
		}
		Message msg = testHarness.retrieveMessage("mmscon");
		try {
			// The expected value ties the queued message to the request by its transaction id.
			Assert.assertEquals("122131314",msg.getString( MM7Prop.TRANSACTION_ID ));
		} catch (PropertyNotFoundException e )
		{
			Assert.fail(e.getMessage());
		} finally
		{
			// Socket.close on an already closed socket has no effect, so closing again here after
			// the reconnect path is harmless.
			if( sockets != null ) sockets.close();
		}
		pause(2);
		testHarness.stopConnector();
    }
    
    /**
     * Used to provide a generic pause in the tests
     * @param howLong - How long to pause in seconds
     */
    private void pause( int howLong )
    {
        // The deadline is in milliseconds: pause(2) waits until about 2000 ms from now.
        long waitUntil = System.currentTimeMillis() + (howLong * 1000);
        
        while( waitUntil > System.currentTimeMillis() )
        {
            try
            {
                // Thread.sleep takes milliseconds, so each pass sleeps howLong ms and the loop
                // repeats until the deadline, e.g. about 1000 passes of 2 ms for pause(2); an
                // interrupt only ends one pass, not the wait.
                Thread.sleep( howLong );
            } catch (InterruptedException e)
            {
                //Just eat it
            }
        }
    }
}
