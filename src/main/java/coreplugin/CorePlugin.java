/*
 * Builds a message map from options by copying only the entries whose value is not null.
 */
package coreplugin;

import java.util.LinkedHashMap;
import java.util.Map;

public class CorePlugin {

    public static Map<String, Object> toOptionsMessage(Map<String, Object> options) {
        // A LinkedHashMap keeps the order forEach visits the options in; e.g. {a=1, b=null, c=2}
        // becomes {a=1, c=2}.
        Map<String, Object> message = new LinkedHashMap<>();
        options.forEach((key, value) -> {
            if (value != null) {
                message.put(key, value);
            }
        });
        return message;
    }
}
