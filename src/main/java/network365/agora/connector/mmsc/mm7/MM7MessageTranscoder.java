/*
 * Converts between Agora messages and the MM7 SDK's request and response objects in both
 * directions. encodeSubmitRequest builds a SubmitRequest by calling one encode helper per field,
 * and encodeMessageContent builds the MIME body from the message's parts. decodeRequest and
 * decodeSubmitResponse go the other way, filling a new or given message through the decode
 * helpers. Most property reads go through the private string, number, flag and sets helpers, which
 * turn an absent property into null, a default, false or an empty array instead of an exception.
 * All fields are static constants, so one instance can be shared across calls.
 */
package network365.agora.connector.mmsc.mm7;

import com.openwave.mms.content.ContentException;
import com.openwave.mms.mm7.APIException;
import com.openwave.mms.mm7.AddressType;
import com.openwave.mms.mm7.DeliverRequest;
import com.openwave.mms.mm7.DeliveryReportRequest;
import com.openwave.mms.mm7.ErrorCode;
import com.openwave.mms.mm7.FaultResponse;
import com.openwave.mms.mm7.ReadReplyRequest;
import com.openwave.mms.mm7.Recipient;
import com.openwave.mms.mm7.Request;
import com.openwave.mms.mm7.Response;
import com.openwave.mms.mm7.SubmitRequest;
import com.openwave.mms.mm7.SubmitResponse;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.mail.BodyPart;
import javax.mail.MessagingException;
import javax.mail.internet.ContentType;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMultipart;
import javax.mail.util.ByteArrayDataSource;

import network365.agora.api.Message;
import network365.agora.api.MessageFactory;
import network365.agora.api.Prop;
import network365.agora.api.PropertyNotFoundException;
import network365.agora.api.PropertySet;
import network365.agora.api.extensions.mm7.MM7Prop;
import network365.agora.api.extensions.mm7.MMSAddress;
import network365.agora.api.extensions.mm7.MMSProp;
import network365.agora.props.PropertySetImpl;
import network365.agora.utils.AliasedCharsets;

/**
 * Converts Agora messages to MM7 requests of the MM7 SDK and MM7 requests and responses to
 * Agora messages.
 *
 * MM7Prop.MESSAGE_TYPE tells the MM7 operation: 0 SubmitReq, 1 SubmitRsp, 2 DeliverReq,
 * 8 DeliveryReportReq, 10 ReadReplyReq. Addresses carry their recipient type (Prop.RECIPIENT_TYPE:
 * 0 To, 1 Cc, 2 Bcc) and MM address type (MMSProp.MM_ADDRESS_TYPE: 1 number, 2 e-mail, 3 short
 * code). Content parts are Prop.MULTIPART_CONTENT property sets: text (Prop.TEXT_CONTENT and
 * Prop.CHARACTER_SET) or binary (Prop.BINARY_CONTENT, named by MMSProp.FILE_NAME).
 */
public class MM7MessageTranscoder {

    /**
     * Values of MM7Prop.MESSAGE_TYPE. decodeRequest writes 2, 8 or 10, and the submit path expects
     * 0 on input and writes 1 on its reply.
     */
    static final int SUBMIT_REQUEST = 0;
    static final int SUBMIT_RESPONSE = 1;
    static final int DELIVER_REQUEST = 2;
    static final int DELIVERY_REPORT_REQUEST = 8;
    static final int READ_REPLY_REQUEST = 10;

    /** Prop.DELIVERY_STATUS values. */
    static final int DELIVERED = 0;
    /**
     * PENDING stands for both the Deferred and Indeterminate MMStatus values in the tables below.
     */
    static final int PENDING = 1;
    static final int FAILED = 2;
    static final int HANDED_OVER = 3;
    static final int ACCEPTED = 4;
    static final int EXPIRED = 5;
    static final int REJECTED = 6;

    /** The Agora content type of a message whose parts are in Prop.MULTIPART_CONTENT. */
    static final String MULTIPART = "application/x-network365-agora-multipart";

    /** The MIME header of a part that carries MM7Prop.DRM_CONTENT. */
    static final String DRM_HEADER = "X-Drm-Content";

    /**
     * The fallback used by encodeTextContent when a part names no charset, or one that Java cannot
     * use.
     */
    private static final String DEFAULT_CHARSET = "iso-8859-1";

    /** MIME types by file-name extension; any other is application/octet-stream. */
    private static final String[][] MIME_TYPES = {
        {"smil", "application/smil"}, {"gif", "image/gif"}, {"txt", "text/plain"},
        {"au", "audio/basic"}, {"3gp", "video/3gpp"}, {"amr", "audio/amr"}
    };

