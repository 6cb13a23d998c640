// Stand-in for the Bukkit API (org.bukkit.ChatColor): only the members the plug-in and the stand-ins call.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0'), DARK_BLUE('1'), DARK_GREEN('2'), DARK_AQUA('3'), DARK_RED('4'), DARK_PURPLE('5'), GOLD('6'), GRAY('7'),
    DARK_GRAY('8'), BLUE('9'), GREEN('a'), AQUA('b'), RED('c'), LIGHT_PURPLE('d'), YELLOW('e'), WHITE('f'),
    MAGIC('k', true), BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true), ITALIC('o', true), RESET('r');

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP_COLOR_PATTERN = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");

    private final char code;
    private final boolean format;
    private final String string;

    ChatColor(char code) { this(code, false); }

    ChatColor(char code, boolean format) {
        this.code = code;
        this.format = format;
        this.string = new String(new char[]{COLOR_CHAR, code});
    }

    public boolean isColor() { return !format && this != RESET; }

    @Override
    public String toString() { return string; }

    public static ChatColor getByChar(char code) {
        // Unlike Bukkit, whose lookup is case-sensitive and gives null for 'A', this stub
        // lowercases the code first, so 'A' gives GREEN as 'a' does.
        for (ChatColor color : values()) if (color.code == Character.toLowerCase(code)) return color;
        return null;
    }

    public static ChatColor getByChar(String code) {
        if (code == null || code.isEmpty()) throw new IllegalArgumentException("Code cannot be null or empty");
        return getByChar(code.charAt(0));
    }

    public static String stripColor(String input) {
        return input == null ? null : STRIP_COLOR_PATTERN.matcher(input).replaceAll("");
    }

    public static String translateAlternateColorCodes(char altColorChar, String textToTranslate) {
        if (textToTranslate == null) throw new IllegalArgumentException("Cannot translate null text");
        char[] b = textToTranslate.toCharArray();
        for (int i = 0; i < b.length - 1; i++) {
            if (b[i] == altColorChar && "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx".indexOf(b[i + 1]) > -1) {
                b[i] = COLOR_CHAR;
                b[i + 1] = Character.toLowerCase(b[i + 1]);
            }
        }
        return new String(b);
    }
}
