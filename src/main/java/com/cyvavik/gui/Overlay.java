/*
 * Draws a three-line status block near the bottom-left of the HUD each frame. The lines show the
 * incoming translation mode and the outgoing target language, both read from TranslatorSettings
 * with fallbacks for null. The third line is a throughput figure built from the Translator's rate
 * and queue. The class keeps no state of its own.
 */
package com.cyvavik.gui;

import com.cyvavik.translate.Translator;
import com.cyvavik.util.TranslatorSettings;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1041;
import net.minecraft.class_310;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
public class Overlay {

    public static void render(class_332 context) {
        class_310 client = class_310.method_1551();
        // Returns before the window and font fields below are read.
        if (client == null || client.field_1690 == null) return;
        class_1041 window = client.method_22683();
        int x = 5;
        // Places the block so all three lines fit above the bottom edge. With a field_2000 of 9
        // and a method_4502 of 240, y = 240 - 5 - 27 - 4 = 204, and the lines land at 204, 214 and
        // 224.
        int y = window.method_4502() - 5 - client.field_1772.field_2000 * 3 - 4;
        int lineHeight = client.field_1772.field_2000 + 1;

        TranslatorSettings settings = TranslatorSettings.getInstance();
        // These fallbacks only affect what is displayed; the stored settings are left unchanged.
        String translatingIncoming = settings.chatTranslationMode != null ? settings.chatTranslationMode : "automatic";
        String translatingOutgoing = settings.translateMyMessagesLanguage != null ? settings.translateMyMessagesLanguage : "Disabled";

        Translator translator = Translator.getInstance();
        int translated = translator.getRate();
        int queue = translator.getQueue();
        // The fixed limit of 10 matches the "10 messages a second" label on the translator option
        // in the settings screen.
        int allowed = 10;
        int total = translated + queue;
        // diff is computed before total is capped. For example, rate 7 plus queue 6 gives total 13
        // and diff 3, which displays as "10/10 messages/sec (+3)". A total of 10 or less gives
        // diff ≤ 0, so no suffix is shown.
        int diff = total - allowed;
        if (total > allowed) {
            total = allowed; // Cap display to allowed value
        }
        context.method_51433(client.field_1772, "Translating incoming: " + translatingIncoming, x, y, 0xFFFFFF, false);
        context.method_51433(client.field_1772, "Translating outgoing: " + translatingOutgoing, x, y + lineHeight, 0xFFFFFF, false);
        if (diff > 0) {
            context.method_51433(client.field_1772, total + "/" + allowed + " messages/sec " + "(+" + diff + ")", x, y + 2 * lineHeight, 0xFFFFFF, false);
        } else {
            context.method_51433(client.field_1772, total + "/" + allowed + " messages/sec", x, y + 2 * lineHeight, 0xFFFFFF, false);
        }
    }
}
