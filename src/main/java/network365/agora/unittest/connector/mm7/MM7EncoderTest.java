/*
 * Checks that MM7MessageTranscoder reads each MM7 field back out of a prepared Agora message, with
 * one test per encode method. setUp builds a fresh message and transcoder before every test. The
 * message builder records the delivery date in a field, so the earliest-delivery test compares
 * against the same instant. Integer property codes are expected to come back as SubmitRequest enum
 * values; for example, message class 1 should come back as INFORMATIONAL.
 */
package network365.agora.unittest.connector.mm7;

import com.openwave.mms.mm7.SubmitRequest;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.extensions.mm7.MM7Prop;
import network365.agora.api.extensions.mm7.MMSAddress;
import network365.agora.connector.mmsc.mm7.MM7MessageTranscoder;

public class MM7EncoderTest extends TestCase {

	private Message msg; 
	private MM7MessageTranscoder transcoder;
	/**
	 * Set by createModelAgoraMessage and read by testEarliestDelivery, so it holds a value only
	 * after setUp has run.
	 */
	private Date mmsDeliveryDate;
	public MM7EncoderTest(String name) {

		super(name);
	}
	public static void main(String args[])
	{
		TestRunner.run(new TestSuite(MM7EncoderTest.class));
	}
	public void setUp()
	{
		msg = createModelAgoraMessage();
		transcoder = new MM7MessageTranscoder();
	}
	public void testEncodeVASID()
	{
		String VASID = transcoder.encodeVASID(msg);
	  	assertEquals("News",VASID);	
  	
	}
	public void testEncodeServiceCode()
	{
		String serviceCode = transcoder.encodeServiceCode(msg);
		assertEquals("gold-sp33-im42",serviceCode);	
	}
	public void testLinkedID()
	{
		 String linkedID = transcoder.encodeLinkedID(msg);
		 assertEquals("mms00016666",linkedID);	
		 
	}
	public void testEncdeReplyChargingSize()
	{
		int size = transcoder.encodeReplyChargingSize(msg);
		assertEquals(size,1);
	}
	public void testEncodeReadReply()
	{
		boolean readReply = transcoder.encodeReadReply(msg);
		assertTrue(readReply);	
	}
	public void testEncodeDistributionIndicator()
	{
		boolean indicator = transcoder.encodeDistributionIndicator(msg);
		assertTrue(indicator);		
	}
	public void testEarliestDelivery()
	{
		// Calendar.equals compares the instant and also settings such as time zone and first day
		// of week, so this passes only if the encoder's Calendar uses the same defaults as
		// Calendar.getInstance here.
		Calendar date =  transcoder.encodeEarliestDeliveryTime(msg);
		Calendar cal = Calendar.getInstance();
		cal.setTime(mmsDeliveryDate);
		assertEquals(date,cal);			
	}
	public void testEncodePriority()
	{
		// The message sets Prop.PRIORITY to 0, which the encoder is expected to map to LOW;
		// CHARGED_PARTY 0 is likewise expected to map to SENDER below.
		assertEquals(SubmitRequest.Priority.LOW,transcoder.encodePriority(msg));		
	}
	public void testEncodeChargeParty()
	{
		assertEquals(SubmitRequest.ChargedParty.SENDER,transcoder.encodeChargedParty(msg));	
	}
	public void testEncodeMessageClass()
	{
		assertEquals(SubmitRequest.MessageClass.INFORMATIONAL,transcoder.encodeMessageClass(msg));
	}
	private Message createModelAgoraMessage() {
		Message agoraMM7Message = MessageFactory.createMessage();

		// Captured once per message, so the subject text and DELIVERY_DATE carry the same instant.
		mmsDeliveryDate = new Date(System.currentTimeMillis());

		agoraMM7Message.setString(MM7Prop.TRANSACTION_ID, "vas0001-sub");
		agoraMM7Message.setString(MM7Prop.VASP_ID, "TNN");
		agoraMM7Message.setString(MM7Prop.VAS_ID, "News");
		agoraMM7Message.setInt(MM7Prop.MESSAGE_TYPE, 0);
		agoraMM7Message.setString(MM7Prop.SERVICE_CODE, "gold-sp33-im42");
		agoraMM7Message.setString(MM7Prop.LINKED_ID, "mms00016666");
		agoraMM7Message.setInt(MM7Prop.MESSAGE_CLASS, 1);
		agoraMM7Message.setInt(MM7Prop.REPLY_CHARGING_SIZE,1);
		agoraMM7Message.setString(Prop.SUBJECT,"MDP Test MM7-News for :" + mmsDeliveryDate);
		
		agoraMM7Message.setBoolean(MM7Prop.READ_REPLY,true );
		agoraMM7Message.setBoolean(MM7Prop.DISTRIBUTION_INDICATOR,true);
		agoraMM7Message.setInt(MM7Prop.CHARGED_PARTY,0);
		
		agoraMM7Message.setInt(Prop.PRIORITY, 0);
		agoraMM7Message.setDate(Prop.DELIVERY_DATE, mmsDeliveryDate);
		
		// The recipient list holds the single converted address built by modelAgoraAddress.
		ArrayList mmsAddressList = modelAgoraAddress();
		agoraMM7Message.setToList(mmsAddressList);
		
		agoraMM7Message.setString(Prop.CONTENT_TYPE, "application/x-network365-agora-multipart");
		
		return agoraMM7Message;


	}

	/**
	 * Builds an array of MMSAddress objects and converts each with toAddress into a raw ArrayList,
	 * the form passed to setToList; with noOfAdddress set to 1, the loop runs once, for i = 0.
	 */
	private ArrayList modelAgoraAddress()
	{
		int noOfAdddress = 1;
		MMSAddress[] messageAddress = new MMSAddress[noOfAdddress];
 		messageAddress[0]= new MMSAddress(0, 0,"94700000001");
 	
		ArrayList mmsAddressList = new ArrayList();
	
		for(int i = 0; i <= noOfAdddress - 1; i++)
		{
				mmsAddressList.add(messageAddress[i].toAddress());			
		}
		return mmsAddressList;
 	}
}
