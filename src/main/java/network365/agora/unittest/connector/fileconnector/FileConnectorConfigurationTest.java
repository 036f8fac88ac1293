/*
 * JUnit tests for FileConnector's configuration properties, each exercising one getter and setter
 * pair on a newly built connector. Every test checks the default value first, then the value after
 * setting null, then the value after setting a real one. String properties must default to an
 * empty string and read back as an empty string after null is set, so callers never see null. The
 * poll interval is the exception: it defaults to 5, null maps to 0, and negative values are
 * rejected.
 */
package network365.agora.unittest.connector.fileconnector;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.fileconnector.FileConnector;

import org.apache.log4j.Logger;

public class FileConnectorConfigurationTest extends TestCase {
	private static final Logger log = Logger
			.getLogger(FileConnectorConfigurationTest.class);
	
	/**
	 * Rebuilt in setUp before each test method, so a value set by one test cannot leak into
	 * another test's default check.
	 */
	private FileConnector conn;

	public static void main(String[] args) {
		TestRunner.run(suite());
	}

	/**
	 * Builds the suite from the public test methods of this class; main runs it with the text
	 * runner.
	 */
	public static Test suite() {
		return new TestSuite(FileConnectorConfigurationTest.class);
	}
	
	/**
	 * Constructor for FileConnectorConfigurationTest.
	 * 
	 * @param name
	 */
	public FileConnectorConfigurationTest(String name) {
		super(name);
	}
	
	
	public void setUp() {
		conn  = new FileConnector();
	}
	
	public void tearDown() {
		conn = null;
	}
	
	/**
	 * The default must be checked before any setter runs, because the later steps overwrite it.
	 */
	public void testDescriptionValues() {
		log.info( this.getClass().getName() + ".testDescriptionValues()");
		assertEquals( "Description - incorrect default", "", conn.getDescription());
		conn.setDescription(null);
		assertEquals( "Description - incorrect after setting null value", "", conn.getDescription());
		conn.setDescription("some text");
		assertEquals( "Description - incorrect after configuring", 
					"some text", conn.getDescription());
	}

	public void testAccountNameValues() {
		log.info( this.getClass().getName() + ".testAccountNameValues()");
		assertEquals( "AccountName - incorrect default", 
					"", conn.getAccountName());
		// A null passed to a string setter reads back as "": for example, setAccountName(null)
		// followed by getAccountName() returns "", not null.
		conn.setAccountName(null);
		assertEquals( "AccountName - incorrect after setting null", 
					"", conn.getAccountName());
		conn.setAccountName("smscon");
		assertEquals( "AccountName - incorrect after configuring", 
					"smscon", conn.getAccountName());
	}

	public void testAccountPasswordValues() {
		log.info( this.getClass().getName() + ".testAccountPasswordValues()");
		assertEquals( "AccountPassword - incorrect default", 
					"", conn.getAccountPassword());
		conn.setAccountPassword(null);
		assertEquals( "AccountPassword - incorrect after setting null", 
					"", conn.getAccountPassword());
		conn.setAccountPassword("password");
		assertEquals( "AccountPassword - incorrect after configuring", 
					"password", conn.getAccountPassword());
	}

	public void testQueueNameValues() {
		log.info( this.getClass().getName() + ".testQueueNameValues()");
		assertEquals( "QueueName - incorrect default", 
					"", conn.getQueueName());
		conn.setQueueName(null);
		assertEquals( "QueueName - incorrect after setting null", 
					"", conn.getQueueName());
		conn.setQueueName("in2");
		assertEquals( "QueueName - incorrect after configuring", 
					"in2", conn.getQueueName());
	}

	public void testPollIntervalSecondsValues() {
		log.info( this.getClass().getName() + ".testPollIntervalSecondsValues()");
		assertEquals( "PollInterval - incorrect default", 
					new Integer(5), conn.getPollIntervalSeconds());
		// Setting null does not restore the default of 5; it reads back as 0, the same value as
		// the explicit zero set next.
		conn.setPollIntervalSeconds(null);
		assertEquals( "PollInterval - incorrect after setting null", 
					new Integer(0), conn.getPollIntervalSeconds());
		
		// Zero is accepted, which makes 0 the lowest value the setter allows, since -1 is refused
		// below.
		conn.setPollIntervalSeconds(new Integer(0));
		assertEquals( "PollInterval - incorrect after setting to zero", 
					new Integer(0), conn.getPollIntervalSeconds());

		conn.setPollIntervalSeconds(new Integer(10));
		assertEquals( "PollInterval - incorrect after configuring", 
					new Integer(10), conn.getPollIntervalSeconds());

		// Negative values should cause IllegalArgumentException to be thrown
		try {
			// fail is reached only if the setter returns normally; the empty catch turns the
			// expected exception into a pass.
			conn.setPollIntervalSeconds(new Integer(-1));
			fail("Expected negative poll interval to fail");
		} catch ( IllegalArgumentException expected) {
		}
	}

	/**
	 * Directory names are only stored and read back; nothing here requires the paths to exist.
	 */
	public void testInboundDirNameValues() {
		log.info( this.getClass().getName() + ".testInboundDirNameValues()");
		assertEquals( "InboundDirName - incorrect default", 
					"", conn.getInboundDirName());
		conn.setInboundDirName(null);
		assertEquals( "InboundDirName - incorrect after setting null", 
					"", conn.getInboundDirName());
		conn.setInboundDirName("/opt/agora/fileconnector/in");
		assertEquals( "InboundDirName - incorrect after configuring", 
					"/opt/agora/fileconnector/in", conn.getInboundDirName());
	}

	public void testOutboundDirNameValues() {
		log.info( this.getClass().getName() + ".testOutboundDirNameValues()");
		assertEquals( "OutboundDirName - incorrect default", 
					"", conn.getOutboundDirName());
		conn.setOutboundDirName(null);
		assertEquals( "OutboundDirName - incorrect after setting null", 
					"", conn.getOutboundDirName());
		conn.setOutboundDirName("/opt/agora/fileconnector/out");
		assertEquals( "OutboundDirName - incorrect after configuring", 
					"/opt/agora/fileconnector/out", conn.getOutboundDirName());
	}

	/**
	 * The charset name must read back exactly as given, so the setter is expected to store it
	 * unchanged rather than normalise it.
	 */
	public void testWriterCharsetValues() {
		log.info( this.getClass().getName() + ".testWriterCharsetValues()");
		assertEquals( "WriterCharset - incorrect default", 
					"", conn.getWriterCharset());
		conn.setWriterCharset(null);
		assertEquals( "WriterCharset - incorrect after setting null", 
					"", conn.getWriterCharset());
		conn.setWriterCharset("charset-1");
		assertEquals( "WriterCharset - incorrect after configuring", 
					"charset-1", conn.getWriterCharset());
	}

	public void testReaderCharsetValues() {
		log.info( this.getClass().getName() + ".testReaderCharsetValues()");
		assertEquals( "ReaderCharset - incorrect default", 
					"", conn.getReaderCharset());
		conn.setReaderCharset(null);
		assertEquals( "ReaderCharset - incorrect after setting null", 
					"", conn.getReaderCharset());
		conn.setReaderCharset("charset-1");
		assertEquals( "ReaderCharset - incorrect after configuring", 
					"charset-1", conn.getReaderCharset());
	}

}
