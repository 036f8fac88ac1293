/*
 * Fills the three fixture maps of MessageTranscoderDateTestBase for a transcoder at protocol
 * version 3, so the inherited tests decode, encode and round-trip these cases. The work happens in
 * the constructor, and JUnit builds one instance per test method, so every test gets its own maps
 * and transcoder. A null value in stringToDate means the string must either raise a decoding
 * exception or decode to null.
 */
package network365.agora.unittest.connector.smpp;

import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;

import junit.framework.TestSuite;
import junit.textui.TestRunner;

import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPMessageTranscoder;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppConnectorConfig;

public class MessageTranscoderDate3334Test extends MessageTranscoderDateTestBase {

    public MessageTranscoderDate3334Test(String name) {
        super(name);

        smppConnectorConfig = new SmppConnectorConfig();
        smppConnectorConfig.setSmscDefaultCharset("us-ascii");
        connectionContext = new ConnectionContext(null);
        connectionContext.protocolVersion = 3;
        transcoder = new SMPPMessageTranscoder(smppConnectorConfig, connectionContext);

        stringToDate = new HashMap();
        dateToString = new HashMap();
        stringToString = new HashMap();

        // Invalid and unnrecognized values.
        stringToDate.put("", null);
        stringToDate.put("123", null);
        // Invalid month 13.
        stringToDate.put("031305113601000R", null);
        // 49 should not be found in the time zone offset field.
        stringToDate.put("031305113601049R", null);
        // Negative time zone offsets should not be present
        stringToDate.put("0313051136010-1R", null);
        // Expect all fields to be numeric
        stringToDate.put("0313051136010abR", null);

        // GregorianCalendar months count from zero, so 05 is June. That matches the string fields
        // yy=03, MM=06, dd=05, hh=11, mm=36, ss=01 used below.
        GregorianCalendar gc = new GregorianCalendar(2003, 05, 05, 11, 36, 01);
        gc.setTimeZone(TimeZone.getTimeZone("GMT"));
        long testTimeMillis = gc.getTime().getTime();
        testTimeMillis += 0L;
        
        // Construct date objects
        gc = new GregorianCalendar(2003, 05, 05, 11, 36, 01);
        gc.setTimeZone(TimeZone.getTimeZone("GMT"));
        testTimeMillis = gc.getTime().getTime();
        // For "030605113601203+", the tenths digit 2 adds 200 ms, and offset 03 counts quarter
        // hours: 3 × 15 min = 45 min. The expected Date adds the offset for '+' and subtracts it
        // for '-'.
        testTimeMillis += 200L;
        testTimeMillis += (2700000L); // 45 * 60 * 1000 milliseconds
        stringToDate.put("030605113601203+", new Date(testTimeMillis));

        gc = new GregorianCalendar(2003, 05, 05, 11, 36, 01);
        gc.setTimeZone(TimeZone.getTimeZone("GMT"));
        testTimeMillis = gc.getTime().getTime();
        testTimeMillis += 200L;
        testTimeMillis -= (2700000L); // 45 * 60 * 1000 milliseconds
        stringToDate.put("030605113601203-", new Date(testTimeMillis));

        gc = new GregorianCalendar(2003, 05, 05, 11, 36, 01);
        gc.setTimeZone(TimeZone.getTimeZone("GMT"));
        testTimeMillis = gc.getTime().getTime();
        testTimeMillis += 200L;
        // Offset 48 is 48 quarter hours, which is 12 h. It is the largest offset among the valid
        // cases, and 49 appears above as invalid.
        testTimeMillis += (43200000L); // 12 * 60 * 60 * 1000 milliseconds
        stringToDate.put("030605113601248+", new Date(testTimeMillis));

        gc = new GregorianCalendar(2003, 05, 05, 11, 36, 01);
        gc.setTimeZone(TimeZone.getTimeZone("GMT"));
        testTimeMillis = gc.getTime().getTime();
        testTimeMillis += 200L;
        testTimeMillis -= (43200000L); // 12 * 60 * 60 * 1000 milliseconds
        stringToDate.put("030605113601248-", new Date(testTimeMillis));

        gc = new GregorianCalendar(2003, 05, 05, 11, 36, 01);
        gc.setTimeZone(TimeZone.getTimeZone("GMT"));
        testTimeMillis = gc.getTime().getTime();
        testTimeMillis += 200L;
        // A zero offset gives the same instant with either sign, so only the 200 ms of tenths is
        // added.
        stringToDate.put("030605113601200+", new Date(testTimeMillis));

        gc = new GregorianCalendar(2003, 05, 05, 11, 36, 01);
        gc.setTimeZone(TimeZone.getTimeZone("GMT"));
        testTimeMillis = gc.getTime().getTime();
        testTimeMillis += 200L;
        stringToDate.put("030605113601200-", new Date(testTimeMillis));

        // Test encoding
        gc = new GregorianCalendar(2003, 05, 05, 11, 36, 01);
        gc.setTimeZone(TimeZone.getTimeZone("GMT"));
        testTimeMillis = gc.getTime().getTime();
        testTimeMillis += 200L;
        // The instant that "030605113601200+" decodes to must encode back to that string, so
        // encodeDate writes a zero offset with '+'.
        dateToString.put(new Date(testTimeMillis), "030605113601200+");

        // Test decode and then encode 
        stringToString.put("030605113601204+", "030605123601200+");
    }
    
    /** Deprecated */
    public void logEvent(int logLevel, int eventType, Object eventObject) {
        fail("Deprecated logEvent() called. Please correct.");
    }

    /**
     * Main run method for the test class.
     */
    public static void main(String[] args) {
        TestRunner.run(new TestSuite(MessageTranscoderDate3334Test.class));
    }
}
