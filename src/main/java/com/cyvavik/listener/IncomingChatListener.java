/*
 * Decides for each incoming chat or game message whether it is shown as is (return true) or
 * suppressed (return false) and later posted again in translated form. The mode string from
 * TranslatorSettings picks the path: "disabled" passes everything, "manual" posts the message
 * again with a hover event built from its translation, and any other value, including null,
 * replaces the visible text with the translation. Translation runs through
 * Translator.translateAsync, and its callback queues the display step through client.execute
 * because the callback may run on another thread. Both handlers share the translator and the hover
 * cache.
 */
package com.cyvavik.listener;

import com.cyvavik.translate.Translator;
import com.cyvavik.util.ChatEventUtil;
import com.cyvavik.util.TranslatorSettings;
import com.mojang.authlib.GameProfile;

import java.time.Instant;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_2583;
import net.minecraft.class_310;
import net.minecraft.class_5250;
import net.minecraft.class_7471;

@Environment(EnvType.CLIENT)
public class IncomingChatListener {
    private final Translator translator;
    /**
     * Holds a message's earlier hover event, keyed by the component built for posting again; weak
     * keys let an entry go once that component is no longer strongly referenced elsewhere.
     */
    private final Map<class_2561, class_2568> hoverEventCache = new WeakHashMap<>();

    public IncomingChatListener(Translator translator) {
        this.translator = translator;
    }

    /**
     * Handles signed player chat; returns true to keep the message, or false when a translated or
     * hover-bearing replacement will be posted from the translation callback instead.
     */
    public boolean onAllowChat(class_2561 message, class_7471 signed, GameProfile sender, class_2556.class_7602 params, Instant timestamp) {
        class_310 client = class_310.method_1551();
        String mode = TranslatorSettings.getInstance().chatTranslationMode;
        if (mode == null || !mode.equalsIgnoreCase("disabled")) {
            // A null sender, or one whose id matches the local player's id, is shown untouched, so
            // the user's own lines are not translated here.
            if (sender == null || (client.field_1724 != null && sender.getId().equals(client.field_1724.method_5667()))) {
                return true;
            }

            String raw = message.getString();
            String name = client.field_1724 != null ? client.field_1724.method_7334().getName() : null;
            // Text containing the local name followed by a colon is also treated as the user's own
            // and kept; with the name x, "x: hi" passes through.
            if (name != null && raw.contains(name + ":")) return true;
            // Manual mode keeps the text in its source language and only attaches the translation
            // as hover; a blank or unchanged translation falls back to the message text itself.
            if (mode != null && mode.equalsIgnoreCase("manual")) {
                // Manual mode: Set hover event
                class_5250 mutable = message.method_27661();
                class_2583 style = mutable.method_10866();
                class_2568 originalHover = style.method_10969();
                System.out.println("[DEBUG] Setting hover event for message: " + mutable.getString());
                System.out.println("[DEBUG] Original hover event: " + (originalHover != null ? originalHover.toString() : "null"));
                if (originalHover != null) {
                    hoverEventCache.put(mutable, originalHover);
                }
                // Always set hover event for manual mode
                translator.translateAsync(mutable.getString(), translator.getLanguage(), t -> {
                    String hoverText = (t != null && !t.isEmpty() && !t.equals(mutable.getString())) ? t : mutable.getString();
                    class_2568 translatedHover = ChatEventUtil.createHoverEvent(hoverText);
                    System.out.println("[DEBUG] Setting translated hover event: " + hoverText);
                    // The style read before the request is reused, so only its hover part changes;
                    // the message is then posted again while the original stays suppressed by the
                    // false returned below.
                    mutable.method_10862(style.method_10949(translatedHover));
                    client.execute(() -> client.field_1705.method_1743().method_1812(mutable));
                });
                // Don't show translated content in chat
                return false;
            }
            // Automatic mode with siblings treats the last sibling as the spoken content and what
            // comes before it as a head kept verbatim; for siblings ["[P] ", "hola"] only "hola"
            // is sent for translation and "[P] " stays.
            List<class_2561> sibs = message.method_10855();
            if (!sibs.isEmpty()) {
                class_5250 prefix = message.method_27661();
                prefix.method_10855().remove(sibs.size() - 1);
                class_2561 content = sibs.get(sibs.size() - 1);
                String orig = content.getString();
                class_2583 style = content.method_10866();
                // Content starting with "!" is shown untranslated, so such lines keep their exact
                // wording.
                if (orig.startsWith("!")) {
                    return true;
                }
                translator.translateAsync(orig, translator.getLanguage(), t -> {
                    // A null, empty or identical result means no usable translation, so the
                    // original content is shown and the message is not lost after returning false.
                    String out = (t != null && !t.isEmpty() && !t.equals(orig)) ? t : orig;
                    class_5250 trans = prefix.method_27661()
                            .method_10852(class_2561.method_43470(out).method_10862(style));
                    client.execute(() -> client.field_1705.method_1743().method_1812(trans));
                });
                return false;
            }

            // Without siblings the whole string is translated and given the message's top-level
            // style, again letting "!" lines through first.
            if (raw.startsWith("!")) {
                return true;
            }
            translator.translateAsync(raw, translator.getLanguage(), t -> {
                String out = (t != null && !t.isEmpty() && !t.equals(raw)) ? t : raw;
                class_2561 trans = class_2561.method_43470(out).method_10862(message.method_10866());
                client.execute(() -> client.field_1705.method_1743().method_1812(trans));
            });
            return false;
        }
        return true;
    }

