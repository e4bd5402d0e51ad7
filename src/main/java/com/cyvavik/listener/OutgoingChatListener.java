/*
 * Translates the user's own outgoing chat into the language named by translateMyMessagesLanguage:
 * the typed message is suppressed and the translation, or the original on failure, is sent in its
 * place through ChatUtil. A message equal to ChatTranslatorClient's last-sent marker passes once
 * and clears the marker. Detection and translation both come from the shared Translator.
 */
package com.cyvavik.listener;

import com.cyvavik.ChatTranslatorClient;
import com.cyvavik.translate.Language;
import com.cyvavik.translate.Translator;
import com.cyvavik.util.ChatUtil;
import com.cyvavik.util.TranslatorSettings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Environment(EnvType.CLIENT)
public class OutgoingChatListener {
    public static final Logger LOGGER = LoggerFactory.getLogger("ChatModifier");

    private final Translator translator;

    public OutgoingChatListener(Translator translator) {
        this.translator = translator;
    }

    public boolean onAllowOutgoingChat(String message) {
        // What the mod sends itself is not translated again
        if (message.equals(ChatTranslatorClient.getLastSentMessage())) {
            // Clearing the marker lets a later identical message typed by the user be handled
            // normally.
            ChatTranslatorClient.setLastSentMessage(null);
            return true;
        }
        TranslatorSettings settings = TranslatorSettings.getInstance();
        if (settings.translateMyMessagesLanguage == null || settings.translateMyMessagesLanguage.equalsIgnoreCase("Disabled")) {
            return true;
        }
        Language sourceLang = translator.getTextLanguage(message);
        Language targetLang;
        // Setting names are matched after upper-casing, so "german" selects GERMAN; a name with no
        // matching constant falls back to ENGLISH rather than disabling translation.
        try {
            targetLang = Language.valueOf(settings.translateMyMessagesLanguage.toUpperCase());
        } catch (IllegalArgumentException e) {
            targetLang = Language.ENGLISH;
        }
        // targetLang is assigned in two places, so the lambda needs this final copy.
        final Language targetLangCopy = targetLang;
        LOGGER.info("Outgoing translation: detected sourceLang={} targetLang={}", sourceLang, targetLang);
        // Only translate if the detected source language is different from the target language
        if (sourceLang != targetLang) {
            translator.translateAsync(message, targetLang, translated -> {
                if (translated != null && !translated.isEmpty() && !translated.equals(message)) {
                    LOGGER.info("Translation succeeded: '{}' -> '{}'", message, translated);
                    ChatUtil.sendChatMessage(translated);
                } else {
                    LOGGER.warn("Translation failed or returned original: '{}'. Source: '{}', Target: '{}'", translated, sourceLang, targetLangCopy);
                    ChatUtil.sendChatMessage(message);
                }
            });
            // Returning false drops the typed message; both branches of the callback send one
            // replacement, translated or original.
            return false;
        }
        LOGGER.info("No translation needed: sourceLang == targetLang");
        return true;
    }
}
