/*
 * Exercises the smaller MM7 connector classes without a live MMSC. Each exception type is built
 * and thrown to confirm it can be constructed and caught, HTTPAuthentication is pointed at a local
 * socket, and MM7Initiator, MM7Responder and MM7ResponderConfig are checked for setter-to-getter
 * round trips. The _Null tests record what each getter returns after null is set: some fields come
 * back as the empty string, some stay null, and the initiator's queue reads "inbox". The _Invalid
 * test feeds boundary values to the config setters and accepts an IllegalArgumentException from
 * each.
 */
package network365.agora.unittest.connector.mm7;

import com.openwave.mms.mm7.ErrorCode;
import com.openwave.mms.mm7.util.RecordedInputStream;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.mail.MessagingException;
import javax.mail.internet.InternetHeaders;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.mmsc.mm7.HTTPAuthentication;
import network365.agora.connector.mmsc.mm7.MM7Exception;
import network365.agora.connector.mmsc.mm7.MM7Initiator;
import network365.agora.connector.mmsc.mm7.MM7Responder;
import network365.agora.connector.mmsc.mm7.MM7ResponderConfig;
import network365.agora.connector.mmsc.mm7.MM7SessionException;
import network365.agora.connector.mmsc.mm7.MM7TranscoderException;

public class MM7GeneralTest extends TestCase {
       
	public MM7GeneralTest(String name) {
		super(name);
	}
	
	public static void main(String args[])
	{
		TestRunner.run(new TestSuite(MM7GeneralTest.class));
	}
	public void setUp()
	{
		
	}

	public void testMM7SessionException()
	{
		try {
			// The catch confirms only that the exception can be caught as its own type; once the
			// catch is reached, the assertion cannot fail.
			throw new MM7SessionException("Only to Test the MM7 Session Exception");
		} catch (MM7SessionException e) {
			assertNotNull(e);
		}
	}
	
	public void testMM7Exception_1()
	{
		try {
			throw new MM7Exception();
		} catch (MM7Exception e) {
			assertNotNull(e);
		}
		
	}
	public void testMM7Exception_2()
	{
		try {
			// Covers the two-argument constructor, which takes a message and a cause.
			throw new MM7Exception("Only to Test the MM7 Exception",new MM7SessionException("Only to Test the MM7 Session Exception"));
		} catch (MM7Exception e) {
			
			assertNotNull(e);
		}
		
	}

	public void testMM7TranscoderException()
	{   
		try
		{
			MM7TranscoderException ex = new MM7TranscoderException("Only to Test the MM7 Exception",ErrorCode.GENERAL_SERVICE_ERROR);

			// Called so the error-code getter runs; its result is not checked.
			ex.getErrorCode();
			
			throw new MM7TranscoderException("Only to Test the MM7 Exception",ErrorCode.GENERAL_SERVICE_ERROR );
		} 
		catch (MM7TranscoderException e) 
		{
			assertNotNull(e);
		}
		
	}
	
	public void testHTTPAuthentication()
	{
		 
		// Left null, so HTTPAuthentication is built with no responder configuration.
		MM7ResponderConfig responderConfig = null;
		try {
			
			
			// Connects to port 44444 on the local host; when nothing listens there, the
			// constructor throws IOException, which the catch below treats as a pass.
			Socket socketnew = new Socket("127.0.0.1", 44444);
			InputStream is = socketnew.getInputStream();
			OutputStream os = socketnew.getOutputStream();
		    // The raw socket input is replaced by this recording wrapper, and the wrapper is what
		    // HTTPAuthentication receives.
		    RecordedInputStream recIS = new RecordedInputStream(is);
		    is=recIS;
			// An empty header set, so the authenticator receives no request headers.
			InternetHeaders headers = new InternetHeaders();
			   
			HTTPAuthentication authentication = new HTTPAuthentication(headers,is,os,responderConfig);
			authentication.writeWWW_AuthenticateHeader();			
			 

		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// Reaching here, for example from a refused connection, counts as success;
			// UnknownHostException is caught first because it is a subclass of IOException.
			assertTrue(true);
		} catch (MessagingException e) {
			e.printStackTrace();
		} 
	}
	