    /** MM7 MMStatus of delivery reports, and the Prop.DELIVERY_STATUS each stands for. */
    private static final Object[][] MM_STATUS = {
        {"Retrieved", Integer.valueOf(DELIVERED)}, {"Forwarded", Integer.valueOf(HANDED_OVER)},
        {"Deferred", Integer.valueOf(PENDING)}, {"Indeterminate", Integer.valueOf(PENDING)},
        {"Unrecognised", Integer.valueOf(FAILED)}, {"Rejected", Integer.valueOf(REJECTED)},
        {"Expired", Integer.valueOf(EXPIRED)}
    };

    /** MM7 MMStatus of read replies. */
    private static final Object[][] READ_STATUS = {
        {"Read", Integer.valueOf(ACCEPTED)}, {"Deleted", Integer.valueOf(FAILED)},
        {"Indeterminate", Integer.valueOf(PENDING)}
    };

    /**
     * No setup is needed: every conversion works only on its arguments and the static tables.
     */
    public MM7MessageTranscoder() { }

    // ------------------------------------------------------------------ Agora to MM7

    /** The SubmitReq for a message of type 0. */
    public SubmitRequest encodeSubmitRequest(Message msg) throws MM7TranscoderException {
        // A transaction ID is the one field that must be present; without it the message is
        // refused with VALIDATION_ERROR before any request object is built.
        String transactionID = string(msg, MM7Prop.TRANSACTION_ID);
        if (transactionID == null)
            throw new MM7TranscoderException("Message has no transaction ID",
                                             ErrorCode.VALIDATION_ERROR);

        SubmitRequest req = new SubmitRequest();
        req.setTransactionID(transactionID);
        // The version is set only when the message carries one, so the SDK's own default stays
        // otherwise.
        if (string(msg, MM7Prop.MM7_VERSION) != null)
            req.setMM7Version(string(msg, MM7Prop.MM7_VERSION));
        // encodeVASPID never returns null, so the request always gets at least an empty VASP ID.
        req.setVaspID(encodeVASPID(msg));
        req.setVasID(encodeVASID(msg));
        // Only the first Prop.FROM entry is used, and only when it holds an address. Its SDK type
        // comes from its MM address type, or from whether the address holds '@'.
        PropertySet[] from = sets(msg, Prop.FROM);
        if (from.length > 0 && string(from[0], Prop.ADDRESS) != null)
            req.setSenderAddress(string(from[0], Prop.ADDRESS), addressType(from[0]));
        // Throws ADDRESS_ERROR when the message has no Prop.TO entries, so a request without
        // recipients is never built.
        req.setRecipients(encodeDestinationAddresses(msg));
        req.setServiceCode(encodeServiceCode(msg));
        req.setLinkedID(encodeLinkedID(msg));
        req.setMessageClass(encodeMessageClass(msg));
        req.setEarliestDeliveryTime(encodeEarliestDeliveryTime(msg));
        req.setReplyCharging(encodeReplyChargingSize(msg));
        req.setReadReply(encodeReadReply(msg));
        req.setPriority(encodePriority(msg));
        req.setSubject(string(msg, Prop.SUBJECT));
        req.setChargedParty(encodeChargedParty(msg));
        req.setDistributionIndicator(encodeDistributionIndicator(msg));
        // A ContentException from building the body becomes VALIDATION_ERROR. A transcoder
        // exception for an empty part passes through with its own code.
        try {
            req.setContent(encodeMessageContent(msg));
        }
        catch (ContentException e) {
            throw new MM7TranscoderException(e.getMessage(), ErrorCode.VALIDATION_ERROR);
        }
        return req;
    }

    /** The VASP ID; "" when the message has none. */
    public String encodeVASPID(Message msg) {
        // Missing VASP ID maps to the empty string, unlike the other ID encoders, which return
        // null.
        String id = string(msg, MM7Prop.VASP_ID);
        return id == null ? "" : id;
    }

    public String encodeVASID(Message msg) {
        return string(msg, MM7Prop.VAS_ID);
    }

    public String encodeServiceCode(Message msg) {
        return string(msg, MM7Prop.SERVICE_CODE);
    }

    public String encodeLinkedID(Message msg) {
        return string(msg, MM7Prop.LINKED_ID);
    }

    /** The reply-charging size; 0 for none. */
    public int encodeReplyChargingSize(Message msg) {
        // A missing or unreadable size gives 0, which is passed to the SDK as no reply charging.
        return number(msg, MM7Prop.REPLY_CHARGING_SIZE, 0);
    }

