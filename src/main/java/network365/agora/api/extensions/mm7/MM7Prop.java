/*
 * Lists the names of the MM7-specific message properties, used as keys with the PropertySet
 * getters and setters. Their "agora.mm7." prefix keeps them apart from the standard names in Prop,
 * so both kinds can sit in the same message.
 */
package network365.agora.api.extensions.mm7;

/**
 * Names of the MM7-specific message properties.
 */
public interface MM7Prop {

    String CHARGED_PARTY = "agora.mm7.charged-party";
    String DISTRIBUTION_INDICATOR = "agora.mm7.distribution-indicator";
    String DRM_CONTENT = "agora.mm7.drm-content";
    String LINKED_ID = "agora.mm7.linked-id";
    String MESSAGE_CLASS = "agora.mm7.message-class";
    String MESSAGE_TYPE = "agora.mm7.message-type";
    String MM7_VERSION = "agora.mm7.mm7-version";
    String READ_REPLY = "agora.mm7.read-reply";
    String REPLY_CHARGING_SIZE = "agora.mm7.reply-charging-size";
    String SERVICE_CODE = "agora.mm7.service-code";
    String TRANSACTION_ID = "agora.mm7.transaction-id";
    String VASP_ID = "agora.mm7.vasp-id";
    String VAS_ID = "agora.mm7.vas-id";
}
