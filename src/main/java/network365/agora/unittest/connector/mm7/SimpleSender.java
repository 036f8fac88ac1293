/*
 * Builds a multipart MMS message from five files under content/, addresses it to two MMSAddress
 * recipients, and sends it to an MM7 relay. main fills a generic Message container. Its
 * MULTIPART_CONTENT holds one Message per file, and each of those carries the file's raw bytes and
 * a file name. MM7MessageTranscoder turns the container into an MM7 SubmitRequest, which a
 * RelayConnection sends using a user ID and password. createByteArrayFromFile supplies each file's
 * bytes, and any failure along the way is printed as a stack trace before main returns.
 */
package network365.agora.unittest.connector.mm7;

import com.openwave.mms.content.ContentException;
import com.openwave.mms.mm7.APIException;
import com.openwave.mms.mm7.AddressType;
import com.openwave.mms.mm7.Recipient;
import com.openwave.mms.mm7.RelayConnection;
import com.openwave.mms.mm7.SubmitRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.util.ArrayList;

import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.extensions.mm7.MM7Prop;
import network365.agora.api.extensions.mm7.MMSAddress;
import network365.agora.api.extensions.mm7.MMSProp;
import network365.agora.connector.mmsc.mm7.MM7MessageTranscoder;
import network365.agora.connector.mmsc.mm7.MM7TranscoderException;

/**
 * This is a simple test class to send out a mms message using jar file provided by openwave
 * @see network365.agora.api.Message
 */
public class SimpleSender {

    public static void main(String[] arg) {

        try {
            String charSet = "utf-8";
            String text = "Hi this is a Test";
 
            byte[] bytes = null;
            Message msg = MessageFactory.createMessage();             
            Message msg1 = MessageFactory.createMessage();
            Message msg2 = MessageFactory.createMessage();
            Message msg3 = MessageFactory.createMessage();
            Message msg4 = MessageFactory.createMessage();
            Message msg5 = MessageFactory.createMessage();
            Message textMsg = MessageFactory.createMessage();           
            // The content type marks msg as the multipart container. The part messages attached
            // later under MULTIPART_CONTENT get no content type here, only bytes and a file name.
            msg.setString(Prop.CONTENT_TYPE,"application/x-network365-agora-multipart");
            textMsg.setString(Prop.TEXT_CONTENT, text);           
            // Chills.smil
            File smilFile = new File("content/Chills.smil");
            // Each file is read whole before any transcoding. A missing file makes FileInputStream
            // throw FileNotFoundException, an IOException, which ends main through the IOException
            // catch.
            byte[] smil = createByteArrayFromFile(smilFile);
            msg3.setBytes(Prop.BINARY_CONTENT, smil);
            msg3.setString(MMSProp.FILE_NAME , "Chills.smil");
           
            MM7MessageTranscoder obj = new MM7MessageTranscoder();
            
            File imageFile = new File("content/relax.gif");  
            File audioFile = new File("content/yellowfl.gif");
            File textFile  = new File("content/test1.txt");
            File textFile2 = new File("content/test2.txt");
            byte[] text1 = createByteArrayFromFile(textFile);
            byte[] text2 = createByteArrayFromFile(textFile2);
            bytes = createByteArrayFromFile( imageFile );
            byte[] abytes = createByteArrayFromFile(audioFile);
             
            msg2.setBytes(Prop.BINARY_CONTENT, abytes);
            msg2.setString(MMSProp.FILE_NAME , "yellowfl.gif");
            msg1.setBytes(Prop.BINARY_CONTENT, bytes);
            msg1.setString(MMSProp.FILE_NAME , "relax.gif");
            msg4.setBytes(Prop.BINARY_CONTENT, text1);
            msg4.setString(MMSProp.FILE_NAME , "test1.txt");
            msg5.setBytes(Prop.BINARY_CONTENT, text2);
            msg5.setString(MMSProp.FILE_NAME , "test2.txt");
            
            // The array order is the part order handed to the transcoder, with the SMIL
            // presentation first and the two images and two text files after it.
            Message[] prop = {msg3, msg1, msg2, msg4, msg5};
            msg.setPropertySetArray(Prop.MULTIPART_CONTENT , prop);
           
            SubmitRequest req = new SubmitRequest();
            MimeMultipart parts = new MimeMultipart("related");
            MimeBodyPart body = new MimeBodyPart();           
            MimeBodyPart textBody = new MimeBodyPart();
            textBody.setText("Hi,this ia a test", charSet);          
            textBody.setHeader("Content-ID","<tes799>");
            parts.addBodyPart(textBody);

            MMSAddress addr1 = new MMSAddress(0,
                                      1,
                                      "15550100001");
            MMSAddress addr2 = new MMSAddress(1,
                                              2,
                                              "recipient@mail.example");
            ArrayList toList = new ArrayList();    
           
            // toAddress converts each MMSAddress into the element type that setToList takes. The
            // list is raw, so the compiler does not check that type.
            toList.add(addr1.toAddress()); 
            toList.add(addr2.toAddress());
            msg.setToList(toList);
            // The VASP ID, subject and transaction ID are set on msg, and msg is the only input to
            // encodeSubmitRequest below.
            msg.setString(MM7Prop.VASP_ID, "my-id"); 
            msg.setString(Prop.SUBJECT, "MMS Transcoder Testing");
            msg.setString(MM7Prop.TRANSACTION_ID, "11212121");
            req.addRecipient(Recipient.Type.TO, 
	                         AddressType.NUMBER, 
	                         "15550100001");
            req.setSenderAddress("15550100002", 
                                 AddressType.NUMBER);
            req.setSubject("Attachments you wanted...");
            req.setVaspID("test123");
            req.setContent(obj.encodeMessageContent(msg));              
            // encodeSubmitRequest builds a complete SubmitRequest from msg alone, and this object,
            // not req, is the one handed to the relay.
            SubmitRequest transcoded = obj.encodeSubmitRequest(msg);
            RelayConnection re = RelayConnection.createSender("http://mmsc.example:8080/mm7",
                    "YOUR_USER_ID", "YOUR_PASSWORD");
            // sendRequest sends the transcoded request over the connection. Its return value is
            // not kept, so no reply from the relay is examined here.
            re.sendRequest(transcoded);
            
        } catch (APIException e) {
            e.printStackTrace();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (ContentException e) {
            e.printStackTrace();
        } catch (MessagingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }catch (MM7TranscoderException e) {
            e.printStackTrace();
        }
    }
     /**
      * Reads a whole file into a new array sized from File.length, so it handles files up to
      * Integer.MAX_VALUE bytes. read may return fewer bytes than asked, so the loop keeps reading
      * at the advancing offset until the array is full or read returns -1 at end of stream. For
      * example, if a 100-byte file shrinks to 60 bytes during the read, offset stops at 60 and an
      * IOException naming the file is thrown. Bytes added after the length is taken are not read.
      * An empty file yields an empty array without any read.
      */
     private static byte[] createByteArrayFromFile( File file ) throws IOException {
           InputStream is = new FileInputStream( file );
           long length = file.length();
           byte[] bytes = new byte[(int)length];

           int offset = 0;
           int numRead = 0;
           while (offset < bytes.length && (numRead=is.read(bytes, offset,bytes.length-offset))>=0) 
           {
              offset += numRead;
           }

           if (offset < bytes.length) {
               throw new IOException("File read can not be completed "+file.getName());
           }
           is.close();

           return bytes;
     }   
}