	public void testMM7InitiaatorTestGetterSetters()
	{
		MM7Initiator mm7Initiator = new MM7Initiator();
		mm7Initiator.setAccountName("Test");
		mm7Initiator.setAccountPassword("Test");
		mm7Initiator.setAccountQueue("Test");
		mm7Initiator.setDescription("Test");
		// These setters take Boolean and Integer wrappers, so the getters below are unwrapped with
		// booleanValue and intValue before comparison.
		mm7Initiator.setKeepAlive(new Boolean(true));
		mm7Initiator.setMmscHostURL("Test");
		mm7Initiator.setMmscPassword("Test");
		mm7Initiator.setMmscPort(new Integer(45454));
		mm7Initiator.setMmscUsername("Test");
		mm7Initiator.setMmsversion("Test");
		mm7Initiator.setStartupMode(new Integer(1));
		mm7Initiator.setRetryInterval(new Integer(1));
		
		assertEquals("Test",mm7Initiator.getAccountName() );
		assertEquals("Test",mm7Initiator.getAccountPassword() );
		assertEquals("Test",mm7Initiator.getAccountQueue());
		assertEquals("Test",mm7Initiator.getDescription());
		assertEquals(true,mm7Initiator.getKeepAlive().booleanValue());
		assertEquals("Test",mm7Initiator.getMmscHostURL());
		assertEquals("Test",mm7Initiator.getMmscPassword());
		assertEquals(45454,mm7Initiator.getMmscPort().intValue());
		assertEquals("Test",mm7Initiator.getMmscUsername());
		assertEquals("Test",mm7Initiator.getMmsversion());
		assertEquals(1,mm7Initiator.getStartupMode().intValue());
		assertEquals(1,mm7Initiator.getRetryInterval().intValue() );
		
		// Status and state getters are called here only to show they return without throwing;
		// their values are not asserted.
		mm7Initiator.getMMSCConnectionStatus();
		mm7Initiator.getServiceState();
		mm7Initiator.getServiceStateString();
		
	}
	
	public void testMM7InitiaatorTestGetterSetters_Null()
	{
		MM7Initiator mm7Initiator = new MM7Initiator();
		// Each string setter receives null, and the assertions below fix the expected fallback for
		// each field.
		mm7Initiator.setAccountName(null);
		mm7Initiator.setAccountPassword(null);
		mm7Initiator.setAccountQueue(null);
		mm7Initiator.setDescription(null);
		mm7Initiator.setKeepAlive(null);
		mm7Initiator.setMmscHostURL(null);
		mm7Initiator.setMmscPassword(null);
		mm7Initiator.setMmscUsername(null);
		mm7Initiator.setMmsversion(null);
		try
		{
			// Wrapped in a try so a rejected negative port does not stop the assertions that
			// follow; the test also continues if no exception is thrown.
			mm7Initiator.setMmscPort(new Integer((int)-1));
			
		}
		catch(IllegalArgumentException e)
		{
			assertNotNull(e);
		}
		assertEquals("",mm7Initiator.getAccountName() );
		assertEquals("",mm7Initiator.getAccountPassword() );
		// The queue is expected to read "inbox" after null, whereas the name, password,
		// description and host URL are expected to read "".
		assertEquals("inbox",mm7Initiator.getAccountQueue());
		assertEquals("",mm7Initiator.getDescription());
		// KeepAlive set to null is expected to read back as false, so getKeepAlive must return a
		// non-null Boolean for this line to pass.
		assertEquals(false,mm7Initiator.getKeepAlive().booleanValue());
		assertEquals("",mm7Initiator.getMmscHostURL());
		assertEquals(null,mm7Initiator.getMmscPassword());
		assertEquals(null,mm7Initiator.getMmscUsername());
		assertEquals(null,mm7Initiator.getMmsversion());
		mm7Initiator.getMmscPort();
		mm7Initiator.getStartupMode();
		mm7Initiator.getMMSCConnectionStatus();
		mm7Initiator.getRetryInterval();
		
		mm7Initiator.getServiceState();
		mm7Initiator.getServiceStateString();		
	}
	
