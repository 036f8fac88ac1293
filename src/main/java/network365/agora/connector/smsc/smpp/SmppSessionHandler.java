package network365.agora.connector.smsc.smpp;

import network365.agora.connector.smsc.smpp.protocolobjects.SmppPdu;
import network365.agora.connector.smsc.smpp.protocolobjects.SmppProtocolException;

/**
 * What the owner of an SmppSession does with the requests its peer sends: binds and submits on
 * the SMSC side, deliver_sm on the ESME side. The session answers enquire_link and unbind itself.
 */
public interface SmppSessionHandler {

    /**
     * Handles one request from the peer. This runs on the session's reader thread, so it must not
     * call request on the same session (its response could never be read).
     *
     * @return the response to send, or null if the request is not supported (the session then
     *         answers with status 3, invalid command id, where the request has a response).
     * @throws SmppProtocolException to answer with the exception's command status.
     */
    SmppPdu handleRequest(SmppSession session, SmppPdu request) throws SmppProtocolException;
}
