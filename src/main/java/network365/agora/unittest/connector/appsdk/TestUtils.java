/*
 * Shared helpers for the connector tests. delay pauses the calling thread. createMessage builds a
 * text/plain message with a single sender and a single recipient, both SMS or both SMTP, and
 * compareMessages checks two such messages field by field and throws an Exception naming the first
 * difference. setConfigurationProperties writes the primary and alternative server keys that a
 * ConnectionFactory reads, passing each host through hostSetting so listed lab hosts can be
 * redirected to this machine.
 */
package network365.agora.unittest.connector.appsdk;

import java.util.ArrayList;
import java.util.Properties;

import network365.agora.api.Address;
import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.extensions.sms.SMSAddress;
import network365.agora.api.extensions.smtp.SMTPAddress;

public class TestUtils {

  /**
   * Type codes that choose the address class in createMessage and compareMessages; any other value
   * is treated as unsupported.
   */
  public static int SMS_ADDRESS_TYPE = 0;
  public static int SMTP_ADDRESS_TYPE = 1;

  public static void delay(int seconds)
  {
    try
    {
      // The sleep time is computed as an int in milliseconds, so a very large seconds value
      // overflows. An interrupt ends the pause early without any signal to the caller.
      Thread.sleep(seconds * 1000);
    }
    catch (InterruptedException e)
    {
    }
  }

  public static Message createMessage(int msgType, String from, String to, String msgBody)
  {
    ArrayList fromAddressList=null, toAddressList=null;
    // For an unknown type the method returns null before any Message is created.
    if (msgType == SMS_ADDRESS_TYPE)
      {
        Address fromAddress =
            new SMSAddress( from ).toAddress();
        fromAddressList = new ArrayList();
        fromAddressList.add( fromAddress );

        Address toAddress =
          new SMSAddress( to ).toAddress();
        toAddressList = new ArrayList();
        toAddressList.add( toAddress );
      }
      else if (msgType == SMTP_ADDRESS_TYPE)
      {
        Address fromAddress =
            new SMTPAddress( from, null ).toAddress();
        fromAddressList = new ArrayList();
        fromAddressList.add( fromAddress );

        Address toAddress =
          new SMTPAddress( to, null ).toAddress();
        toAddressList = new ArrayList();
        toAddressList.add( toAddress );
      }
      else
      {
        return null;
      }
      // Built only after both address lists exist, so an unsupported type never produces a
      // half-filled message.
      Message message = MessageFactory.createMessage();

       message.setFromList( fromAddressList );
       message.setToList( toAddressList );

      // Set the body
      message.setString( Prop.CONTENT_TYPE, "text/plain" );
      message.setString( Prop.TEXT_CONTENT, msgBody );

      return message;
    }

  public static void compareMessages(int msgType, Message msg1, Message msg2)
    throws Exception
  {
    try
    {
      // getFromList and getToList fill the list they are given rather than returning one.
      ArrayList fromList1 = new ArrayList();
      ArrayList toList1 = new ArrayList();
      msg1.getFromList(fromList1);
      msg1.getToList(toList1);

      String msgContentType1 = msg1.getString(Prop.CONTENT_TYPE),
             msgText1 = msg1.getString(Prop.TEXT_CONTENT);

      ArrayList fromList2 = new ArrayList();
      ArrayList toList2 = new ArrayList();
      msg2.getFromList(fromList2);
      msg2.getToList(toList2);

      String msgContentType2 = msg2.getString(Prop.CONTENT_TYPE),
             msgText2 = msg2.getString(Prop.TEXT_CONTENT);

      // Content type and text are checked before addresses. A null value in msg1 makes equals
      // throw a NullPointerException instead of reporting a difference.
      if (! msgContentType1.equals(msgContentType2))
        throw new Exception("Different Content types: " + msgContentType1 + ", " + msgContentType2);
      if (! msgText1.equals(msgText2))
        throw new Exception("Different bodies: " + msgText1 + ", " + msgText2);

      // Only the first sender and first recipient are compared, each by its toString form, so
      // extra addresses are ignored. An empty list throws IndexOutOfBoundsException.
      if (msgType == SMS_ADDRESS_TYPE)
      {
        SMSAddress fromAddress1 = SMSAddress.fromAddress((Address)fromList1.get(0)),
            toAddress1 = SMSAddress.fromAddress((Address)toList1.get(0)),
            fromAddress2 = SMSAddress.fromAddress((Address)fromList2.get(0)),
            toAddress2 = SMSAddress.fromAddress((Address)toList2.get(0));

        if (! fromAddress1.toString().equals(fromAddress2.toString()))
          throw new Exception("Different originators: " + fromAddress1.toString() + ", " + fromAddress2.toString());
        if (! toAddress1.toString().equals(toAddress2.toString()))
          throw new Exception("Different destinations: " + toAddress1.toString() + ", " + toAddress2.toString());
      }
      else if (msgType == SMTP_ADDRESS_TYPE)
      {
        SMTPAddress fromAddress1 = SMTPAddress.fromAddress((Address)fromList1.get(0)),
            toAddress1 = SMTPAddress.fromAddress((Address)toList1.get(0)),
            fromAddress2 = SMTPAddress.fromAddress((Address)fromList2.get(0)),
            toAddress2 = SMTPAddress.fromAddress((Address)toList2.get(0));

        if (! fromAddress1.toString().equals(fromAddress2.toString()))
          throw new Exception("Different originators: " + fromAddress1.toString() + ", " + fromAddress2.toString());
        if (! toAddress1.toString().equals(toAddress2.toString()))
          throw new Exception("Different destinations: " + toAddress1.toString() + ", " + toAddress2.toString());
      }
      else
      {
        throw new Exception("unsupported message type");
      }
    }
    catch (Exception e)
    {
      // Rethrows the exception unchanged, so callers see exactly what the checks threw.
      throw e;
    }
  }