	public void testMM7ResponderTestGetterSetters()
	{
		MM7Responder mm7Responder= new MM7Responder();
	
		mm7Responder.setAccountName("Test");
		mm7Responder.setAccountPassword("Test");
		mm7Responder.setAccountQueue("Test");
		mm7Responder.setDescription("Test");	
		mm7Responder.setMMSCURL("Test");
		mm7Responder.setMMSCPwd("Test");
		mm7Responder.setPort(45454);
		mm7Responder.setMMSCUname("Test");
		mm7Responder.setStartupMode(new Integer(1));
		// Unlike the initiator's setters, these responder setters take primitive ints, except
		// setStartupMode, which takes an Integer.
		mm7Responder.setRetryInterval(1);
		mm7Responder.setSessionMax(1);
		mm7Responder.setTimeOut(1);
		
		
		assertEquals("Test",mm7Responder.getAccountName() );
		assertEquals("Test",mm7Responder.getAccountPassword() );
		assertEquals("Test",mm7Responder.getAccountQueue());
		assertEquals("Test",mm7Responder.getDescription());
		assertEquals("Test",mm7Responder.getMMSCURL());
		assertEquals("Test",mm7Responder.getMMSCPwd());
		assertEquals("Test",mm7Responder.getMMSCUname());
		assertEquals(45454,mm7Responder.getPort());
		assertEquals(1,mm7Responder.getStartupMode().intValue());
		assertEquals(1,mm7Responder.getRetryInterval() );
		assertEquals(1,mm7Responder.getSessionMax()   );
		assertEquals(1,mm7Responder.getTimeOut()   );
 		 	
		// Runs the config getter and the state methods with values already set; their results are
		// not checked.
		mm7Responder.getMM7ResponderConfig();
	    mm7Responder.getServiceState();
		mm7Responder.getServiceStateString();
		 
		mm7Responder.getSessionMax();
		mm7Responder.getStartupMode();


	}
	
	public void testMM7ResponderTestGetterSetters_Null()
	{
		MM7Responder mm7Responder= new MM7Responder();
	
		mm7Responder.setAccountName(null);
		mm7Responder.setAccountPassword(null);
		mm7Responder.setAccountQueue(null);
		mm7Responder.setDescription(null);	
		mm7Responder.setMMSCURL(null);
		mm7Responder.setMMSCPwd(null);
		mm7Responder.setMMSCUname(null);
		
		assertEquals("",mm7Responder.getAccountName() );
		assertEquals("",mm7Responder.getAccountPassword() );
		assertEquals("",mm7Responder.getAccountQueue());
		// On the responder, description and the MMSC password stay null after null is set, while
		// the URL, user name and account fields read "".
		assertEquals(null,mm7Responder.getDescription());
		assertEquals("",mm7Responder.getMMSCURL());
		assertEquals(null,mm7Responder.getMMSCPwd());
		assertEquals("",mm7Responder.getMMSCUname());
		mm7Responder.getPort();
		mm7Responder.getMMSCUname();
		mm7Responder.getStartupMode();
		mm7Responder.getRetryInterval();
		mm7Responder.getSessionMax();
		mm7Responder.getTimeOut();
		mm7Responder.getMM7ResponderConfig();
		mm7Responder.getServiceState();
		mm7Responder.getServiceStateString();
		mm7Responder.getSessionMax();
		mm7Responder.getStartupMode();

	}
	public void testMM7ResponderConfigTestGetterSetters()
	{
		MM7ResponderConfig mm7ResponderConfig = new MM7ResponderConfig();
		mm7ResponderConfig.setAccountName("Test");
		mm7ResponderConfig.setAccountPassword("Test");
		mm7ResponderConfig.setAccountQueue("Test");
		mm7ResponderConfig.setDescription("Test");	
		mm7ResponderConfig.setMMSCURL("Test");
		mm7ResponderConfig.setMMSCPwd("Test");
		mm7ResponderConfig.setPort(45454);
		mm7ResponderConfig.setMMSCUname("Test");
		// The retry interval is set to 1001 here, while the _Invalid test tries 1.
		mm7ResponderConfig.setRetryInterval(1001);
		mm7ResponderConfig.setSessionMax(1);
		mm7ResponderConfig.setTimeOut(1);
		
		assertEquals("Test",mm7ResponderConfig.getAccountName() );
		assertEquals("Test",mm7ResponderConfig.getAccountPassword() );
		assertEquals("Test",mm7ResponderConfig.getAccountQueue());
		assertEquals("Test",mm7ResponderConfig.getDescription());
		// getMMMSCURL is the getter paired with setMMSCURL on this class.
		assertEquals("Test",mm7ResponderConfig.getMMMSCURL());
		assertEquals("Test",mm7ResponderConfig.getMMSCPwd());
		assertEquals("Test",mm7ResponderConfig.getMMSCUname());
		assertEquals(45454,mm7ResponderConfig.getPort());
		assertEquals(1001,mm7ResponderConfig.getRetryInterval() );
		assertEquals(1,mm7ResponderConfig.getSessionMax()   );
		assertEquals(1,mm7ResponderConfig.getTimeOut()   );
 		
	}
	
