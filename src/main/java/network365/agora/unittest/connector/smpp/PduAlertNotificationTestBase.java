/*
 * Checks each setter and getter of SmppPduAlertNotification against the protocol version held in
 * connectionContext, which the base constructor leaves unset and each subclass assigns. For
 * version 2, every setter must throw SMPPException. For version 3, each setter must accept its
 * value and the matching getter must return it. Any other version fails every block. One
 * notification instance is shared by all seven blocks, so in the version-3 path the values set
 * earlier are still in place when later fields are exercised.
 */
package network365.agora.unittest.connector.smpp;

import junit.framework.TestCase;

import network365.agora.api.server.ServiceContext;
import network365.agora.connector.smsc.smpp.ConnectionContext;
import network365.agora.connector.smsc.smpp.SMPPException;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppPduAlertNotification;

import org.apache.log4j.Category;

/**
 * Tests the alert_notification PDU against the protocol version of the connection context.
 */
public class PduAlertNotificationTestBase extends TestCase implements ServiceContext {

    /**
     * Construct the test with the specified name.
     *
     * @param name name of the test.
     */
    public PduAlertNotificationTestBase(final String name) {
        // Only the test name is passed on, and connectionContext stays null until a subclass
        // constructor assigns it.
        super(name);
    }

    /**
     * Maps the numeric level onto a log4j priority, for example 65 goes to info and 80 to error.
     * Any level not listed, such as 0 or 100, falls through the switch and is not logged.
     */
    public void logEvent(final int level, Object obj) {
        switch (level) {
            case 50:
            case 60:
                log.debug(obj);
                break;
            case 55:
            case 65:
                log.info(obj);
                break;
            case 70:
            case 75:
                log.warn(obj);
                break;
            case 80:
                log.error(obj);
                break;
            case 85:
            case 90:
                log.fatal(obj);
                break;
        }
    }

    /**
     * This logging method no longer exists.
     *
     * @param level    the err level.
     * @param category This is always ignored.
     * @param obj      the object to be logged.
     */
    public void logEvent(final int level, final int category, final Object obj) {
        // Calling the deprecated three-argument form fails the current test straight away.
        fail("Deprecated logEvent() called. Please correct.");
    }

    /**
     * This runs a battery of tests that check various bits of the PDU.
     */
    public void testAlertNotificationPdu() {
        // 1. SourceAddresTon
        // 2. SourceAddresNpi
        // 3. SourceAddress
        // 4. EsmeAddresTon
        // 5. EsmeAddresNpi
        // 6. EsmeAddress
        // 7. MsAvailabilityStatus

        SmppPduAlertNotification alertNotification = new SmppPduAlertNotification(connectionContext);

        // Each field has its own switch on the same version, so the expected outcome per version
        // is stated next to every setter.
        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    alertNotification.setSourceAddrTon((byte) 1);
                    // fail() throws an AssertionFailedError that the SMPPException catch does not
                    // intercept, so a setter that accepts the value on version 2 ends the test
                    // here.
                    fail("Invalid SourceAddressTon value was set.");
                } catch (SMPPException e) {
                }
                break;

            case 3:
                try {
                    // On version 3, a thrown SMPPException is turned into a test failure with a
                    // field-specific message.
                    alertNotification.setSourceAddrTon((byte) 1);
                } catch (SMPPException e) {
                    fail("Could not set SourceAddressTon value.");
                }

                // Reading the value back confirms the setter stored the byte unchanged instead of
                // merely not throwing.
                if (alertNotification.getSourceAddrTon() != 1) {
                    fail("SourceAddressTon value has been corrupted.");
                }
                break;

