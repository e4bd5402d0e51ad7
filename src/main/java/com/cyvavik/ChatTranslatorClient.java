/*
 * Sets up the client side of the chat translator: it takes the Translator instance, wraps it in an
 * incoming and an outgoing chat listener, and registers a key binding that opens
 * TranslatorSettingsScreen. It then hooks the listeners into Fabric's chat receive and send events
 * and draws Overlay on every HUD render. lastSentMessage is a static slot shared through the two
 * static accessors; this class never writes it.
 */
package com.cyvavik;

import com.cyvavik.gui.Overlay;
import com.cyvavik.gui.TranslatorSettingsScreen;
import com.cyvavik.listener.IncomingChatListener;
import com.cyvavik.listener.OutgoingChatListener;
import com.cyvavik.translate.Translator;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientSendMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_304;

@Environment(EnvType.CLIENT)
public class ChatTranslatorClient implements ClientModInitializer {
	private Translator translator;
	private class_304 openGuiKeyBinding;
	private IncomingChatListener incomingChatListener;
	private OutgoingChatListener outgoingChatListener;

	public static void setLastSentMessage(String message) {
		lastSentMessage = message;
	}

	public static String getLastSentMessage() {
		return lastSentMessage;
	}

	/**
	 * Starts as null, so getLastSentMessage returns null until some caller has used
	 * setLastSentMessage.
	 */
	private static String lastSentMessage = null;

	@Override
	public void onInitializeClient() {
		// Both listeners are given this one instance, so incoming and outgoing translation go
		// through the same Translator object.
		this.translator = Translator.getInstance();
		this.incomingChatListener = new IncomingChatListener(this.translator);
		this.outgoingChatListener = new OutgoingChatListener(this.translator);

		this.openGuiKeyBinding = KeyBindingHelper.registerKeyBinding(new class_304(
				"key.ai_chat_translator.open_gui",
				344, // Right shift
				"category.ai_chat_translator"));

		// Register client tick event to check key press
		ClientTickEvents.END_CLIENT_TICK.register(client -> {
			// The while loop keeps calling method_1436 until it returns false. A new settings
			// screen is built only while field_1755 is null.
			while (openGuiKeyBinding.method_1436()) {
				if (client.field_1755 == null) {
					client.method_1507(new TranslatorSettingsScreen());
				}
			}
		});

		// Player chat (ALLOW_CHAT) and game messages (ALLOW_GAME) both pass through the incoming
		// listener. The boolean each handler returns tells Fabric whether the message is allowed
		// through.
		ClientReceiveMessageEvents.ALLOW_CHAT.register(this.incomingChatListener::onAllowChat);
		ClientReceiveMessageEvents.ALLOW_GAME.register(this.incomingChatListener::onAllowGame);
		ClientSendMessageEvents.ALLOW_CHAT.register(this.outgoingChatListener::onAllowOutgoingChat);
		// The tick counter is ignored; the overlay only needs the draw context and is redrawn on
		// every HUD frame.
		HudRenderCallback.EVENT.register((drawContext, tickCounter) -> Overlay.render(drawContext));
	}
}
