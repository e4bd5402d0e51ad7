/*
 * Base for translation back ends: it keeps a lazily created shared instance, detects the language
 * of a text with a Lingua detector, and reads the configured target language from
 * TranslatorSettings. Subclasses supply synchronous and asynchronous translation plus the rate and
 * queue figures shown to callers.
 */
package com.cyvavik.translate;

import com.github.pemistahl.lingua.api.LanguageDetector;
import com.github.pemistahl.lingua.api.LanguageDetectorBuilder;
import com.cyvavik.translate.impl.LibreTranslate;
import com.cyvavik.util.TranslatorSettings;

import java.util.function.Consumer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public abstract class Translator {

    private static Translator instance;

    /**
     * The first call creates a LibreTranslate unless setInstance has already stored another
     * translator.
     */
    public static Translator getInstance() {
        if (instance == null) {
            instance = new LibreTranslate();
        }
        return instance;
    }

    public static void setInstance(Translator translator) {
        instance = translator;
    }

    /**
     * Detection is limited to these seven languages, so any text is classed as one of them or as
     * unknown.
     */
    private static final LanguageDetector detector = LanguageDetectorBuilder.fromLanguages(
        com.github.pemistahl.lingua.api.Language.ENGLISH,
        com.github.pemistahl.lingua.api.Language.SPANISH,
        com.github.pemistahl.lingua.api.Language.FRENCH,
        com.github.pemistahl.lingua.api.Language.GERMAN,
        com.github.pemistahl.lingua.api.Language.ARABIC,
        com.github.pemistahl.lingua.api.Language.CHINESE,
        com.github.pemistahl.lingua.api.Language.DUTCH
    ).build();

    /**
     * The setting is upper-cased before lookup, so "french" gives FRENCH; a name with no matching
     * constant gives ENGLISH.
     */
    public Language getLanguage() {
        String langStr = TranslatorSettings.getInstance().language;
        try {
            return Language.valueOf(langStr.toUpperCase());
        } catch (IllegalArgumentException e) {
            return Language.ENGLISH; // fallback default
        }
    }

    /**
     * Lingua's CHINESE maps to MANDARIN, and an unknown or unlisted result maps to ENGLISH, so
     * text the detector cannot place is treated as English.
     */
    public Language getTextLanguage(String text) {
        com.github.pemistahl.lingua.api.Language detected = detector.detectLanguageOf(text);
        switch (detected) {
            case ENGLISH: return Language.ENGLISH;
            case SPANISH: return Language.SPANISH;
            case FRENCH: return Language.FRENCH;
            case GERMAN: return Language.GERMAN;
            case ARABIC: return Language.ARABIC;
            case CHINESE: return Language.MANDARIN;
            case DUTCH: return Language.DUTCH;
            default: return Language.ENGLISH;
        }
    }

    public abstract String translate(String text);

    public abstract String translate(String text, Language targetLang);
    public abstract int getRate();
    public abstract int getQueue();
    /**
     * LibreTranslate passes the result, or null on failure, to callback; the listeners treat null,
     * empty or unchanged text as no translation.
     */
    public abstract void translateAsync(String text, Language targetLang, Consumer<String> callback);
}
