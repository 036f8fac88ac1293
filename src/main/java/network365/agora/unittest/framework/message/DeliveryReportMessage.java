/*
 * Builds a delivery-report test message. The constructor first sets both timestamp fields (month 1
 * is February, since GregorianCalendar months start at 0) to GMT, takes addresses from the
 * AddressFactory through TestMessage, and has prepareRecipients fill in six recipient property
 * sets. It then attaches the TO list, the delivery-status content type and the recipients to the
 * inherited message. prepareRecipients reads the timestamp fields, so the time zones must be set
 * before it is called.
 */
package network365.agora.unittest.framework.message;

import java.util.GregorianCalendar;
import java.util.TimeZone;

import network365.agora.api.Address;
import network365.agora.api.Prop;

/**
 * Test message with delivery status content. It is addressed to an invalid and a valid
 * originator and carries six delivery status recipients.
 *
 */
public class DeliveryReportMessage extends TestMessage {

	/** The time the Message was "sent" by the orginator, 9.00am 14th Feb 2000 GMT. */
	public GregorianCalendar MESSAGE_SENT_TIMESTAMP
	= new GregorianCalendar(2000,1,14,9,0);
	/** The time the Message was "delivered" to the End System, 8.00pm 14th Feb 2000 GMT. */
	public GregorianCalendar MESSAGE_DELIVERED_TIMESTAMP
	= new GregorianCalendar(2000,1,14,20,0);
	
	/**
	 * @param addressFactory   source of the addresses to populate the Message with. 
	 */
	public DeliveryReportMessage(AddressFactory addressFactory) {
		super(addressFactory);
		// The zones are set here, before prepareRecipients calls getTime on either calendar.
		MESSAGE_SENT_TIMESTAMP.setTimeZone(TimeZone.getTimeZone("GMT"));
		MESSAGE_DELIVERED_TIMESTAMP.setTimeZone(TimeZone.getTimeZone("GMT"));

		// TO holds invalid originator type 0 and then a valid originator, and no FROM is set on
		// this message.
		Address[] to = { 
			getInvalidOriginatorAddress(0), getValidOriginatorAddress()
		};

		// Each of the six calls asks the factory for its own recipient address.
		Address[] recips = {
				getValidRecipientAddress(),
				getValidRecipientAddress(),
				getValidRecipientAddress(),
				getValidRecipientAddress(),
				getValidRecipientAddress(),
				getValidRecipientAddress()
		};
		// The recipients are filled in before the array is attached at the end of the constructor.
		prepareRecipients(recips);
		
		message.setPropertySetArray(Prop.TO, to);
		
		message.setString(Prop.CONTENT_TYPE, "message/delivery-status");
		message.setPropertySetArray(Prop.DELIVERY_STATUS_RECIPIENTS, recips);
	}

	/* 
	 * Prepares the DeliveryStatusRecipients.
	 */
	protected void prepareRecipients(Address[] recips) {
		// Each index gets a different status value, so checks can tell the six recipients apart by
		// position.
		recips[0].setInt(Prop.DELIVERY_STATUS, 1);
		recips[1].setInt(Prop.DELIVERY_STATUS, 0);
		recips[2].setInt(Prop.DELIVERY_STATUS, 5);
		recips[3].setInt(Prop.DELIVERY_STATUS, 2);
		recips[4].setInt(Prop.DELIVERY_STATUS, 4);
		recips[5].setInt(Prop.DELIVERY_STATUS, 6);

		// One String array instance is shared by all six recipients.
		String[] correlationId = { "TEST_MESSAGE_CORRELATION_ID" };
		recips[0].setStringArray(Prop.DELIVERY_CORRELATION_ID, correlationId);
		recips[1].setStringArray(Prop.DELIVERY_CORRELATION_ID, correlationId);
		recips[2].setStringArray(Prop.DELIVERY_CORRELATION_ID, correlationId);
		recips[3].setStringArray(Prop.DELIVERY_CORRELATION_ID, correlationId);
		recips[4].setStringArray(Prop.DELIVERY_CORRELATION_ID, correlationId);
		recips[5].setStringArray(Prop.DELIVERY_CORRELATION_ID, correlationId);
		
		// getTime is called once per recipient, and each call returns its own Date for the same
		// instant.
		recips[0].setDate(Prop.MESSAGE_SENT_TIMESTAMP, MESSAGE_SENT_TIMESTAMP.getTime());
		recips[1].setDate(Prop.MESSAGE_SENT_TIMESTAMP, MESSAGE_SENT_TIMESTAMP.getTime());
		recips[2].setDate(Prop.MESSAGE_SENT_TIMESTAMP, MESSAGE_SENT_TIMESTAMP.getTime());
		recips[3].setDate(Prop.MESSAGE_SENT_TIMESTAMP, MESSAGE_SENT_TIMESTAMP.getTime());
		recips[4].setDate(Prop.MESSAGE_SENT_TIMESTAMP, MESSAGE_SENT_TIMESTAMP.getTime());
		recips[5].setDate(Prop.MESSAGE_SENT_TIMESTAMP, MESSAGE_SENT_TIMESTAMP.getTime());
		 
		recips[0].setDate(Prop.DELIVERY_STATUS_TIMESTAMP, MESSAGE_DELIVERED_TIMESTAMP.getTime());
		recips[1].setDate(Prop.DELIVERY_STATUS_TIMESTAMP, MESSAGE_DELIVERED_TIMESTAMP.getTime());
		recips[2].setDate(Prop.DELIVERY_STATUS_TIMESTAMP, MESSAGE_DELIVERED_TIMESTAMP.getTime());
		recips[3].setDate(Prop.DELIVERY_STATUS_TIMESTAMP, MESSAGE_DELIVERED_TIMESTAMP.getTime());
		recips[4].setDate(Prop.DELIVERY_STATUS_TIMESTAMP, MESSAGE_DELIVERED_TIMESTAMP.getTime());
		recips[5].setDate(Prop.DELIVERY_STATUS_TIMESTAMP, MESSAGE_DELIVERED_TIMESTAMP.getTime());
	
		// Only recipients 1 and 4 get reasonOk. Their statuses are 0 and 4, and the other four
		// recipients get 202.
		final int reasonFail = 202;
		final int reasonOk = 0;
		recips[0].setInt(Prop.DELIVERY_STATUS_REASON_CODE, reasonFail);
		recips[1].setInt(Prop.DELIVERY_STATUS_REASON_CODE, reasonOk);
		recips[2].setInt(Prop.DELIVERY_STATUS_REASON_CODE, reasonFail);
		recips[3].setInt(Prop.DELIVERY_STATUS_REASON_CODE, reasonFail);
		recips[4].setInt(Prop.DELIVERY_STATUS_REASON_CODE, reasonOk);
		recips[5].setInt(Prop.DELIVERY_STATUS_REASON_CODE, reasonFail);
	}
}
