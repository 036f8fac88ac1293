/*
 * Holds the mandatory bind fields and writes and reads them in one fixed order, shared by the
 * three bind PDUs, which differ only in command_id and response type. The constructor takes the
 * interface version from the connection's protocol version and refuses any other version with
 * ESME_RINVCMDID. The string setters enforce character limits through checkString. The TON, NPI
 * and interface-version setters accept any byte.
 */
package network365.agora.connector.smsc.smpp.protocolobjects;

import network365.agora.connector.smsc.smpp.ConnectionContext;

/**
 * The body shared by bind_transmitter, bind_receiver and bind_transceiver: system_id, password,
 * system_type, interface_version, addr_ton, addr_npi and address_range. The interface version
 * starts as 0x33 or 0x34, after the connection's protocol version.
 */
public abstract class SmppPduBindRequest extends SmppPdu {

    private String systemId = "";
    private String password = "";
    private String systemType = "";
    private byte interfaceVersion;
    private byte addrTon;
    private byte addrNpi;
    private String addressRange = "";

    /**
     * @throws SmppProtocolException if the connection is neither SMPP 3.3 nor 3.4.
     */
    protected SmppPduBindRequest(ConnectionContext connectionContext, int id)
            throws SmppProtocolException {
        super(connectionContext, id);
        // Example: a VERSION_34 connection starts with interface_version 0x34. setInterfaceVersion
        // can replace it, and decodeBody overwrites it with the peer's byte.
        switch (connectionContext.protocolVersion) {
        case ConnectionContext.VERSION_33:
            interfaceVersion = 0x33;
            break;
        case ConnectionContext.VERSION_34:
            interfaceVersion = 0x34;
            break;
        default:
            throw new SmppProtocolException(ESME_RINVCMDID, "No SMPP 3.x bind for protocol version "
                    + connectionContext.protocolVersion);
        }
    }

    public String getSystemId() {
        return systemId;
    }

    public void setSystemId(String systemId) throws SmppProtocolException {
        // Each limit counts characters, not encoded bytes: system_id 15, password 8, system_type
        // 12 and address_range 40. Null always throws.
        this.systemId = checkString(systemId, 15, ESME_RINVSYSID, "system_id");
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) throws SmppProtocolException {
        this.password = checkString(password, 8, ESME_RINVPASWD, "password");
    }

    public String getSystemType() {
        return systemType;
    }

    public void setSystemType(String systemType) throws SmppProtocolException {
        this.systemType = checkString(systemType, 12, ESME_RINVSYSTYP, "system_type");
    }

    public byte getInterfaceVersion() {
        return interfaceVersion;
    }

    public void setInterfaceVersion(byte interfaceVersion) {
        this.interfaceVersion = interfaceVersion;
    }

    public byte getAddrTon() {
        return addrTon;
    }

    public void setAddrTon(byte addrTon) {
        this.addrTon = addrTon;
    }

    public byte getAddrNpi() {
        return addrNpi;
    }

    public void setAddrNpi(byte addrNpi) {
        this.addrNpi = addrNpi;
    }

    public String getAddressRange() {
        return addressRange;
    }

    public void setAddressRange(String addressRange) throws SmppProtocolException {
        this.addressRange = checkString(addressRange, 40, ESME_RINVSRCADR, "address_range");
    }

    protected void encodeBody(SmppByteBuffer body) {
        // appendCString ends each string with a NUL. decodeBody must read the fields in this same
        // order.
        body.appendCString(systemId);
        body.appendCString(password);
        body.appendCString(systemType);
        body.appendByte(interfaceVersion);
        body.appendByte(addrTon);
        body.appendByte(addrNpi);
        body.appendCString(addressRange);
    }

    protected void decodeBody(SmppByteBuffer body) throws SmppProtocolException {
        // The fields are assigned directly rather than through the setters, so the setters' length
        // limits do not apply to values read from the peer.
        systemId = body.extractCString();
        password = body.extractCString();
        systemType = body.extractCString();
        interfaceVersion = body.extractByte();
        addrTon = body.extractByte();
        addrNpi = body.extractByte();
        addressRange = body.extractCString();
    }
}
