/*
 * Checks that MM7MessageTranscoder turns a message's recipient list into MM7 Recipient objects and
 * back. setUp builds a fresh message whose to-list holds four MMSAddress values; the assertions
 * treat the first constructor argument as getTOA and the second as getTORA. The encoding tests
 * read each Recipient from encodeDestinationAddresses and compare it with the source address at
 * the same index, so they depend on the encoder keeping list order. The decoding test encodes and
 * then decodes into an empty message and checks each Prop.TO property set, and a last test checks
 * isAddressType on a message with no address.
 */
package network365.agora.unittest.connector.mm7;

import com.openwave.mms.mm7.AddressType;
import com.openwave.mms.mm7.Recipient;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Vector;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.mm7.MMSAddress;
import network365.agora.api.extensions.mm7.MMSProp;
import network365.agora.connector.mmsc.mm7.MM7MessageTranscoder;
import network365.agora.connector.mmsc.mm7.MM7TranscoderException;

public class MM7AddressTranscoderTest extends TestCase
{
	private Message msg;
	private MM7MessageTranscoder obj;
	/**
	 * Kept as fields so each test can compare encoded or decoded values against the source
	 * addresses.
	 */
	MMSAddress addr1;
	MMSAddress addr2;
	MMSAddress addr3;
	MMSAddress addr4;
	
	public static void main(String[] args)
	{
		TestRunner.run(suite());
	}

	public static TestSuite suite()
	{
		return new TestSuite( MM7AddressTranscoderTest.class );
	}

	public MM7AddressTranscoderTest( String s)
	{
		super(s);
	}

	public void setUp()
	{
		msg = MessageFactory.createMessage();
		obj = new MM7MessageTranscoder();
		
		// The pairs map to the expectations below: (0,2) TO and EMAIL, (0,1) TO and NUMBER, (1,2)
		// CC and EMAIL, (2,3) BCC and SHORTCODE.
		addr1 = new MMSAddress(0,2,"first.user@mail.example");
		addr2 =  new MMSAddress(0,1,"700000001");
		addr3 =  new MMSAddress(1,2,"second.user@mail.example");
		addr4 =  new MMSAddress(2,3,"256");
		
		ArrayList list = new ArrayList();
		// Entries go in as toAddress() results, in the order the tests index them.
		list.add(addr1.toAddress());
		list.add(addr2.toAddress());
		list.add(addr3.toAddress());
		list.add(addr4.toAddress());
		
		msg.setToList(list);
	}
	
	public void tearDown()
	{
		msg = null;
		obj = null;
	}
//    encodeDestinationAddresses
	public void testAddresses()
	{
		try
		{
		   	// i indexes a fixed array of four; a fifth recipient would throw
		   	// ArrayIndexOutOfBoundsException, and fewer would leave nulls that fail the
		   	// comparisons.
		   	int i = 0;
		   	Vector vect = obj.encodeDestinationAddresses(msg);
		   	String[] addrs = new String[4];
		   	for(Iterator it = vect.iterator();it.hasNext();)
		   	{
		   	  Recipient r = ((Recipient)it.next());
		   	  addrs[i] = r.getAddress();
		   	  i++;
		   	}
		   	
		   	// The branches compare position j with the address built for that position, e.g.
		   	// addrs[3] must equal "256".
		   	for(int j=0;j<4;j++)
		   	{
		   		if(j==0)
		   			assertEquals(addr1.getAddress(),addrs[j]);
		   		if(j==1)
		   			assertEquals(addr2.getAddress(),addrs[j]);
		   		if(j==2)
		   			assertEquals(addr3.getAddress(),addrs[j]);
		   		if(j==3)
		   			assertEquals(addr4.getAddress(),addrs[j]);
		   	}
		}catch(MM7TranscoderException e)
		{
			Assert.fail(e.getMessage());
		}
		
	}
	  	
