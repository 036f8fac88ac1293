package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.SMPPDecodingException;
import network365.agora.connector.smsc.smpp.SMPPEncodingException;

/**
 * An SME address the SMSC could not submit to, as listed in an SMPP V4 submit_sm_resp: the
 * address and a 4-byte error code.
 */
public class SmppV4UnsuccessfulSme extends SmppV4SmeAddress {

    private int error;

    public SmppV4UnsuccessfulSme() {
    }

    public SmppV4UnsuccessfulSme(int ton, int npi, String address, int error) {
        super(ton, npi, address);
        this.error = error;
    }

    public int getError() {
        return error;
    }

    public void setError(int error) {
        this.error = error;
    }

    public void encode(SmppByteBuffer buffer) throws SMPPEncodingException {
        super.encode(buffer);
        buffer.appendInt(error);
    }

    public void decode(SmppByteBuffer buffer) throws SMPPDecodingException {
        super.decode(buffer);
        try {
            error = buffer.extractInt();
        } catch (SmppNotEnoughDataException e) {
            throw new SMPPDecodingException("Error code of unsuccessful SME is cut short");
        }
    }
}
