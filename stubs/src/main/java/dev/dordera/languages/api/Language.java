// Stand-in for the LanguagesAPI library (dev.dordera.languages.api.Language): the languages a plug-in can be translated to.
package dev.dordera.languages.api;

import java.util.Locale;

public enum Language {
    en_US, es_ES;

    public String getCode() {
        return name();
    }

    /** The language of a client locale such as "es_es" or "es-ES", or null when none matches. */
    public static Language fromLocale(String locale) {
        if (locale == null) return null;
        String code = locale.trim().replace('-', '_').toLowerCase(Locale.ROOT);
        for (Language language : values()) if (language.name().toLowerCase(Locale.ROOT).equals(code)) return language;
        return null;
    }
}
