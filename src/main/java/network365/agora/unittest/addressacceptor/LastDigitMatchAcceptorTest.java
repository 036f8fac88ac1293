/*
 * Checks that the SMS last-digit acceptor routes each recipient by whether its address ends in an
 * even or odd digit. Each test sets a fresh acceptor to even or odd routing and feeds it ten fixed
 * addresses from the inner factory, with one shared message and a context that does nothing. It
 * then expects 1 when the last digit's parity matches the setting and 0 when it does not.
 */
package network365.agora.unittest.addressacceptor;

import java.util.Vector;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.addressacceptor.sms.LastDigitMatchAcceptor;
import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.server.AddressAcceptorContext;

public class LastDigitMatchAcceptorTest extends TestCase {

	public AddressAcceptorContext testAddressAcceptorContext;

	public RecipientAddressFactory addressFactory;

	public Message testMessage;

	/**
	 * Digits are kept as one-character strings so they can be matched directly against the
	 * substring returned by getLastDigit.
	 */
	public Vector evenDigits = new Vector(5);

	public Vector oddDigits;


	/**
	 * JUnit 3 builds a separate instance for each test method, so every test gets its own digit
	 * lists, context, factory and message.
	 */
	public LastDigitMatchAcceptorTest(String name) {
		super(name);

		evenDigits.add("0");
		evenDigits.add("2");
		evenDigits.add("4");
		evenDigits.add("6");
		evenDigits.add("8");
		oddDigits = new Vector(5);
		oddDigits.add("1");
		oddDigits.add("3");
		oddDigits.add("5");
		oddDigits.add("7");
		oddDigits.add("9");

		testAddressAcceptorContext = new TestAddressAcceptorContext();
		addressFactory = new RecipientAddressFactory();
		testMessage = MessageFactory.createMessage();
	}


	public static void main(String[] args) {
		TestRunner.run(new TestSuite(LastDigitMatchAcceptorTest.class));
	}


	public void testEvenRoute() {
		try {
			LastDigitMatchAcceptor lastDigitMatchAcceptor = new LastDigitMatchAcceptor();
			// With even routing on, 353000000674 (ends in 4) must yield 1 and 353000000231 (ends
			// in 1) must yield 0.
			lastDigitMatchAcceptor.setRouteEven(Boolean.TRUE);
			Address[] addresses = addressFactory.getValidRecipients();

			for (int i = 0; i < addresses.length; i++) {
				Address address = addresses[i];
				String lastDigit = getLastDigit(address);
				int routingResponse = lastDigitMatchAcceptor.onRecipient(address.getString(Prop.ADDRESS_TYPE), address, testMessage, testAddressAcceptorContext);

				// The two checks exclude each other; a last character in neither list, such as a
				// letter, is not asserted at all.
				if (evenDigits.contains(lastDigit)) {
					assertEquals("Invalid routing decision", 1, routingResponse);
				}
				if (oddDigits.contains(lastDigit)) {
					assertEquals("Invalid routing decision", 0, routingResponse);
				}
			}
		}
		catch (Exception e) {
			// Any exception, including a PropertyNotFoundException while reading the address, ends
			// the test as a failure rather than an error.
			fail("Unexpected error in test " + e);
		}
	}


	public void testOddRoute() {
		try {
			LastDigitMatchAcceptor lastDigitMatchAcceptor = new LastDigitMatchAcceptor();
			// With routeEven false the expectations flip: 353000000785 (ends in 5) must yield 1
			// and 353000000896 (ends in 6) must yield 0.
			lastDigitMatchAcceptor.setRouteEven(Boolean.FALSE);
			Address[] addresses = addressFactory.getValidRecipients();

			for (int i = 0; i < addresses.length; i++) {
				Address address = addresses[i];
				String lastDigit = getLastDigit(address);
				int routingResponse = lastDigitMatchAcceptor.onRecipient(address.getString(Prop.ADDRESS_TYPE), address, testMessage, testAddressAcceptorContext);

				if (oddDigits.contains(lastDigit)) {
					assertEquals("Invalid routing decision", 1, routingResponse);
				}
				if (evenDigits.contains(lastDigit)) {
					assertEquals("Invalid routing decision", 0, routingResponse);
				}
			}
		}
		catch (Exception e) {
			fail("Unexpected error in test " + e);
		}
	}


	/**
	 * Returns the final character of the ADDRESS property; an empty address would make substring
	 * throw, which the calling test turns into a failure.
	 */
	private String getLastDigit(Address address) throws PropertyNotFoundException {
		String addr = address.getString(Prop.ADDRESS);
		int stringLen = addr.length();
		String lastDigit = addr.substring(stringLen - 1, stringLen);

		return lastDigit;
	}

	/**
	 * Supplies ten international, isdn-typed SMS recipients whose last digits run through 0 to 9
	 * exactly once, so each test checks five even and five odd cases.
	 */
	private class RecipientAddressFactory {
		private Address[] recipients;

		public RecipientAddressFactory() {
			recipients = new Address[10];

			recipients[0] = new SMSAddress("353000000000", "international", "isdn").toAddress();
			recipients[1] = new SMSAddress("353000000231", "international", "isdn").toAddress();
			recipients[2] = new SMSAddress("353000000452", "international", "isdn").toAddress();
			recipients[3] = new SMSAddress("353000000563", "international", "isdn").toAddress();
			recipients[4] = new SMSAddress("353000000674", "international", "isdn").toAddress();
			recipients[5] = new SMSAddress("353000000785", "international", "isdn").toAddress();
			recipients[6] = new SMSAddress("353000000896", "international", "isdn").toAddress();
			recipients[7] = new SMSAddress("353000000157", "international", "isdn").toAddress();
			recipients[8] = new SMSAddress("353000000368", "international", "isdn").toAddress();
			recipients[9] = new SMSAddress("353000000599", "international", "isdn").toAddress();
		}

		public Address[] getValidRecipients() {
			return recipients;
		}
	}

	/**
	 * Accepts the acceptor's charge and event logging calls and discards them, so routing can be
	 * tested without a server-side context.
	 */
	private class TestAddressAcceptorContext implements AddressAcceptorContext {
		public void logCharge(int serviceId, java.lang.String netwokName, int contextTag, int situationTag, PropertySet chargee, java.lang.String qualifier, PropertySet otherInfo) {
		}

		public void logEvent(int major, Object message) {
		}

		public void logEvent(int major, int minor, Object message) {
		}
	}
}
