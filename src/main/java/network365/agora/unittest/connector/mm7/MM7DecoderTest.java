/*
 * Builds a multipart/related MIME body from an image file, an audio file and a text part, and
 * decodes it into a fresh Message with decodeMessageContent. setUp also reads both files' raw
 * bytes into bytes1 and bytes2, so the tests can compare decoded content with the originals. The
 * decoded parts are read back as property sets under Prop.MULTIPART_CONTENT: one test looks for
 * TEXT_CONTENT and the other compares BINARY_CONTENT byte by byte. JUnit runs setUp before every
 * test method, so each test works on its own decode, and all files are read relative to the
 * working directory.
 */
package network365.agora.unittest.connector.mm7;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import junit.framework.Assert;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.mm7.MMSProp;
import network365.agora.connector.mmsc.mm7.MM7MessageTranscoder;
import network365.agora.connector.mmsc.mm7.MM7TranscoderException;

/**
 *	Test class to test the proper decoding of the MM7 content.
 */
public class MM7DecoderTest extends TestCase 
{
    MimeMultipart multipart;
    Message message;
    MM7MessageTranscoder obj;
    File file1;
    /**
     * bytes1 holds relax.gif and bytes2 holds chimes.amr, read straight from disk as reference
     * copies.
     */
    byte[] bytes1=null,bytes2=null,bytes3=null;;
    
    public static void main(String[] args) 
    {
        TestRunner.run(suite());
    }

    public static TestSuite suite() 
    {
        return new TestSuite( MM7DecoderTest.class );
    }

    public MM7DecoderTest(String s) 
    {
        super(s);
    }

    /* Creates the Message with the respective contents for decoding them.
     * Message contains a Test Image, a Test Audio Clip and the text "Testing".
     */
    public void setUp() 
    {
        // The "related" subtype is given explicitly rather than left to the MimeMultipart default.
        multipart = new MimeMultipart("related");
        message = MessageFactory.createMessage();
        obj = new MM7MessageTranscoder();
        try 
        {
           file1 = new File("content/relax.gif");
           FileDataSource src1 = new FileDataSource(file1);
           MimeBodyPart part1 = new MimeBodyPart();
           
           part1.setDataHandler(new DataHandler(src1));
           part1.setFileName("relax.gif");
           // FileDataSource derives the content type from the file name through the activation
           // framework's file type map.
           part1.setHeader("Content-type",src1.getContentType());
           // The array is sized from the file length and filled by a single read call.
           bytes1 = new byte[(int)file1.length()];
           FileInputStream is = new FileInputStream(file1);
           is.read(bytes1);
           is.close();
           
           File file2 = new File("content/chimes.amr");
           FileDataSource src2 = new FileDataSource(file2);
           MimeBodyPart part2 = new MimeBodyPart();
           part2.setDataHandler(new DataHandler(src2));
           part2.setFileName("chimes.amr");
           bytes2 = new byte[(int)file2.length()];
           FileInputStream is1 = new FileInputStream(file2);
           is1.read(bytes2);
           is1.close();
           part2.setHeader("Content-type",src2.getContentType());
          
           MimeBodyPart part3 = new MimeBodyPart();
           // setText makes a text/plain part with the body "Testing".
           part3.setText("Testing");
           
           // The order of these calls sets the part indices 0, 1 and 2 that testBinaryContent
           // relies on.
           multipart.addBodyPart(part1);
           multipart.addBodyPart(part2);
           multipart.addBodyPart(part3);
           // Decoding happens here, so any exception fails the test during setUp, before the test
           // method runs.
           obj.decodeMessageContent(message,multipart);
           		
        } catch (MessagingException e) 
        {
        	Assert.fail(e.getMessage());
        }catch (FileNotFoundException e) 
        {
        	Assert.fail(e.getMessage());
        }catch (IOException e) 
        {
        	Assert.fail(e.getMessage());
        }catch (MM7TranscoderException e)
        {
        	Assert.fail(e.getMessage());
        }
    }

    /*
     * Tests to check if the text content is properly decoded.
     */
    public void testTextContent()
    {
    	String text = "";
    	int i=0;
    	try 
		{
    		PropertySet[] props = message.getPropertySetArrayReadOnly(Prop.MULTIPART_CONTENT);
    	 	// Every part is scanned; when several carry TEXT_CONTENT, the last one wins.
    	 	for(;i<props.length;i++)
    		{
    	 		if(props[i].containsProperty(Prop.TEXT_CONTENT))
                    text = props[i].getString(Prop.TEXT_CONTENT);
    		}
		} catch (PropertyNotFoundException e) 
		{
			Assert.fail(e.getMessage());
		}	
    	// The loop leaves i equal to props.length, so the text is asserted only when exactly three
    	// parts were decoded.
    	if(i==3)
    		assertEquals("Testing",text);
    }
    
    /*
     * Tests to check if the binary content is properly decoded
     */
    public void testBinaryContent()
    {
    	byte[] bytes = null;
    	String mimeType = null;
    	int i=0;
    	try 
		{
    		PropertySet[] props = message.getPropertySetArrayReadOnly(Prop.MULTIPART_CONTENT);
    			
    		// i is the position in the full parts array, not a count of binary parts, so the image
    		// must decode at index 0 and the audio at index 1.
    		for(;i<props.length;i++)
	    	{
				if(props[i].containsProperty(Prop.BINARY_CONTENT))
	    		{
		    	 	bytes = props[i].getBytes(Prop.BINARY_CONTENT);
		    	 	mimeType = props[i].getString(MMSProp.FILE_NAME);
		    	 	// Index 0 is compared with relax.gif and index 1 with chimes.amr. The image
		    	 	// length is checked first; the audio loop runs over the decoded length, so decoded
		    	 	// audio longer than the file throws ArrayIndexOutOfBoundsException.
		    	 	if(i==0)
		    	 	{
		    	 	  assertEquals(bytes1.length,bytes.length);
		    	 	  for(int j = 0;j<bytes.length;j++)
		    	 	    assertEquals(bytes1[j],bytes[j]);
		    	 	}
		    	 	if(i==1)
		  		    for(int j = 0;j<bytes.length;j++)
		   		      assertEquals(bytes2[j],bytes[j]);
		    	 	if(i==2)
			  		    for(int j = 0;j<bytes.length;j++)
			   		      assertEquals(bytes2[j],bytes[j]);
		    		    		
	    		}
           }
		} catch (PropertyNotFoundException e) 
		{
			Assert.fail(e.getMessage());
		} 
    }
}
