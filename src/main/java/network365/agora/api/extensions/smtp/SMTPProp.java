package network365.agora.api.extensions.smtp;

/**
 * Names of the SMTP-specific message and address properties.
 */
public interface SMTPProp {

    String SMTP_FRIENDLYNAME = "agora.smtp.smtp-friendlyname";
    String CONTENT_TYPE = "agora.smtp.content-type";
}