  /**
   * Set a Properties object with the required values to create an object of type
   * ConnectionFactory. This includes details on the primary and alternative servers or gateways.
   *
   * @param primaryHost
   * @param primaryPort
   * @param primaryWeighting
   * @param noOfAlternatives
   * @param altDetails - array with {host: Port: LoadBalancingWeighting}
   * @param retryInterval
   * @param mode
   * @return The Properties object with the config details.
   */
  public static Properties setConfigurationProperties(
      String primaryHost,
      String primaryPort,
      String primaryWeighting,
      int noOfAlternatives,
      String[][] altDetails,
      String retryInterval,
      String mode
    )
  {
    Properties props = new Properties();

    // primary details
    props.setProperty("mzone.agora.connector.host", hostSetting(primaryHost));
    props.setProperty("mzone.agora.connector.port", primaryPort);
    if (primaryWeighting!= null)
      props.setProperty("mzone.agora.connector.loadBalanceWeighting", primaryWeighting);

    // alternative server details
    String alternatives="";
    // With zero alternatives the property is set to an empty string. Otherwise every name has a
    // leading space.
    for (int i=0; i<noOfAlternatives; i++)
    {
      // space-separated list of alternative names, e.g. " 0 1"
      alternatives = alternatives + " " + String.valueOf(i);
    }

    // alternatives and individual alternative details
    props.setProperty("mzone.agora.connector.alternatives", alternatives);

    // altDetails needs at least noOfAlternatives rows of three entries (host, port, weighting). A
    // null weighting just leaves out that alternative's loadBalanceWeighting key.
    for (int i=0; i<noOfAlternatives; i++)
    {
      // host and port for each alternative
      props.setProperty("mzone.agora.connector.alternatives." + i + ".host", hostSetting(altDetails[i][0]));
      props.setProperty("mzone.agora.connector.alternatives." + i + ".port", altDetails[i][1]);
      if (altDetails[i][2]!= null)
        props.setProperty("mzone.agora.connector.alternatives." + i + ".loadBalanceWeighting", altDetails[i][2]);
    }

    // global properties
    props.setProperty("mzone.agora.connector.retryinterval", retryInterval);            // global retryInterval
    // Properties rejects null values, so retryInterval, mode, primaryPort and each alternative's
    // host and port must be non-null or setProperty throws.
    props.setProperty("mzone.agora.connector.mode", mode);                              // global mode

    return props;
  }

  /**
   * The tests name lab servers (192.168.0.x). Each is read from the system property
   * "agora.test.host.<lab address>", which points it at a loopback address of this machine.
   */
  private static String hostSetting(String host)
  {
    // Each row pairs a lab host with its default loopback target. Only an exact string match is
    // mapped: a listed host with no system property set returns its paired loopback address, and
    // any other host, including null, is returned unchanged.
    String[][] lab = {{"192.168.0.220", "127.0.0.2"}, {"192.168.0.138", "127.0.0.3"}, {"192.168.0.80", "127.0.0.4"}};
    for (int i = 0; i < lab.length; i++)
      if (lab[i][0].equals(host))
        return System.getProperty("agora.test.host." + host, lab[i][1]);
    return host;
  }

}
