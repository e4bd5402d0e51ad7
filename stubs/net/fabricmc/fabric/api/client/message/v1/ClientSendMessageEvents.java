// Stand-in for Fabric API's ClientSendMessageEvents: false from any listener and the chat message is not sent.
package net.fabricmc.fabric.api.client.message.v1;

import net.fabricmc.fabric.api.event.Event;

public final class ClientSendMessageEvents {
    public static final Event<AllowChat> ALLOW_CHAT = new Event<>(listeners -> message ->
            listeners.stream().allMatch(l -> l.allowSendChatMessage(message)));

    @FunctionalInterface
    public interface AllowChat {
        boolean allowSendChatMessage(String message);
    }
}
