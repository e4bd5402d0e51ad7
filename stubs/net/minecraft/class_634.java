// Stand-in for Minecraft's ClientPlayNetworkHandler: fires Fabric's ALLOW_CHAT, then "sends" by printing and keeping the message.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;

public class class_634 {
    public final List<String> sent = new CopyOnWriteArrayList<>();

    public void method_45729(String message) {
        if (!ClientSendMessageEvents.ALLOW_CHAT.invoker().allowSendChatMessage(message)) {
            return;
        }
        sent.add(message);
        System.out.println("[sent] " + message);
    }
}