    /**
     * Handles game messages; overlay ones always pass. Unlike onAllowChat, the manual branch runs
     * before the own-name check, so the user's own lines also get a hover translation here.
     */
    public boolean onAllowGame(class_2561 message, boolean overlay) {
        String mode = TranslatorSettings.getInstance().chatTranslationMode;
        if (mode != null && mode.equalsIgnoreCase("disabled")) return true;
        if (overlay) return true;
        if (mode != null && mode.equalsIgnoreCase("manual")) {
            class_5250 mutable = message.method_27661();
            class_2583 style = mutable.method_10866();
            class_2568 originalHover = style.method_10969();
            System.out.println("[DEBUG] (GAME) Setting hover event for message: " + mutable.getString());
            System.out.println("[DEBUG] (GAME) Original hover event: " + (originalHover != null ? originalHover.toString() : "null"));
            if (originalHover != null) {
                hoverEventCache.put(mutable, originalHover);
            }
            // Always set hover event for manual mode
            translator.translateAsync(mutable.getString(), translator.getLanguage(), t -> {
                String hoverText = (t != null && !t.isEmpty() && !t.equals(mutable.getString())) ? t : mutable.getString();
                class_2568 translatedHover = ChatEventUtil.createHoverEvent(hoverText);
                System.out.println("[DEBUG] (GAME) Setting translated hover event: " + hoverText);
                mutable.method_10862(style.method_10949(translatedHover));
                class_310.method_1551().execute(() -> class_310.method_1551().field_1705.method_1743().method_1812(mutable));
            });
            // Don't show translated content in chat
            return false;
        }

        class_310 client = class_310.method_1551();
        String raw = message.getString();
        String name = client.field_1724 != null ? client.field_1724.method_7334().getName() : null;
        // In automatic mode, text containing the local name plus ":" is kept as is.
        if (name != null && raw.contains(name + ":")) return true;

        List<class_2561> sibs = message.method_10855();
        // Same sibling split as in onAllowChat: the last sibling is translated, the rest kept, and
        // content starting with "!" passed through.
        if (!sibs.isEmpty()) {
            class_5250 prefix = message.method_27661();
            prefix.method_10855().remove(sibs.size() - 1);
            class_2561 content = sibs.get(sibs.size() - 1);
            String orig = content.getString();
            class_2583 style = content.method_10866();
            if (orig.startsWith("!")) {
                return true;
            }
            translator.translateAsync(orig, translator.getLanguage(), t -> {
                String out = (t != null && !t.isEmpty() && !t.equals(orig)) ? t : orig;
                class_5250 trans = prefix.method_27661().method_10852(class_2561.method_43470(out).method_10862(style));
                client.execute(() -> client.field_1705.method_1743().method_1812(trans));
            });
            return false;
        }

        // With no siblings the plain string is split at the first ": "; for "x: hola" sep is 1,
        // prefixRaw is "x: " and content is "hola". sep must be above 0, so text starting with ":
        // " is not split.
        int sep = raw.indexOf(": ");
        if (sep > 0) {
            String prefixRaw = raw.substring(0, sep + 2);
            String content = raw.substring(sep + 2);
            if (content.startsWith("!")) {
                return true;
            }
            translator.translateAsync(content, translator.getLanguage(), t -> {
                String out = (t != null && !t.isEmpty() && !t.equals(content)) ? t : content;
                class_2561 trans = class_2561.method_43470(prefixRaw + out).method_10862(message.method_10866());
                client.execute(() -> client.field_1705.method_1743().method_1812(trans));
            });
            return false;
        }
        // Messages with neither siblings nor a ": " separator are shown unchanged.
        return true;
    }
}
