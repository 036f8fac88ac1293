/*
 * Lists the names of the SMPP-specific message properties; the "agora.smpp." prefix keeps them
 * apart from the standard names.
 */
package network365.agora.api.extensions.smpp;

/**
 * Names of the SMPP-specific message properties.
 */
public interface SMPPProp {

    String ESM_CLASS = "agora.smpp.esm-class";
    String PRIORITY_FLAG = "agora.smpp.priority-flag";
    String REGISTERED_DELIVERY = "agora.smpp.registered-delivery";
    String SERVICE_TYPE = "agora.smpp.service-type";
    String USER_MESSAGE_REFERENCE = "agora.smpp.user-message-reference";
}
