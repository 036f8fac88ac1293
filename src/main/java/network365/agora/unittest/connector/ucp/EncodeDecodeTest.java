/*
 * Checks that the UCP codec in ProtocolDataUnit reproduces its input. testPduBounce wraps each
 * sample message in start and end of text bytes, decodes it and re-encodes it, then requires the
 * output to match the input byte for byte. The other tests fill in one request object, attach it
 * to a fresh ProtocolDataUnit with transaction reference 0, call encode, and check that getObject
 * still returns an object of the same request class. Each test reports a failure by printing
 * details to standard output and then calling fail.
 */
package network365.agora.unittest.connector.ucp;

import java.io.UnsupportedEncodingException;

import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.ucp.CallInputRequest;
import network365.agora.connector.smsc.ucp.DecodeException;
import network365.agora.connector.smsc.ucp.DeliveryNotificationRequest;
import network365.agora.connector.smsc.ucp.DeliveryShortMessageRequest;
import network365.agora.connector.smsc.ucp.EncodeException;
import network365.agora.connector.smsc.ucp.ProtocolDataUnit;
import network365.agora.connector.smsc.ucp.ProtocolException;
import network365.agora.connector.smsc.ucp.SubmitShortMessageRequest;
import network365.agora.connector.smsc.ucp.UcpObject;

/**
 * Test the encode/decode of UCP objects
 *
 */
