package network365.agora.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Maps the charset names used in settings and on the wire to Java charset names.
 */
public class AliasedCharsets {

    private static final Map ALIASES = new HashMap();

    static {
        ALIASES.put("extendedascii", "ISO-8859-1");
    }

    private AliasedCharsets() { }

    /** The Java charset name for an alias; a name that is no alias is returned as it is. */
    public static String lookup(String alias) {
        String name = (String) ALIASES.get(alias.toLowerCase());
        return (name == null) ? alias : name;
    }
}