            default:
                // This is reached when a subclass sets a version other than 2 or 3, and every
                // later block fails the same way.
                fail("Invalid SMPP version detected.");
                break;
        }

        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    alertNotification.setSourceAddrNpi((byte) 1);
                    fail("Invalid SourceAddressNpi value was set.");
                } catch (SMPPException e) {
                }

                break;

            case 3:
                try {
                    alertNotification.setSourceAddrNpi((byte) 1);
                } catch (SMPPException e) {
                    fail("Could not set SourceAddressNpi value.");
                }

                if (alertNotification.getSourceAddrNpi() != 1) {
                    fail("SourceAddressNpi value has been corrupted.");
                }
                break;

            default:
                fail("Invalid SMPP version detected.");
                break;
        }

        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    // Even the empty address must be refused under version 2.
                    alertNotification.setSourceAddr("");
                    fail("Invalid SourceAddress value was set.");
                } catch (SMPPException e) {
                }
                break;

            case 3:
                try {
                    // The empty string and a 64-character string (six runs of ten digits plus
                    // four) must both be accepted, which marks 64 as the upper length bound.
                    alertNotification.setSourceAddr("");
                    alertNotification.setSourceAddr("1234567890123456789012345678901234567890123456789012345678901234");
                } catch (SMPPException e) {
                    fail("Could not set Source Address value.");
                }

                try {
                    // This string is 65 characters long, one over the accepted maximum, so the
                    // setter must throw.
                    alertNotification.setSourceAddr("12345678901234567890123456789012345678901234567890123456789012345");
                    fail("Invalid source address value has been set");
                } catch (SMPPException e) {
                }

                // The stored value must still be the 64-character string, showing that the
                // rejected 65-character call left the earlier value in place.
                if (!alertNotification.getSourceAddr().equals("1234567890123456789012345678901234567890123456789012345678901234")) {
                    fail("Corrupted Source Address detected.");
                }
                break;

            default:
                fail("Invalid SMPP version detected.");
                break;
        }

        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    // The ESME-side address fields follow the same version rules as the
                    // source-side ones above.
                    alertNotification.setEsmeAddrTon((byte) 1);
                    fail("Invalid EsmeAddrTon value was set.");
                } catch (SMPPException e) {
                }
                break;

            case 3:
                try {
                    alertNotification.setEsmeAddrTon((byte) 1);
                } catch (SMPPException e) {
                    fail("Could not set EsmeAddrTon value.");
                }
                // The stored byte is compared to 1 to confirm the ESME TON round-trips on version
                // 3.
                if (alertNotification.getEsmeAddrTon() != 1) {
                    fail("SourceAddressTon value has been corrupted.");
                }
                break;

            default:
                fail("Invalid SMPP version detected.");
                break;
        }

        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    alertNotification.setEsmeAddrNpi((byte) 1);
                    fail("Invalid EsmeAddrNpi value was set.");
                } catch (SMPPException e) {
                }
                break;

            case 3:
                try {
                    alertNotification.setEsmeAddrNpi((byte) 1);
                } catch (SMPPException e) {
                    fail("Could not set EsmeAddrNpi value.");
                }

                // The check confirms the ESME NPI byte survived the set on version 3.
                if (alertNotification.getEsmeAddrNpi() != 1) {
                    fail("EsmeAddrNpi value has been corrupted.");
                }
                break;

            default:
                fail("Invalid SMPP version detected.");
                break;
        }

        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    alertNotification.setEsmeAddr("");
                    fail("Invalid EsmeAddr value was set.");
                } catch (SMPPException e) {
                }
                break;

            case 3:
                try {
                    // This repeats the source address bounds for the ESME address: an empty string
                    // and a 64-character string must pass.
                    alertNotification.setEsmeAddr("");
                    alertNotification.setEsmeAddr("1234567890123456789012345678901234567890123456789012345678901234");
                } catch (SMPPException e) {
                    fail("Could not set EsmeAddr value.");
                }

                try {
                    // The 65-character ESME address must be rejected, exactly as the source
                    // address was.
                    alertNotification.setEsmeAddr("12345678901234567890123456789012345678901234567890123456789012345");
                    fail("Invalid EsmeAddr value has been set");
                } catch (SMPPException e) {
                }

                // The rejected set must not have replaced the 64-character ESME address stored
                // just before it.
                if (!alertNotification.getEsmeAddr().equals("1234567890123456789012345678901234567890123456789012345678901234")) {
                    fail("Corrupted EsmeAddr detected.");
                }
                break;

            default:
                fail("Invalid SMPP version detected.");
                break;
        }

        switch (connectionContext.protocolVersion) {
            case 2:
                try {
                    // Unlike the other fields, the availability status is set from an int, not a
                    // byte, and version 2 must still reject it.
                    alertNotification.setMsAvailabilityStatus(1);
                    fail("Invalid MsAvailabilityStatus value was set.");
                } catch (SMPPException e) {
                }
                break;

            case 3:
                try {
                    alertNotification.setMsAvailabilityStatus(1);
                } catch (SMPPException e) {
                    fail("Could not set MsAvailabilityStatus value.");
                }

                // Reading back 1 confirms that the availability status is stored on version 3.
                if (alertNotification.getMsAvailabilityStatus() != 1) {
                    fail("MsAvailabilityStatus value has been corrupted.");
                }
                break;

            default:
                // Like the earlier defaults, this marks any unsupported protocol version as a
                // failure for the last field too.
                fail("Invalid SMPP version detected.");
                break;
        }
    }

    // class attributes
    // ----------------

    /**
     * log4j category of the PduTest class.
     */
    private static final Category log = Category.getInstance(PduTest.class);

    // object attributes
    // -----------------

    protected ConnectionContext connectionContext;
}
