/*
 * Response to bind_transmitter, command_id 0x80000002. It reuses the system_id body and the
 * sc_interface_version TLV of SmppPduBindResponse.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The SMPP bind_transmitter_resp PDU.
 */
public class SmppPduBindTransmitterResp extends SmppPduBindResponse {

    public SmppPduBindTransmitterResp(ConnectionContext connectionContext) {
        super(connectionContext, 0x00000002 | RESPONSE_BIT);
    }
}
