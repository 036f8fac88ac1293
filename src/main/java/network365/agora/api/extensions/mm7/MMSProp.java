package network365.agora.api.extensions.mm7;

/**
 * Names of the MMS-specific message, part and address properties.
 */
public interface MMSProp {

    String FILE_NAME = "agora.mms.file-name";
    String MM_ADDRESS_TYPE = "agora.mms.mm-address-type";
}
