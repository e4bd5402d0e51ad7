package com.cyvavik.util;

import com.cyvavik.ChatTranslatorClient;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;

@Environment(EnvType.CLIENT)
public class ChatUtil {
    /**
     * Sends the text as the player's chat, on the client thread.
     */
    public static void sendChatMessage(String message) {
        class_310 client = class_310.method_1551();
        client.execute(() -> {
            // Checked when the task runs, not when it is queued; with no player the message is
            // dropped.
            if (client.field_1724 != null) {
                // Recorded so that the outgoing listener lets it pass untranslated
                ChatTranslatorClient.setLastSentMessage(message);
                client.field_1724.field_3944.method_45729(message);
            }
        });
    }
}