	public void testType()
	{
		try
		{
		   	int i = 0;
		   	Vector vect = obj.encodeDestinationAddresses(msg);
		   	Recipient.Type[] type = new Recipient.Type[4];
		   	
		   	for(Iterator it = vect.iterator();it.hasNext();)
		   	{
		   	  Recipient r = ((Recipient)it.next());
		   	  type[i] = r.getType();
		   	  i++;
		   	}
		   	
		   	for(int j=0;j<4;j++)
		   	{
		   		// Both the encoded type and the source TOA are checked, e.g. index 2, built as
		   		// (1,2), must come out CC.
		   		if(j==0)
		   			assertTrue(type[j] == Recipient.Type.TO && addr1.getTOA() == 0);
		   		if(j==1)
		   			assertTrue(type[j] == Recipient.Type.TO && addr2.getTOA() == 0 );
		   		if(j==2)
		   			assertTrue(type[j] == Recipient.Type.CC && addr3.getTOA() == 1);
		   		if(j==3)
		   			assertTrue(type[j] == Recipient.Type.BCC && addr4.getTOA() == 2);
		   	}
		}catch(MM7TranscoderException e)
		{
			Assert.fail(e.getMessage());
		}
	}
	

	public void testAddressType()
	{
		try
		{
		   	int i = 0;
		   	Vector vect = obj.encodeDestinationAddresses(msg);
		   	AddressType[] type = new AddressType[4];
		   	
		   	for(Iterator it = vect.iterator();it.hasNext();)
		   	{
		   	  Recipient r = ((Recipient)it.next());
		   	  type[i] = r.getAddressType();
		   	  i++;
		   	}
		   	
		   	for(int j=0;j<4;j++)
		   	{
		   		// The second constructor argument drives the address type, e.g. addr4 built with 3
		   		// must come out SHORTCODE.
		   		if(j==0)
		   			assertTrue(type[j] == AddressType.EMAIL && addr1.getTORA() == 2);
		   		if(j==1)
		   			assertTrue(type[j] == AddressType.NUMBER && addr2.getTORA() == 1 );
		   		if(j==2)
		   			assertTrue(type[j] == AddressType.EMAIL && addr3.getTORA() == 2);
		   		if(j==3)
		   			assertTrue(type[j] == AddressType.SHORTCODE && addr4.getTORA() == 3);
		   	}
		}catch(MM7TranscoderException e)
		{
			Assert.fail(e.getMessage());
		}
	}
	
  	//decodeRecipientAddresses
	public void testAddressDecoder()
	{
		Message newMsg = MessageFactory.createMessage();
		try
		{
			// The decode target is a new empty message, so any TO entries on it come only from the
			// encoder's output.
			obj.decodeRecipientAddresses(newMsg,obj.encodeDestinationAddresses(msg));
			PropertySet[] props = newMsg.getPropertySetArrayReadOnly( Prop.TO );
			
			// An empty props array makes this loop run zero times, and no assertion is made.
			for(int i=0;i<props.length;i++)
			{
				String addr = props[i].getString(Prop.ADDRESS);
				// RECIPIENT_TYPE and MM_ADDRESS_TYPE are read back as ints and compared with
				// getTOA and getTORA.
				int type    = props[i].getInt(Prop.RECIPIENT_TYPE);
				int aType   = props[i].getInt(MMSProp.MM_ADDRESS_TYPE);
				if( i==0 )
				{
					assertEquals(addr,addr1.getAddress());
					assertEquals(type,addr1.getTOA());
					assertEquals(aType,addr1.getTORA());
				}
				if ( i==1 )
				{	
					assertEquals(addr,addr2.getAddress());
					assertEquals(type,addr2.getTOA());
					assertEquals(aType,addr2.getTORA());
				}
				if ( i == 2 )
				{	
					assertEquals(addr,addr3.getAddress());
					assertEquals(type,addr3.getTOA());
					assertEquals(aType,addr3.getTORA());
				}
				if ( i == 3 )
				{	
					assertEquals(addr,addr4.getAddress());
					assertEquals(type,addr4.getTOA());
					assertEquals(aType,addr4.getTORA());
				}
			}
		}catch(PropertyNotFoundException e)
		{
			Assert.fail(e.getMessage());
		}catch(MM7TranscoderException e){
			Assert.fail(e.getMessage());
		}
	}
	
	public void testMMSAddresses()
	{
		Message propAddress = MessageFactory.createMessage();
		propAddress.setString(Prop.SUBJECT,"tets");
		// A message holding only a subject must not be treated as an address.
		assertEquals(false,MMSAddress.isAddressType(propAddress));
	}

}
