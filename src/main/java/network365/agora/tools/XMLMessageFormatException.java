package network365.agora.tools;

/**
 * A property set could not be turned into XML, or XML is not a valid
 * encoded property set.
 */
public class XMLMessageFormatException extends Exception {

    private static final long serialVersionUID = 1L;

    public XMLMessageFormatException(String message) {
        super(message);
    }
}
