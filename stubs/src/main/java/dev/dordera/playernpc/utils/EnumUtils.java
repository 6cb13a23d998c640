// Stand-in for the PlayerNPC library (dev.dordera.playernpc.utils.EnumUtils): how an enum constant's name is shown.
package dev.dordera.playernpc.utils;

import java.util.Locale;

public class EnumUtils {

    public enum NameFormat {
        LOWER_CASE;

        public String format(Enum<?> constant) {
            return constant.name().toLowerCase(Locale.ROOT);
        }
    }
}
