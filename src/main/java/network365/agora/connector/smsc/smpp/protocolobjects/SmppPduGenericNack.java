/*
 * Header-only generic_nack; its command id 0x80000000 is the SMPP response bit alone, with no
 * command number.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP generic_nack PDU (header only).
 */
public class SmppPduGenericNack extends SmppPdu {

    public SmppPduGenericNack(ConnectionContext connectionContext) {
        super(connectionContext, 0x80000000);
    }
}
