/*
 * Unit-tests SmppPduDeliverSm one field at a time. Each setter gets values at the edge of its
 * accepted range, values just past the edge must raise SMPPException, and a getter read afterwards
 * must still return the last accepted value. Subclasses pick the protocol through the protected
 * connectionContext, which must be set before the test runs. Its protocolVersion of 2 or 3 selects
 * different limits and decides whether optional fields are accepted at all; any other version
 * fails. The class also serves as a ServiceContext whose logEvent maps numeric levels to log4j
 * priorities.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduDeliverSm;

import org.apache.log4j.Category;

public class PduDeliverSmTestBase extends TestCase implements ServiceContext {

	/**
	 * Output from logEvent is written under the category of PduTest, not of this class.
	 */
	private static final Category log = Category.getInstance (PduTest.class);
	
	/**
	 * Supplies the protocol version the PDU is built with, and every version switch in
	 * testDeliverSmPdu reads it; nothing here assigns it, so a subclass constructor has to.
	 */
	protected ConnectionContext connectionContext;

	
	public PduDeliverSmTestBase(String name) {
		super(name);
	}
	
	// Maps the service context event levels onto log4j priorities
	public void logEvent (int level, Object msg) {
		// Levels are grouped per priority: for example, 50 and 60 both go to debug and 80 alone
		// goes to error. A level not listed, such as 52 or 100, matches no case and the message is
		// dropped with no output.
		switch (level) {
			case 50:
			case 60:
				log.debug (msg);
				break;
			
			case 55:
			case 65:
				log.info (msg);
				break;
			
			case 70:
			case 75:
				log.warn (msg);
				break;
			
			case 80:
				log.error (msg);
				break;
			
			case 85:
			case 90:
				log.fatal (msg);
				break;
		}
	}

	/**
	 * Fails whichever test triggers it, so code under test must call the two-argument logEvent for
	 * the test to pass.
	 */
	public void logEvent (int level, int module, Object msg) {
		fail ("Deprecated logEvent() called. Please correct.");
	}
	
	/**
	 * All checks run in a fixed order on one PDU instance, and the first failed assertion ends the
	 * test, so later checks do not run. The read-backs rely on the set calls just before them.
	 */
	public void testDeliverSmPdu() {
		// Built with the same connectionContext that the version switches below read, so the PDU
		// and the test expect the same limits.
		SmppPduDeliverSm deliverSm = new SmppPduDeliverSm (connectionContext);
		
		try {
			// Empty and five-character service types must both pass; since the six-character value
			// below must fail, the accepted length is 0 to 5.
			deliverSm.setServiceType ("");
			deliverSm.setServiceType ("12345");
		} catch (SMPPException e) {
			fail ("Could not set Service Type value.");
		}
		
		try {
			deliverSm.setServiceType ("123456");
			// fail() is reached only if the setter returned normally, which means the out-of-range
			// value was accepted; the same pattern repeats for every rejection check below.
			fail ("Invalid Service Type value has been set.");
		} catch (SMPPException e) {
		}
		
		// After the rejected "123456" the PDU must still hold "12345", the last accepted value, so
		// a failing setter must not change the field.
		if (!deliverSm.getServiceType().equals ("12345")) {
			fail ("Corrupted Service Type detected.");
		}
		
		try {
			// Single-byte fields such as TON and NPI are only round-tripped with 1; no
			// out-of-range value is tried for them.
			deliverSm.setSourceAddrTon ((byte)1);
		} catch (SMPPException e) {
			fail ("Could not set SourceAddressTon value.");
		}
		
		if (deliverSm.getSourceAddrTon() != 1) {
			fail ("SourceAddressTon value has been corrupted.");
		}
		
		try {
			deliverSm.setSourceAddrNpi ((byte)1);
		} catch (SMPPException e) {
			fail ("Could not set SourceAddressNpi value.");
		}
		
		if (deliverSm.getSourceAddrNpi() != 1) {
			fail ("SourceAddressNpi value has been corrupted.");
		}
		
		try {
			// Source address lengths 0 and 20 are accepted and 21 is rejected, then the read-back
			// confirms the 20-digit value survived.
			deliverSm.setSourceAddr ("");
			deliverSm.setSourceAddr ("12345678901234567890");
		} catch (SMPPException e) {
			fail ("Could not set Source Address value.");
		}
		
		try {
			deliverSm.setSourceAddr ("123456789012345678901");
			fail ("Invalid source address value has been set");
		} catch (SMPPException e) {
		}
		
		if (!deliverSm.getSourceAddr().equals ("12345678901234567890")) {
			fail ("Corrupted Source Address detected.");
		}
		
		try {
			deliverSm.setDestAddrTon ((byte)1);
		} catch (SMPPException e) {
			fail ("Could not set Dest Address Ton value.");
		}
		
		if (deliverSm.getDestAddrTon() != 1) {
			fail ("DestAddrTon value has been corrupted.");
		}
		
		try {
			deliverSm.setDestAddrNpi ((byte)1);
		} catch (SMPPException e) {
			fail ("Could not set Dest Address Npi value.");
		}
		
		if (deliverSm.getDestAddrNpi() != 1) {
			fail ("DestAddrNpi value has been corrupted.");
		}
		
		try {
			// Destination address uses the same 0 to 20 character limit as the source address.
			deliverSm.setDestinationAddr ("");
			deliverSm.setDestinationAddr ("12345678901234567890");
		} catch (SMPPException e) {
			fail ("Could not set Destination Address value.");
		}
		
		try {
			deliverSm.setDestinationAddr ("123456789012345678901");
			fail ("Invalid destination address value has been set.");
		} catch (SMPPException e) {
		}
		
		if (!deliverSm.getDestinationAddr().equals ("12345678901234567890")) {
			fail ("Corrupted Destination Address detected.");
		}
		
		try {
			deliverSm.setEsmClass ((byte)1);
		} catch (SMPPException e) {
			fail ("Could not set EsmClass value.");
		}
		
		if (deliverSm.getEsmClass() != 1) {
			fail ("EsmClass value has been corrupted.");
		}
		
		try {
			deliverSm.setProtocolId ((byte)1);
		} catch (SMPPException e) {
			fail ("Could not set ProtocolId value.");
		}
		
		if (deliverSm.getProtocolId() != 1) {
			fail ("ProtocolId value has been corrupted.");
		}
		
		try {
			// Priority flag takes an int rather than a byte and is checked with 0.
			deliverSm.setPriorityFlag (0);
		} catch (SMPPException e) {
			fail ("Could not set Priority Flag value.");
		}
		
		if (deliverSm.getPriorityFlag() != 0) {
			fail ("PriorityFlag value has been corrupted.");
		}
		
		try {
			// Only the empty schedule delivery time is tried as valid; the three-character "123"
			// must be rejected, leaving the stored value empty.
			deliverSm.setScheduleDeliveryTime ("");
		} catch (SMPPException e) {
			fail ("Could not set Schedule Delivery Time.");
		}
		
		try {
			deliverSm.setScheduleDeliveryTime ("123");
			fail ("Invalid schedule delivery time value was set.");
		} catch (SMPPException e) {
		}
		
		if (!deliverSm.getScheduleDeliveryTime().equals ("")) {
			fail ("Corrupted Destination Address detected.");
		}
		
		try {
			// Validity period is checked the same way: empty accepted, "1234567" rejected, empty
			// read back.
			deliverSm.setValidityPeriod ("");
		} catch (SMPPException e) {
			fail ("Could not set Validity Period value.");
		}
		
		try {
			deliverSm.setValidityPeriod ("1234567");
			fail ("Invalid validity period value was set.");
		} catch (SMPPException e) {
		}
		
		if (!deliverSm.getValidityPeriod().equals ("")) {
			fail ("Corrupted Destination Address detected.");
		}
		
		try {
			deliverSm.setRegisteredDelivery ((byte)1);
		} catch (SMPPException e) {
			fail ("Could not set Registered Delivery value.");
		}
		
		if (deliverSm.getRegisteredDelivery() != 1) {
			fail ("RegisteredDelivery value has been corrupted.");
		}
		
		try {
			// Replace-if-present and, below, the default message id are int setters round-tripped
			// with 1.
			deliverSm.setReplaceIfPresentFlag (1);
		} catch (SMPPException e) {
			fail ("Could not set Repace If Present value.");
		}
		
		if (deliverSm.getReplaceIfPresentFlag() != 1) {
			fail ("ReplaceIfPresentFlag value has been corrupted.");
		}
		
		try {
			deliverSm.setDataCoding ((byte)1);
		} catch (SMPPException e) {
			fail ("Could not set Data Coding value.");
		}
		
		if (deliverSm.getDataCoding() != 1) {
			fail ("DataCoding value has been corrupted.");
		}
		
		try {
			deliverSm.setSmDefaultMessageId (1);
		} catch (SMPPException e) {
			fail ("Could not set Data Coding value.");
		}
		
		if (deliverSm.getSmDefaultMessageId() != 1) {
			fail ("SmDefaultMessageId value has been corrupted.");
		}
		
		// Short message limits depend on the version. For 2, lengths 0 and 160 pass and 161 fails;
		// for 3, lengths 0 and 254 pass and 255 fails. No read-back is made here.
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version
			
			try {
				// "".getBytes() gives a zero-length array, so an empty message must be accepted.
				deliverSm.setShortMessage ("".getBytes());
				deliverSm.setShortMessage (new byte[160]);
			} catch (SMPPException e) {
				fail ("Could not set Short Message value.");
			}
			
			try {
				deliverSm.setShortMessage (new byte[161]);
				fail ("Invalid short message value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			
			try {
				deliverSm.setShortMessage ("".getBytes());
				deliverSm.setShortMessage (new byte[254]);
			} catch (SMPPException e) {
				fail ("Could not set Short Message value.");
			}
			
			try {
				deliverSm.setShortMessage (new byte[255]);
				fail ("Invalid short message value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		// Versions other than 2 and 3 fail the test here and in every switch below.
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		// From here on each switch covers one optional field. Version 2 must reject the setter
		// even with a value version 3 accepts. Version 3 must accept it and, where a getter is
		// checked, return it unchanged.
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available
			try {
				deliverSm.setUserMessageReference (1);
				fail ("Invalid UserMessageReference was set.");
			} catch (SMPPException e) {
			}

			break;
			
		case 3:
			// 3.4 version
			try {
				deliverSm.setUserMessageReference (1);
			} catch (SMPPException e) {
				fail ("Could not set UserMessageReference value.");
			}
			
			if (deliverSm.getUserMessageReference() != 1) {
				fail ("UserMessageReference value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setSourcePort (1);
				fail ("Invalid SourcePort value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				// With version 3 the port setters accept 1 and must read back 1, like the user
				// message reference above.
				deliverSm.setSourcePort (1);
			} catch (SMPPException e) {
				fail ("Could not set UserMessageReference value.");
			}
			
			if (deliverSm.getSourcePort() != 1) {
				fail ("UserMessageReference value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setDestinationPort (1);
				fail ("Invalid DestinationPort value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				deliverSm.setDestinationPort (1);
			} catch (SMPPException e) {
				fail ("Could not set DestinationPort value.");
			}
			
			if (deliverSm.getDestinationPort() != 1) {
				fail ("DestinationPort value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				// The three segmentation fields, reference number, total segments and sequence
				// number, are each round-tripped with 1 under version 3.
				deliverSm.setSarMsgRefNum (1);
				fail ("Invalid SarMsgRefNum value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				deliverSm.setSarMsgRefNum (1);
			} catch (SMPPException e) {
				fail ("Could not set SarMsgRefNum value.");
			}
			
			if (deliverSm.getSarMsgRefNum() != 1) {
				fail ("SarMsgRefNum value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setSarTotalSegments (1);
				fail ("Invalid SarTotalSegments value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				deliverSm.setSarTotalSegments (1);
			} catch (SMPPException e) {
				fail ("Could not set SarTotalSegments value.");
			}
			
			if (deliverSm.getSarTotalSegments() != 1) {
				fail ("SarTotalSegments value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setSarSegmentSeqnum (1);
				fail ("Invalid SarSegmentSeqnum value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				deliverSm.setSarSegmentSeqnum (1);
			} catch (SMPPException e) {
				fail ("Could not set SarSegmentSeqnum value.");
			}
			
			if (deliverSm.getSarSegmentSeqnum() != 1) {
				fail ("SarSegmentSeqnum value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setPayloadType (1);
				fail ("Invalid PayloadType value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				deliverSm.setPayloadType (1);
			} catch (SMPPException e) {
				fail ("Could not set PayloadType value.");
			}
			
			if (deliverSm.getPayloadType() != 1) {
				fail ("PayloadType value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				// A zero-length payload is used, so only the version rule is tested; version 3
				// makes no read-back.
				deliverSm.setMessagePayload (new byte[0]);
				fail ("Invalid MessagePayload value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				deliverSm.setMessagePayload (new byte[0]);
			} catch (SMPPException e) {
				fail ("Could not set MessagePayload value.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setPrivacyIndicator (0);
				fail ("Invalid PrivacyIndicator value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				// Privacy indicator is checked with 0 rather than 1.
				deliverSm.setPrivacyIndicator (0);
			} catch (SMPPException e) {
				fail ("Could not set MessagePayload value.");
			}
			
			if (deliverSm.getPrivacyIndicator() != 0) {
				fail ("PrivacyIndicator value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				// Version 2 must reject even a 4-byte callback number, a length version 3 accepts.
				deliverSm.setCallbackNum (new byte[4]);
				fail ("Invalid CallbackNum value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				// Accepted callback number lengths run from 4 to 19 bytes; the two tries below
				// check 3 and 20, just outside on either side.
				deliverSm.setCallbackNum (new byte[4]);
				deliverSm.setCallbackNum (new byte[19]);
			} catch (SMPPException e) {
				fail ("Could not set CallbackNum value.");
			}
			
			try {
				deliverSm.setCallbackNum (new byte[3]);
				fail ("Invalid CallbackNum value was set.");
			} catch (SMPPException e) {
			}
			
			try {
				deliverSm.setCallbackNum (new byte[20]);
				fail ("Invalid CallbackNum value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setSourceSubaddress (new byte[2]);
				fail ("Invalid SourceSubaddress value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				// Source subaddress accepts 2 to 23 bytes; 24 and 1 are checked as the lengths
				// just outside.
				deliverSm.setSourceSubaddress (new byte[2]);
				deliverSm.setSourceSubaddress (new byte[23]);
			} catch (SMPPException e) {
				fail ("Could not set Source Subaddress value.");
			}
			
			try {
				deliverSm.setSourceSubaddress (new byte[24]);
				fail ("Invalid Source Subaddress value was set.");
			} catch (SMPPException e) {
			}
			
			try {
				deliverSm.setSourceSubaddress (new byte[1]);
				fail ("Invalid Source Subaddress value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setDestSubaddress (new byte[2]);
				fail ("Invalid DestSubaddress value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				// Dest subaddress uses the same 2 to 23 byte range as the source subaddress.
				deliverSm.setDestSubaddress (new byte[2]);
				deliverSm.setDestSubaddress (new byte[23]);
			} catch (SMPPException e) {
				fail ("Could not set Dest Subaddress.");
			}
			
			try {
				deliverSm.setDestSubaddress (new byte[24]);
				fail ("Invalid Dest Subaddress value was set.");
			} catch (SMPPException e) {
			}
			
			try {
				deliverSm.setDestSubaddress (new byte[1]);
				fail ("Invalid Dest Subaddress value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setUserResponseCode (1);
				fail ("Invalid UserResponseCode value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				// User response code and language indicator are int fields round-tripped with 1
				// under version 3.
				deliverSm.setUserResponseCode (1);
			} catch (SMPPException e) {
				fail ("Could not set UserResponseCode value.");
			}
			
			if (deliverSm.getUserResponseCode() != 1) {
				fail ("UserResponseCode value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setLanguageIndicator (1);
				fail ("Invalid LanguageIndicator value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				deliverSm.setLanguageIndicator (1);
			} catch (SMPPException e) {
				fail ("Could not set LanguageIndicator value.");
			}
			
			if (deliverSm.getLanguageIndicator() != 1) {
				fail ("LanguageIndicator value has been corrupted.");
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
		switch (connectionContext.protocolVersion) {
		
		case 2:
			// 3.3 version - this value is not available in 3.3 PDUs
			try {
				deliverSm.setItsSessionInfo (new byte[2]);
				fail ("Invalid ItsSessionInfo value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		case 3:
			// 3.4 version
			try {
				// Only a length of exactly 2 bytes is shown to be accepted; 3 must fail, and no
				// shorter length is tried.
				deliverSm.setItsSessionInfo (new byte[2]);
			} catch (SMPPException e) {
				fail ("Could not set ItsSessionInfo value.");
			}
			
			try {
				deliverSm.setItsSessionInfo (new byte[3]);
				fail ("ItsSessionInfo Session Info value was set.");
			} catch (SMPPException e) {
			}
			
			break;
			
		default:
			fail ("Invalid SMPP version detected.");
		}
		
	}
}