	public void testMM7ResponderConfigTestGetterSetters_Null()
	{
		
		MM7ResponderConfig mm7ResponderConfig = new MM7ResponderConfig();
		
		mm7ResponderConfig.setAccountName(null);
		mm7ResponderConfig.setAccountPassword(null);
		mm7ResponderConfig.setAccountQueue(null);
		mm7ResponderConfig.setDescription(null);
		mm7ResponderConfig.setMMSCURL(null);
		mm7ResponderConfig.setMMSCPwd(null);
		mm7ResponderConfig.setMMSCUname(null);
		
		assertEquals("",mm7ResponderConfig.getAccountName() );
		assertEquals("",mm7ResponderConfig.getAccountPassword() );
		assertEquals("",mm7ResponderConfig.getAccountQueue());
		assertEquals(null,mm7ResponderConfig.getDescription());
		assertEquals("",mm7ResponderConfig.getMMMSCURL());
		assertEquals(null,mm7ResponderConfig.getMMSCPwd());
		assertEquals("",mm7ResponderConfig.getMMSCUname());
 		// Numeric fields are never set in this test, so these calls read their initial values
 		// without checking them.
 		mm7ResponderConfig.getPort();
		mm7ResponderConfig.getRetryInterval();
		mm7ResponderConfig.getSessionMax();
		mm7ResponderConfig.getTimeOut();
		mm7ResponderConfig.getSessionMax();
	}	
	
	public void testMM7ResponderConfigTestGetterSetters_Invalid()
	{
		// Each call has its own try block so one rejected value does not skip the later ones; no
		// check fails if a setter accepts the value.
		MM7ResponderConfig mm7ResponderConfig = new MM7ResponderConfig();
	    try{
	    	mm7ResponderConfig.setPort(-1);
	    }
	    catch(IllegalArgumentException e)
	    {
	    	assertNotNull(e);
	    }
	   
	    try
	    {
	    	mm7ResponderConfig.setTimeOut(-1);
	    }
	    catch(IllegalArgumentException e)
	    {
	    	assertNotNull(e);
	    }	 
	    try
	    {
	    	mm7ResponderConfig.setRetryInterval(1);    	
	    }
	    catch(IllegalArgumentException e)
	    {
	    	assertNotNull(e);
	    }
	    try
	    {
	        mm7ResponderConfig.setSessionMax(0); 
	    }
	    catch(IllegalArgumentException e)
	    {
	    	assertNotNull(e);
	    }
	   	   
	}	
}