    public boolean encodeReadReply(Message msg) {
        // Absent or unreadable flags count as false, so the read reply is only asked for when
        // explicitly set.
        return flag(msg, MM7Prop.READ_REPLY);
    }

    public boolean encodeDistributionIndicator(Message msg) {
        return flag(msg, MM7Prop.DISTRIBUTION_INDICATOR);
    }

    /** Prop.DELIVERY_DATE, or null. */
    public Calendar encodeEarliestDeliveryTime(Message msg) {
        // The presence check keeps an unset date as null rather than the current time that
        // Calendar.getInstance would hold.
        if (!msg.containsProperty(Prop.DELIVERY_DATE))
            return null;
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(msg.getDate(Prop.DELIVERY_DATE));
        }
        catch (PropertyNotFoundException e) {
            return null;
        }
        return cal;
    }

    /** Agora priority below 5 is Low, 5 Normal, above 5 High; null when unset. */
    public SubmitRequest.Priority encodePriority(Message msg) {
        // Checked first so that an unset priority gives null instead of Normal; the default 5 only
        // applies if the value cannot be read.
        if (!msg.containsProperty(Prop.PRIORITY))
            return null;
        int priority = number(msg, Prop.PRIORITY, 5);
        // For example, 3 gives LOW, 5 gives NORMAL and 9 gives HIGH, which matches the 0, 5 and 9
        // that decodePriority writes.
        if (priority < 5)
            return SubmitRequest.Priority.LOW;
        return priority == 5 ? SubmitRequest.Priority.NORMAL : SubmitRequest.Priority.HIGH;
    }

    /** 0 Sender, 1 Recipient, 2 Both, 3 Neither, 4 third party; null otherwise. */
    public SubmitRequest.ChargedParty encodeChargedParty(Message msg) {
        // An unset value reads as -1, so it and any value outside 0 to 4, such as 7, leave the
        // charged party null.
        switch (number(msg, MM7Prop.CHARGED_PARTY, -1)) {
            case 0: return SubmitRequest.ChargedParty.SENDER;
            case 1: return SubmitRequest.ChargedParty.RECIPIENT;
            case 2: return SubmitRequest.ChargedParty.BOTH;
            case 3: return SubmitRequest.ChargedParty.NEITHER;
            case 4: return SubmitRequest.ChargedParty.THIRD_PARTY;
            default: return null;
        }
    }

    /**
     * 0 Personal, 1 Informational, 2 Advertisement, 3 Auto; other values Personal, the MM7
     * default; null when unset.
     */
    public SubmitRequest.MessageClass encodeMessageClass(Message msg) {
        // The -1 default marks the property as unset; 0 and any unlisted value such as 7 fall to
        // PERSONAL.
        switch (number(msg, MM7Prop.MESSAGE_CLASS, -1)) {
            case -1: return null;
            case 1: return SubmitRequest.MessageClass.INFORMATIONAL;
            case 2: return SubmitRequest.MessageClass.ADVERTISEMENT;
            case 3: return SubmitRequest.MessageClass.AUTO;
            default: return SubmitRequest.MessageClass.PERSONAL;
        }
    }

    /**
     * One Recipient per Prop.TO entry, in order. An entry without an MM address type is an
     * e-mail address when it holds '@', else a number.
     */
    public Vector encodeDestinationAddresses(Message msg) throws MM7TranscoderException {
        // sets returns an empty array for a missing property, so a message without Prop.TO fails
        // here with ADDRESS_ERROR.
        PropertySet[] to = sets(msg, Prop.TO);
        if (to.length == 0)
            throw new MM7TranscoderException("Message has no recipients", ErrorCode.ADDRESS_ERROR);

        Vector recipients = new Vector();
        for (int i = 0; i < to.length; i++) {
            // The address is passed as read, even if null; a Recipient the SDK refuses fails the
            // whole encode with ADDRESS_ERROR, naming the address.
            String address = string(to[i], Prop.ADDRESS);
            Recipient.Type type;
            // Recipient type 1 is CC and 2 is BCC; 0, an unset value or anything else, such as 5,
            // becomes TO.
            switch (number(to[i], Prop.RECIPIENT_TYPE, 0)) {
                case 1: type = Recipient.Type.CC; break;
                case 2: type = Recipient.Type.BCC; break;
                default: type = Recipient.Type.TO;
            }
            try {
                recipients.add(new Recipient(type, addressType(to[i]), address));
            }
            catch (APIException e) {
                throw new MM7TranscoderException("Bad recipient [" + address + "]: "
                                                 + e.getMessage(), ErrorCode.ADDRESS_ERROR);
            }
        }
        return recipients;
    }

    /**
     * The message's parts (or the message itself when it has no Prop.MULTIPART_CONTENT) as MIME
     * parts: multipart/related when a SMIL presentation is among them, else multipart/mixed.
     */
    public MimeMultipart encodeMessageContent(Message msg)
        throws MM7TranscoderException, ContentException
    {
        // With no Prop.MULTIPART_CONTENT, the message itself is the single part, so its own text
        // or binary content becomes the body.
        PropertySet[] parts = msg.containsProperty(Prop.MULTIPART_CONTENT)
            ? sets(msg, Prop.MULTIPART_CONTENT) : new PropertySet[] {msg};
        // A part whose file name ends in a .smil extension, in any case (for example "pres.SMIL"),
        // switches the whole body to multipart/related.
        String subtype = "mixed";
        for (int i = 0; i < parts.length; i++) {
            if ("application/smil".equals(mimeType(string(parts[i], MMSProp.FILE_NAME))))
                subtype = "related";
        }

        try {
            MimeMultipart content = new MimeMultipart(subtype);
            for (int i = 0; i < parts.length; i++) {
                PropertySet part = parts[i];
                MimeBodyPart body = new MimeBodyPart();
                String name = string(part, MMSProp.FILE_NAME);
                // Text wins when a part has both text and binary content.
                if (part.containsProperty(Prop.TEXT_CONTENT)) {
                    String text = encodeTextContent(part);
                    // encodeTextContent returns "charset:text". Splitting at the first colon keeps
                    // colons in the text itself: "utf-8:Hi: there" gives charset utf-8 and text
                    // "Hi: there".
                    int colon = text.indexOf(':');
                    body.setText(text.substring(colon + 1), text.substring(0, colon));
                }
                else if (part.containsProperty(Prop.BINARY_CONTENT)) {
                    // The MIME type comes from the file name's extension through mimeType; a part
                    // without a name is sent as application/octet-stream.
                    byte[] bytes = part.getBytes(Prop.BINARY_CONTENT);
                    body.setDataHandler(new DataHandler(new ByteArrayDataSource(bytes, mimeType(name))));
                }
                else {
                    // A part with neither text nor binary content stops the encode; parts are
                    // counted from 1 in the message.
                    throw new MM7TranscoderException("Content part " + (i + 1) + " is empty",
                                                     ErrorCode.VALIDATION_ERROR);
                }
                // The name is set both as the Content-Disposition file name and as
                // Content-Location.
                if (name != null) {
                    body.setFileName(name);
                    body.setHeader("Content-Location", name);
                }
                // The DRM value travels in the X-Drm-Content header, which decodeMessageContent
                // reads back into MM7Prop.DRM_CONTENT.
                if (string(part, MM7Prop.DRM_CONTENT) != null)
                    body.setHeader(DRM_HEADER, string(part, MM7Prop.DRM_CONTENT));
                content.addBodyPart(body);
            }
            return content;
        }
        catch (MessagingException e) {
            // Both failures are wrapped as ContentException, which encodeSubmitRequest turns into
            // a VALIDATION_ERROR refusal.
            throw new ContentException("Cannot build the MM7 content: " + e.getMessage(), e);
        }
        catch (PropertyNotFoundException e) {
            throw new ContentException("Cannot build the MM7 content: " + e.getMessage(), e);
        }
    }

    /**
     * The text of a part as "charset:text". The charset is Prop.CHARACTER_SET when Java knows
     * it, else iso-8859-1.
     */
    public String encodeTextContent(PropertySet part) {
        // Missing text becomes an empty string in the result, so the caller's colon split always
        // finds a separator.
        String text = string(part, Prop.TEXT_CONTENT);
        String charset = string(part, Prop.CHARACTER_SET);
        // The configured name is first passed through AliasedCharsets.lookup; a null from either
        // step falls back to iso-8859-1.
        if (charset != null)
            charset = AliasedCharsets.lookup(charset);
        // Charset.isSupported throws IllegalArgumentException for an illegal name, so such a name
        // also falls back to iso-8859-1. For example, "no such set" gives "iso-8859-1:text".
        try {
            if (charset == null || !Charset.isSupported(charset))
                charset = DEFAULT_CHARSET;
        }
        catch (IllegalArgumentException e) {
            charset = DEFAULT_CHARSET;
        }
        return charset + ":" + (text == null ? "" : text);
    }

    // ------------------------------------------------------------------ MM7 to Agora

    /**
     * The Agora message for a DeliverReq, DeliveryReportReq or ReadReplyReq.
     */
    Message decodeRequest(Request req) throws MM7TranscoderException {
        // The transaction ID and version are copied for every request type, before the type is
        // checked.
        Message msg = MessageFactory.createMessage();
        msg.setString(MM7Prop.TRANSACTION_ID, req.getTransactionID());
        if (req.getMM7Version() != null)
            msg.setString(MM7Prop.MM7_VERSION, req.getMM7Version());

        // Each request type sets its own MESSAGE_TYPE value and copies only the fields that type
        // carries; null fields are skipped by setString and the decode helpers.
        if (req instanceof DeliverRequest) {
            DeliverRequest deliver = (DeliverRequest) req;
            msg.setInt(MM7Prop.MESSAGE_TYPE, DELIVER_REQUEST);
            setString(msg, MM7Prop.VASP_ID, deliver.getVaspID());
            setString(msg, MM7Prop.VAS_ID, deliver.getVasID());
            // The sender goes into the message's own Prop.ADDRESS, not into Prop.FROM.
            decodeSenderAddress(msg, deliver.getSender());
            decodeSenderAddressType(msg, deliver.getSenderAddressType());
            // A DeliverReq without recipients is refused with ADDRESS_ERROR through
            // decodeRecipientAddresses.
            decodeRecipientAddresses(msg, deliver.getRecipients());
            setString(msg, Prop.SUBJECT, deliver.getSubject());
            decodeMMSubmissionDate(msg, deliver.getTimeStamp());
            // The priority is only decoded when the request has one, so an absent priority leaves
            // Prop.PRIORITY unset.
            if (deliver.getPriority() != null)
                decodePriority(msg, deliver.getPriority().getValue());
            decodeLinkedID(msg, deliver.getLinkedID());
            // Content is optional. Failures while reading MIME parts, including an unknown
            // charset, are refused as VALIDATION_ERROR.
            if (deliver.getContent() != null) {
                try {
                    decodeMessageContent(msg, deliver.getContent());
                }
                catch (MessagingException e) {
                    throw new MM7TranscoderException("Bad content: " + e.getMessage(),
                                                     ErrorCode.VALIDATION_ERROR);
                }
                catch (IOException e) {
                    throw new MM7TranscoderException("Bad content: " + e.getMessage(),
                                                     ErrorCode.VALIDATION_ERROR);
                }
            }
        }
        else if (req instanceof DeliveryReportRequest) {
            // A delivery report names one recipient, added through decodeRecipient, which skips a
            // null one.
            DeliveryReportRequest report = (DeliveryReportRequest) req;
            msg.setInt(MM7Prop.MESSAGE_TYPE, DELIVERY_REPORT_REQUEST);
            setString(msg, MM7Prop.VASP_ID, report.getVaspID());
            setString(msg, MM7Prop.VAS_ID, report.getVasID());
            decodeMessageID(msg, report.getMessageID());
            decodeSenderAddress(msg, report.getSender());
            decodeSenderAddressType(msg, report.getSenderAddressType());
            decodeRecipient(msg, report.getRecipient());
            // An MMStatus not in MM_STATUS, or a null one, leaves Prop.DELIVERY_STATUS unset.
            decodeStatus(msg, report.getMMStatus());
            decodeErrorStatusText(msg, report.getStatusText());
            decodeDeliveryStatusTimestamp(msg, report.getDate());
        }
        else if (req instanceof ReadReplyRequest) {
            // A read reply maps its MMStatus through READ_STATUS; for example, Read becomes
            // ACCEPTED 4 and Deleted becomes FAILED 2.
            ReadReplyRequest reply = (ReadReplyRequest) req;
            msg.setInt(MM7Prop.MESSAGE_TYPE, READ_REPLY_REQUEST);
            setString(msg, MM7Prop.VASP_ID, reply.getVaspID());
            setString(msg, MM7Prop.VAS_ID, reply.getVasID());
            decodeMessageID(msg, reply.getMessageID());
            decodeSenderAddress(msg, reply.getSender());
            decodeSenderAddressType(msg, reply.getSenderAddressType());
            decodeRecipient(msg, reply.getRecipient());
            decodeReadStatus(msg, reply.getMMStatus());
            decodeErrorStatusText(msg, reply.getStatusText());
            decodeDeliveryStatusTimestamp(msg, reply.getTimeStamp());
        }
        else {
            // Any other request type, such as a SubmitReq reaching the VASP, is refused as
            // UNSUPPORTED_OPERATION.
            throw new MM7TranscoderException("A VASP does not take " + req.getClass().getName(),
                                             ErrorCode.UNSUPPORTED_OPERATION);
        }
        return msg;
    }

    /** Puts the MMSC's answer to a SubmitReq (a SubmitRsp or a fault) on the reply message. */
    void decodeSubmitResponse(Message reply, Response rsp) throws MM7TranscoderException {
        // A fault sets its own status and text and returns early, so the success path below runs
        // only for non-fault responses.
        if (rsp instanceof FaultResponse) {
            decodeFaultResponse(reply, (FaultResponse) rsp);
            return;
        }
        // Only a SubmitResponse carries a message ID; other response types still get their status
        // code and text.
        if (rsp instanceof SubmitResponse)
            decodeMessageID(reply, ((SubmitResponse) rsp).getMessageID());
        // Throws for a code outside 1000 to 4999, so an out-of-range answer reaches the caller as
        // a transcoder refusal.
        decodeErrorStatus(reply, rsp.getStatusCode().getCode());
        decodeErrorStatusText(reply, rsp.getStatusText());
    }

    /** Adds one Prop.TO entry per Recipient of the Vector, in order. */
    public void decodeRecipientAddresses(Message msg, Vector recipients)
        throws MM7TranscoderException
    {
        // Null and empty lists are refused alike with ADDRESS_ERROR.
        if (recipients == null || recipients.isEmpty())
            throw new MM7TranscoderException("No recipients", ErrorCode.ADDRESS_ERROR);
        for (int i = 0; i < recipients.size(); i++)
            decodeRecipient(msg, (Recipient) recipients.get(i));
    }

    /** Adds a Prop.TO entry for the recipient; nothing for null. */
    public void decodeRecipient(Message msg, Recipient recipient) {
        // A null recipient adds nothing, which lets report and read-reply decoding pass an absent
        // recipient straight through.
        if (recipient == null)
            return;
        // The recipient type code is 1 for CC and 2 for BCC; TO and any other type give 0,
        // matching encodeDestinationAddresses.
        int toa = 0;
        if (recipient.getType() == Recipient.Type.CC)
            toa = 1;
        else if (recipient.getType() == Recipient.Type.BCC)
            toa = 2;
        ArrayList to = new ArrayList();
        // Existing entries are read first and the new one is appended, so repeated calls build the
        // list in call order.
        try {
            msg.getToList(to);
        }
        catch (PropertyNotFoundException e) {
            // no recipients yet
        }
        // The SDK address type is mapped to 2 for e-mail, 3 for short code and 1 for anything
        // else.
        to.add(new MMSAddress(toa, addressType(recipient.getAddressType()),
                              recipient.getAddress()).toAddress());
        msg.setToList(to);
    }

    /**
     * One Prop.MULTIPART_CONTENT set per MIME part, in order: text/plain without a file name
     * becomes text, anything else binary named by its file name.
     */
    public void decodeMessageContent(Message msg, MimeMultipart content)
        throws MM7TranscoderException, MessagingException, IOException
    {
        // Parts keep their MIME order, and every part yields one property set, so the array length
        // equals the part count.
        PropertySet[] parts = new PropertySet[content.getCount()];
        for (int i = 0; i < parts.length; i++) {
            BodyPart body = content.getBodyPart(i);
            PropertySet part = new PropertySetImpl();
            // Only unnamed text/plain parts become text; a named text file, such as notes.txt,
            // stays binary so its name survives.
            if (body.isMimeType("text/plain") && body.getFileName() == null) {
                // The charset parameter is read before decoding so that it can be named in the
                // error and stored; a part without one is stored as us-ascii.
                String charset = new ContentType(body.getContentType()).getParameter("charset");
                try {
                    part.setString(Prop.TEXT_CONTENT, (String) body.getContent());
                }
                catch (UnsupportedEncodingException e) {
                    throw new MM7TranscoderException("Unknown charset " + charset,
                                                     ErrorCode.VALIDATION_ERROR);
                }
                part.setString(Prop.CHARACTER_SET, charset == null ? "us-ascii" : charset);
            }
            else {
                // readAll reads the body to its end and closes the stream.
                part.setBytes(Prop.BINARY_CONTENT, readAll(body.getInputStream()));
                String name = body.getFileName();
                // Unnamed binary parts are named by their 1-based position; for example, an
                // unnamed third part becomes "part3".
                part.setString(MMSProp.FILE_NAME, name == null ? "part" + (i + 1) : name);
            }
            // Only the first X-Drm-Content value is kept when a part repeats the header.
            String[] drm = body.getHeader(DRM_HEADER);
            if (drm != null)
                part.setString(MM7Prop.DRM_CONTENT, drm[0]);
            parts[i] = part;
        }
        // The content type marks the message as multipart, so that Prop.MULTIPART_CONTENT carries
        // its body.
        msg.setPropertySetArray(Prop.MULTIPART_CONTENT, parts);
        msg.setString(Prop.CONTENT_TYPE, MULTIPART);
    }

    /** Stores the submission time; false when there is none. */
    public boolean decodeMMSubmissionDate(Message msg, Calendar date) {
        // The boolean tells the caller whether a timestamp was stored; a null date leaves the
        // message untouched.
        if (date == null)
            return false;
        msg.setDate(Prop.MESSAGE_SENT_TIMESTAMP, date.getTime());
        return true;
    }

    /** Stores the time of a delivery report or read reply; false when there is none. */
    public boolean decodeDeliveryStatusTimestamp(Message msg, Calendar date) {
        // Same rule as decodeMMSubmissionDate, but for Prop.DELIVERY_STATUS_TIMESTAMP.
        if (date == null)
            return false;
        msg.setDate(Prop.DELIVERY_STATUS_TIMESTAMP, date.getTime());
        return true;
    }

    /**
     * A null linked ID is skipped rather than stored.
     */
    public void decodeLinkedID(Message msg, String linkedID) {
        setString(msg, MM7Prop.LINKED_ID, linkedID);
    }

    /**
     * A null ID is skipped, so a response without one leaves Prop.MESSAGE_ID unset.
     */
    public void decodeMessageID(Message msg, String messageID) {
        setString(msg, Prop.MESSAGE_ID, messageID);
    }

    /** An SDK priority value (0 Low, 1 High, 2 Normal) as Agora priority 0, 9 or 5. */
    public void decodePriority(Message msg, int priority) {
        // The values are compared with the SDK's own constants; a value matching none of them
        // leaves Prop.PRIORITY unset.
        if (priority == SubmitRequest.Priority.LOW.getValue())
            msg.setInt(Prop.PRIORITY, 0);
        else if (priority == SubmitRequest.Priority.HIGH.getValue())
            msg.setInt(Prop.PRIORITY, 9);
        else if (priority == SubmitRequest.Priority.NORMAL.getValue())
            msg.setInt(Prop.PRIORITY, 5);
    }

    /** The sender, as the message's own Prop.ADDRESS. */
    public void decodeSenderAddress(Message msg, String sender) {
        // Null senders are skipped by setString.
        setString(msg, Prop.ADDRESS, sender);
    }

    public void decodeSenderAddressType(Message msg, AddressType type) {
        // A null type leaves MMSProp.MM_ADDRESS_TYPE unset; otherwise EMAIL gives 2, SHORTCODE 3
        // and any other type 1.
        if (type != null)
            msg.setInt(MMSProp.MM_ADDRESS_TYPE, addressType(type));
    }

    /** A delivery report's MMStatus as Prop.DELIVERY_STATUS. */
    public void decodeStatus(Message msg, String mmStatus) {
        // Looked up in MM_STATUS; for example, Forwarded gives HANDED_OVER 3 and Expired gives
        // EXPIRED 5.
        setStatus(msg, MM_STATUS, mmStatus);
    }

    /** A read reply's MMStatus (Read, Deleted, Indeterminate) as Prop.DELIVERY_STATUS. */
    public void decodeReadStatus(Message msg, String mmStatus) {
        // Unknown values leave the status unset, as in decodeStatus.
        setStatus(msg, READ_STATUS, mmStatus);
    }

    /**
     * An MM7 status code as Prop.DELIVERY_STATUS_REASON_CODE, and Prop.DELIVERY_STATUS accepted
     * (1xxx) or rejected.
     */
    public void decodeErrorStatus(Message msg, int code) throws MM7TranscoderException {
        // The range check comes before any property is written, so a bad code leaves the message
        // unchanged.
        if (code < 1000 || code > 4999)
            throw new MM7TranscoderException("Bad MM7 status code " + code,
                                             ErrorCode.VALIDATION_ERROR);
        // For example, 1000 gives DELIVERY_STATUS 4 (accepted) and 4004 gives 6 (rejected); any
        // code from 2000 up counts as rejected.
        msg.setInt(Prop.DELIVERY_STATUS_REASON_CODE, code);
        msg.setInt(Prop.DELIVERY_STATUS, code < 2000 ? ACCEPTED : REJECTED);
    }

    public void decodeErrorStatusText(Message msg, String text) {
        setString(msg, Prop.DELIVERY_STATUS_MESSAGE, text);
    }

    /** A fault: its MM7 status, and the message rejected. */
    public void decodeFaultResponse(Message msg, FaultResponse fault)
        throws MM7TranscoderException
    {
        // A null fault adds nothing to the message.
        if (fault == null)
            return;
        // A fault without a status code is recorded as GENERAL_SERVICE_ERROR.
        ErrorCode code = fault.getStatusCode();
        decodeErrorStatus(msg, code == null ? ErrorCode.GENERAL_SERVICE_ERROR.getCode()
                                            : code.getCode());
        // Written after decodeErrorStatus because a fault carrying a 1xxx code would otherwise be
        // marked accepted; a fault is always rejected.
        msg.setInt(Prop.DELIVERY_STATUS, REJECTED);
        // The status text is preferred; the SOAP fault string is used only when there is no status
        // text.
        decodeErrorStatusText(msg, fault.getStatusText() != null ? fault.getStatusText()
                                                                 : fault.getFaultString());
    }

    // ------------------------------------------------------------------ helpers

    private static void setStatus(Message msg, Object[][] table, String mmStatus) {
        // Matching ignores case and surrounding spaces, so " retrieved " gives DELIVERED 0. A null
        // or unknown status sets nothing.
        for (int i = 0; mmStatus != null && i < table.length; i++) {
            if (((String) table[i][0]).equalsIgnoreCase(mmStatus.trim()))
                msg.setInt(Prop.DELIVERY_STATUS, ((Integer) table[i][1]).intValue());
        }
    }

    /** MMSProp.MM_ADDRESS_TYPE of an SDK address type. */
    private static int addressType(AddressType type) {
        // Everything that is not e-mail or short code counts as a number, 1.
        if (type == AddressType.EMAIL)
            return 2;
        return type == AddressType.SHORTCODE ? 3 : 1;
    }

    /** The SDK address type of an address set, from MMSProp.MM_ADDRESS_TYPE or its form. */
    private static AddressType addressType(PropertySet address) {
        switch (number(address, MMSProp.MM_ADDRESS_TYPE, 0)) {
            case 1: return AddressType.NUMBER;
            case 2: return AddressType.EMAIL;
            case 3: return AddressType.SHORTCODE;
            default:
                String text = string(address, Prop.ADDRESS);
                return (text != null && text.indexOf('@') >= 0)
                    ? AddressType.EMAIL : AddressType.NUMBER;
        }
    }

    private static String mimeType(String fileName) {
        // The extension is the text after the last dot. A name without a dot is compared whole, so
        // "readme" finds no type; a null name is compared as an empty string.
        String ext = (fileName == null) ? "" : fileName.substring(fileName.lastIndexOf('.') + 1);
        for (int i = 0; i < MIME_TYPES.length; i++) {
            // Comparison ignores case, so "logo.GIF" gives image/gif.
            if (MIME_TYPES[i][0].equalsIgnoreCase(ext))
                return MIME_TYPES[i][1];
        }
        return "application/octet-stream";
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream(4096);
        byte[] buf = new byte[4096];
        // Copies until read returns no more bytes, then closes the stream that was passed in.
        for (int n; (n = in.read(buf)) > 0;)
            out.write(buf, 0, n);
        in.close();
        return out.toByteArray();
    }

    private static PropertySet[] sets(PropertySet ps, String name) {
        // A missing or unreadable property gives an empty array, so callers can test the length
        // instead of catching the exception.
        try {
            return ps.containsProperty(name)
                ? ps.getPropertySetArrayReadOnly(name) : new PropertySet[0];
        }
        catch (PropertyNotFoundException e) {
            return new PropertySet[0];
        }
    }

    private static String string(PropertySet ps, String name) {
        try {
            // The presence check keeps an absent property as null; the catch handles any other
            // lookup failure the same way.
            return ps.containsProperty(name) ? ps.getString(name) : null;
        }
        catch (PropertyNotFoundException e) {
            return null;
        }
    }

    private static int number(PropertySet ps, String name, int dflt) {
        try {
            // The default stands for both an absent property and a failed read.
            return ps.containsProperty(name) ? ps.getInt(name) : dflt;
        }
        catch (PropertyNotFoundException e) {
            return dflt;
        }
    }

    private static boolean flag(PropertySet ps, String name) {
        try {
            // The presence check short-circuits, so an absent flag never reaches getBoolean.
            return ps.containsProperty(name) && ps.getBoolean(name);
        }
        catch (PropertyNotFoundException e) {
            return false;
        }
    }

    private static void setString(PropertySet ps, String name, String value) {
        // Null values are skipped, so an absent SDK field never overwrites or creates a property.
        if (value != null)
            ps.setString(name, value);
    }
}
