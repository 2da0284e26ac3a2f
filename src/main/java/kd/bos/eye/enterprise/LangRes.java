package kd.bos.eye.enterprise;

import java.text.MessageFormat;

/**
 * Texts of the monitor: the default text of a resource id, with its {0}, {1}, ... filled in.
 */
public class LangRes {

    public static String get(String resourceId, String defaultText, Object... args) {
        // With no arguments the text is returned as is, so its quotes and braces are not treated
        // as format syntax.
        if (args == null || args.length == 0) {
            return defaultText;
        }
        return MessageFormat.format(defaultText, args);
    }
}