public class EncodeDecodeTest
    extends TestCase {

    /**
     * Sample UCP messages without framing bytes, each a run of slash separated fields: a two digit
     * reference, a five digit length, O or R, a two digit operation code, the operation fields,
     * and a two character final field. The length counts every character of the string; for
     * example "12/00022/R/01/N/02//03" is 22 characters long. Because the test compares bytes
     * exactly, encode must reproduce empty fields, leading zeros and field order as given here.
     * The last entry uses the same addresses and message type as testCallInputRequest.
     */
    private static final String[] bounceTests = {
        "01/00045/O/30/66677789///1//////68656C6C6F/CE",
        "01/00041/R/30/A//66677789:180594141236/F3",
        "01/00052/O/30/66677789///1/558/0138////68656C6C6F/3A",
        "01/00041/R/30/A//66677789:180594141430/EF",
        "00/00070/O/01/01234567890/09876543210//3/53686F7274204D657373616765/D9",
        "00/00041/O/01/0888444///2/716436383334/C5",
        "06/00043/R/01/A/01234567890:090196103258/4E",
        "12/00022/R/01/N/02//03",
        "05/00059/O/02/3/01111/02222/03333/0123456789//3/534D5343/52",
        "17/00069/O/02/5/01111/02222/03333/04444/05555/0123456789//2/563444/44",
        "82/00059/R/02/A/0654321:090196113940,065432:090196113940/86",
        "47/00022/R/02/N/01//0B",
        "15/00058/O/03/01234568/0756663/2435/0//////////3/434D47/1B",
        "22/00067/O/03/01234568/0756663//0////////1/0602961500/2/89123334/CF",
        "01/00038/R/03/A/066666:090296103355/4F",
        "01/00022/R/03/N/22//05",
        "56/00089/O/30/0123456/0568243//1/0296877842/0139////454D492073706563696669636174696F6E/D4",
        "44/00077/O/30/0673845336//////1/1003961344/1203961200/4D657373616765204F4B/27",
        "10/00039/R/30/A//067345:070295121212/6F",
        "11/00022/R/30/N/24//08",
        "02/00035/O/31/0234765439845/0139/A0",
        "04/00024/R/31/A//0003/5D",
        "00/00022/R/31/N/06//07",
        "18/00113/O/51/012345/09876//1/1920870340125000/4/0539//////3012961212//////3//4D657373616765203531/////////////CD",
        "39/00099/O/51/0657467/078769//1//7//1/0545765/0122/1/0808971800///////4/32/F5AA34DE////1/////////65",
        "00/00039/R/51/A//012234:090996101010/68",
        "00/00022/R/51/N/31//07",
        "00/00120/O/52/076523578/07686745/////////////120396111055////3//43616C6C20796F75206261636B206C617465722E///0//////////A3",
        "00/00039/R/52/A//076567:010196010101/6C",
        "00/00022/R/52/N/01//05",
        "00/00234/O/53/1299998/3155555/////////////090196161057/1/108/090196161105/3//4D65737361676520666F7220333135353535352C2077697468206964656E74696669636174696F6E2039363031303931363130353720686173206265656E206275666665726564/////////////1F",
        "00/00032/R/53/A/020296020202//F2",
        "00/00022/R/53/N/02//07",
        "00/00087/O/54/012345/0111111//////1/0654321/0100/////010197120501////3///////////////4C",
        "00/00039/R/54/A//012345:020197120005/65",
        "00/00022/R/54/N/04//0A",
        "65/00066/O/55/0786483/0786875676////////////////////////////////7B",
        "00/00032/R/55/A//030395030303/F8",
        "09/00022/R/55/N/02//12",
        "12/00115/O/56/0546546/08456556/////////////////3//39363039303131313339343420393630383038313232323232/////////////2A",
        "10/00032/R/56/A//040497161604/07",
        "00/00022/R/56/N/01//09",
        "17/00098/O/57/55555//////////////////3//44657374696E6174696F6E3A203036363636363620/1////////////37",
        "00/00020/R/57/A///9A",
        "47/00022/R/57/N/02//16",
        "22/00188/O/58/55555//////////////////3//44657374696E6174696F6E2030363636363636206964656E74696669636174696F6E3A2039363031313030393130343320686173206265656E2064656C657465642E/1////////////FF",
        "00/00029/R/58/A//064564565/7D",
        "00/00027/R/58/N/02/07567/1A",
        "02/00059/O/60/07656765/2/1/1/50617373776F7264//0100//////61",
        "00/00019/R/60/A//6D",
        "00/00022/R/60/N/01//04",
        "00/00058/O/61/04568768///2///0100/1920870340094000//5///06",
        "00/00019/R/61/A//6E",
        "00/00022/R/61/N/02//06",
        "00/00070/O/01/9876543210/0123456789//3/5468697320697320612074657374/BC"
    };

    /**
     * Constructor
     *
     * @param name  test name
     */
    public EncodeDecodeTest(String name) {
        // TestSuite builds one instance per test method, and the name selects which method runs.
        super(name);
    }

    /**
     * test PDU decode and re-encode.
     */
    public void testPduBounce() {
        // i is declared outside the try so that every catch block can report the index of the
        // message that failed.
        int i = 0;

        try {
            for (i = 0; i < bounceTests.length; i++) {
                // getBytes with a named charset throws the checked UnsupportedEncodingException,
                // which is handled by its own catch block below.
                byte[] bytes = bounceTests[i].getBytes("US-ASCII");
                // Two extra bytes hold the framing. A 22 character sample gives a 24 byte buffer:
                // byte 0 is the start byte, bytes 1 to 22 are the text, and byte 23 is the end
                // byte.
                byte[] in = new byte[ bytes.length + 2 ];

                in[ 0 ] = 2;                                    // start of text
                // The text is copied from offset 1 so that index 0 stays free for the start byte.
                System.arraycopy(bytes, 0, in, 1, bytes.length);
                in[ 1 + bytes.length ] = 3;                     // end of text

                ProtocolDataUnit pdu = new ProtocolDataUnit();

                // The whole framed buffer is passed from offset 0, so decode sees both framing
                // bytes. The output of encode is then expected to include the same framing, or the
                // comparison below fails.
                pdu.decode(in, 0, in.length);                   // decode the buffer containing the PDU
                byte[] out = pdu.encode();                      // encode the PDU

                // The lengths are compared first so that the byte loop below never reads past the
                // end of out.
                if (in.length != out.length) {
                    fail("Decode/Encode length mismatch for PDU " + i);
                }

                // Stops at the first byte that differs, after printing both buffers as text so
                // that the two messages can be compared by eye.
                for (int j = 0; j < in.length; j++) {          // compare the original buffer and the buffer generated by the encode
                    if (in[ j ] != out[ j ]) {
                        System.out.println("Decode/Encode mismatch for PDU " + i);
                        System.out.println("  in : " + new String(in, "US-ASCII"));
                        System.out.println("  out: " + new String(out, "US-ASCII"));
                        fail();
                    }
                }
            }
        }
        catch (DecodeException e) {
            // DecodeException and EncodeException both have getErrorCode, so their handlers print
            // the code along with the message and the index i.
            System.out.println("DecodeException for PDU " + i);
            System.out.println("   " + e.getMessage());
            System.out.println("   code = " + e.getErrorCode());
            e.printStackTrace();

            fail();
        }
        catch (EncodeException e) {
            System.out.println("EncodeException for PDU " + i);
            System.out.println("   " + e.getMessage());
            System.out.println("   code = " + e.getErrorCode());
            e.printStackTrace();

            fail();
        }
        catch (ProtocolException e) {
            // ProtocolException is reported with its message and stack trace, but with no error
            // code.
            System.out.println("ProtocolException for PDU " + i);
            System.out.println("   " + e.getMessage());
            e.printStackTrace();

            fail();
        }
        catch (UnsupportedEncodingException e) {
            System.out.println("Runtime doesn't support US-ASCII encoding!");

            fail();
        }
        catch (Throwable e) {
            // The Throwable handler catches anything not handled above, such as runtime exceptions
            // from the codec, so that every failure still reports which message it was processing.
            System.out.println("Unexpected exception for PDU " + i);
            e.printStackTrace();

            fail();
        }
    }

    /**
     * test CallInputRequest encode/decode
     */
    public void testCallInputRequest() {
        try {
            // Builds the request from setters alone. It is never decoded from text here, so this
            // test exercises only the encode path and the object held by the unit.
            CallInputRequest cir = new CallInputRequest();

            cir.setRecipientAddress("9876543210");
            cir.setOriginatorAddress("0123456789");
            cir.setMessageType(3);
            cir.setMessageBody("This is a test");

            ProtocolDataUnit pdu = new ProtocolDataUnit();
            // The object is attached before the transaction reference is set and before encode is
            // called. encode works from whatever object the unit holds at that point.
            pdu.setObject(cir);
            pdu.setTransactionReference(0);
            // The encoded bytes are discarded. Only the absence of an exception and the class of
            // getObject are checked.
            pdu.encode();

            UcpObject o = pdu.getObject();

            // Checks the runtime class only; the field values of the returned object are not
            // compared with the ones set above.
            if (!(o instanceof CallInputRequest)) {
                System.out.println("re-decoding CallInputRequest generated incorrect object");
                System.out.println("Got: " + o.toString());
                fail();
            }
        }
        catch (EncodeException e) {
            System.out.println("Unexpected encode exception on CallInputRequest");
            e.printStackTrace();
            fail();
        }
        catch (DecodeException e) {
            System.out.println("Unexpected decode exception on CallInputRequest");
            e.printStackTrace();
            fail();
        }
    }

    /**
     * test SubmitShortMessageRequest encode/decode
     */
    public void testSubmitShortMessageRequest() {
        try {
            // Sets many of the optional fields so that encode must format each of them, including
            // the time strings, the integer flags and a numeric body used with message type 2.
            SubmitShortMessageRequest ssmr = new SubmitShortMessageRequest();

            ssmr.setRecipientAddress("353867654321");
            ssmr.setOriginatorAddress("353861234567");
            ssmr.setOriginatorAuthCode("12345678");
            ssmr.setNotificationRequest(1);
            ssmr.setNotificationType(1);
            ssmr.setDeferredDeliveryRequested(1);
            ssmr.setDeferredDeliveryTime("0101031800");
            ssmr.setValidityPeriod("0101041800");
            ssmr.setReplacePid(0);
            ssmr.setMessageType(2);
            ssmr.setNumericBody("1234567890");
            ssmr.setPriorityRequested(1);
            ssmr.setDataCodingScheme(1);
            ssmr.setMessageClass(2);
            ssmr.setReplyPath(1);

            // A new unit is created for each test, so no state from another test's encode carries
            // over.
            ProtocolDataUnit pdu = new ProtocolDataUnit();

            pdu.setObject(ssmr);
            pdu.setTransactionReference(0);
            pdu.encode();

            UcpObject o = pdu.getObject();

            if (!(o instanceof SubmitShortMessageRequest)) {
                System.out.println("Re-decoding SubmitShortMessage request generated incorrect object");
                System.out.println("Got: " + o.toString());
                fail();
            }
        }
        catch (EncodeException ex) {
            // Unlike the other tests, these handlers print only the exception message and no stack
            // trace.
            System.out.println("Encode exception on SubmitShortMessageRequest");
            System.out.println(ex.getMessage());
            fail();
        }
        catch (DecodeException ex) {
            System.out.println("Decode exception on SubmitShortMessageRequest");
            System.out.println(ex.getMessage());
            fail();
        }
    }

    /**
     * test DeliveryShortMessageRequest encode/decode
     */
    public void testDeliveryShortMessageRequest() {
        try {
            // Fills in the fields this request shares with the submit request, plus a service
            // centre timestamp and the more messages flag, and then runs the same encode and class
            // check.
            DeliveryShortMessageRequest dsmr = new DeliveryShortMessageRequest();

            dsmr.setRecipientAddress("353867654321");
            dsmr.setOriginatorAddress("353861234567");
            dsmr.setValidityPeriod("0101041800");
            dsmr.setReplacePid(0);
            dsmr.setServiceCenterTimestamp("010101180000");
            dsmr.setMessageType(2);
            dsmr.setNumericBody("1234567890");
            dsmr.setMoreMessagesToSend(1);
            dsmr.setDataCodingScheme(1);
            dsmr.setMessageClass(2);
            dsmr.setReplyPath(1);

            ProtocolDataUnit pdu = new ProtocolDataUnit();

            pdu.setObject(dsmr);
            pdu.setTransactionReference(0);
            pdu.encode();

            UcpObject o = pdu.getObject();

            if (!(o instanceof DeliveryShortMessageRequest)) {
                System.out.println("Re-decoding DeliveryShortMessage request generated incorrect object");
                System.out.println("Got: " + o.toString());
                fail();
            }
        }
        catch (EncodeException ex) {
            System.out.println("Encode exception on DeliveryShortMessageRequest");
            ex.printStackTrace();
            fail();
        }
        catch (DecodeException ex) {
            System.out.println("Decode exception on DeliveryShortMessageRequest");
            ex.printStackTrace();
            fail();
        }
    }

    /**
     * test DeliveryNotificationRequest encode/decode
     */
    public void testDeliveryNotificationRequest() {
        try {
            // Fills in the fields that describe a delivery status: two timestamps, a status and a
            // reason code. It then runs the same encode and class check as the other object tests.
            DeliveryNotificationRequest dnr = new DeliveryNotificationRequest();

            dnr.setRecipientAddress("353867654321");
            dnr.setOriginatorAddress("353861234567");
            dnr.setServiceCenterTimestamp("010101180000");
            dnr.setDeliveryStatus(0);
            // The reason code 0x7F is 127 in decimal. encode has to turn this integer into the
            // text field of the message.
            dnr.setDeliveryStatusReasonCode(0x7F);
            dnr.setDeliveryTimestamp("020202181500");
            dnr.setMessageType(3);
            dnr.setMoreMessagesToSend(1);

            ProtocolDataUnit pdu = new ProtocolDataUnit();

            pdu.setObject(dnr);
            pdu.setTransactionReference(0);
            pdu.encode();

            UcpObject o = pdu.getObject();

            if (!(o instanceof DeliveryNotificationRequest)) {
                System.out.println("Re-decoding DeliveryNotification request generated incorrect object");
                System.out.println("Got: " + o.toString());
                fail();
            }
        }
        catch (EncodeException ex) {
            System.out.println("Encode exception on DeliveryNotificationRequest");
            ex.printStackTrace();
            fail();
        }
        catch (DecodeException ex) {
            System.out.println("Decode exception on DeliveryNotificationRequest");
            ex.printStackTrace();
            fail();
        }
    }

    /**
     * Run the test directly from class
     *
     * @param args  not used
     */
    public static void main(String[] args) {
        // Builds a suite from every public test method in the class and runs it with the text
        // runner, which prints the results to the console.
        TestRunner.run(new TestSuite(EncodeDecodeTest.class));
    }
}
