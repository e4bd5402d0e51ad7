/*
 * Starts the mod once for the whole class and checks it end to end: the incoming and outgoing chat
 * listeners, the settings screen and its saved layout, the HUD overlay, the Translator and the
 * settings file. start() launches a local LibreTranslate-like server on a free port, points the
 * libretranslate.url property at it and keeps the client, the settings singleton and the network
 * handler's sent list in static fields that every test shares. reset() restores the same settings,
 * screen, chat and sent list before each test, so tests do not depend on their order. Tests drive
 * the client through Launcher command strings, each followed by one tick; translations finish on
 * other threads and reach the client through queued tasks, so tests that wait on them poll with
 * tickUntil.
 */
package com.cyvavik;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cyvavik.gui.TranslatorSettingsScreen;
import com.cyvavik.translate.Language;
import com.cyvavik.translate.Translator;
import com.cyvavik.util.TranslatorSettings;

import java.io.IOException;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_310;
import net.minecraft.class_437;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import standin.Launcher;
import standin.LibreTranslateServer;

/**
 * The mod started as the stand-in launcher starts it, with translations answered by the stand-in LibreTranslate server.
 */
class ChatTranslatorClientTest {
    /**
     * Deleted before the client starts, so the first load uses default settings;
     * settingsDefaultWhenFileIsMissingEmptyOrMalformed rewrites it on purpose.
     */
    private static final Path SETTINGS_FILE = Path.of("run/config/ai-chat-translator-settings.json");
    /**
     * Relative to the working directory; it holds each dropdown's position and selected index, and
     * is deleted before every test so the screen opens in its default layout.
     */
    private static final Path SCREEN_STATE_FILE = Path.of("translator_settings_gui.json");
    private static class_310 client;
    /**
     * The live singleton; tests assign its fields directly and the mod reads them on the next
     * message or frame.
     */
    private static TranslatorSettings settings;
    /**
     * Messages that actually left the client, after the outgoing listener had its say; one entry
     * per send.
     */
    private static List<String> sent;

    @BeforeAll
    static void start() throws Exception {
        Files.deleteIfExists(SETTINGS_FILE);
        // Port 0 lets the OS pick a free port, and the URL is set before the mod starts;
        // failedTranslationFallsBackToOriginal changes it later and expects the next request to
        // use the new value.
        int port = LibreTranslateServer.start(0).getAddress().getPort();
        System.setProperty("libretranslate.url", "http://localhost:" + port + "/translate");
        client = Launcher.start();
        settings = TranslatorSettings.getInstance();
        // Valid only because Launcher.start leaves a player in place; an outgoing message lands
        // here whether it came from the player or was resent by ChatUtil.
        sent = client.field_1724.field_3944.sent;
    }

    @BeforeEach
    void reset() throws IOException {
        Files.deleteIfExists(SCREEN_STATE_FILE);
        settings.language = "english";
        settings.chatTranslationMode = "automatic";
        settings.translateMyMessagesLanguage = "english";
        // Closes any screen left open, because right shift opens the settings only when no screen
        // is open.
        client.method_1507(null);
        client.field_1705.method_1743().messages.clear();
        sent.clear();
    }

    /** Does each command in its own tick; returns what the last one drew. */
    private static List<String> run(String... commands) {
        List<String> drawn = List.of();
        // Ticking after every command runs the tasks the command queued, so the next command sees
        // their effect.
        for (String command : commands) {
            drawn = Launcher.command(command);
            Launcher.tick();
        }
        return drawn;
    }

    /**
     * Polls every 10 ms for up to 15 s; each tick runs callbacks the translator queued with
     * client.execute, so without ticking the condition could never become true.
     */
    private static void tickUntil(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !done.getAsBoolean(); Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Launcher.tick();
        }
    }

    private static List<String> chat() {
        return client.field_1705.method_1743().messages.stream().map(class_2561::getString).toList();
    }

    @Test
    void startRegistersRightShiftKeyBinding() {
        // 344 is GLFW's key code for right shift.
        assertEquals(344, KeyBindingHelper.REGISTERED.get(0).keyCode);
        assertEquals("key.ai_chat_translator.open_gui", KeyBindingHelper.REGISTERED.get(0).translationKey);
    }

    @Test
    void rightShiftOpensSettingsOnlyWhenNoScreenIsOpen() {
        run("key 344");
        class_437 screen = client.field_1755;
        assertInstanceOf(TranslatorSettingsScreen.class, screen);
        // A second press while the settings screen is open must leave the same screen instance,
        // not reopen it.
        run("key 344");
        assertSame(screen, client.field_1755);
    }

    @Test
    void choosingAnOptionIsSavedAndShownOnNextOpening() throws IOException {
        settings.chatTranslationMode = "manual";
        settings.translateMyMessagesLanguage = "dutch";
        // Each drawn entry reads "x,y text"; cutting at the first space keeps only the text.
        List<String> shown = run("key 344", "show").stream().map(text -> text.substring(text.indexOf(' ') + 1)).toList();
        assertTrue(shown.containsAll(List.of("Translator", "LibreTranslate", "Language Identifier", "Lingua", "Language", "english",
                "Incoming chat translation mode", "manual", "Outgoing chat translation mode", "dutch")), shown.toString());
        // Open the Language dropdown, choose its third option
        run("click 270 175", "click 270 250", "close", "key 344");
        // Reloads from disk, so this shows the choice was saved, not only held in memory.
        assertEquals("french", TranslatorSettings.load().language);
        // Index 2 is the third option, french, in the order english, spanish, french.
        assertTrue(Files.readString(SCREEN_STATE_FILE).contains("\"language\":{\"selectedIndex\":2"));
        assertTrue(run("show").contains("265,170 french"));
    }

    @Test
    void draggedDropdownStaysInsideWindowAndIsRestoredOpen() {
        // Dropping at 600,350 would push the open dropdown past the window, so its header ends up
        // at 520,329 with spanish listed at 525,364; reopening must draw exactly the same list,
        // still open.
        List<String> dragged = run("key 344", "click 270 175", "drag 270 175 600 350", "show");
        assertTrue(dragged.containsAll(List.of("520,329 Language", "525,364 spanish")), dragged.toString());
        assertEquals(dragged, run("close", "key 344", "show"));
    }

    @Test
    void savedPositionOutsideWindowOrMalformedFallsBackToDefault() throws IOException {
        // A saved position of 900,900 lies outside the window, so the Language header goes back to
        // its default 260,154.
        Files.writeString(SCREEN_STATE_FILE, "{\"dropdowns\":{\"language\":{\"x\":900,\"y\":900}}}");
        assertTrue(run("key 344", "show").contains("260,154 Language"));
        // Truncated JSON must fall back the same way instead of failing to open the screen.
        Files.writeString(SCREEN_STATE_FILE, "{\"dropdowns\":{");
        assertTrue(run("close", "key 344", "show").contains("260,154 Language"));
    }

    @Test
    void incomingChatIsReplacedByItsTranslationWithPrefixKept() throws InterruptedException {
        // The name stays before the translation while the text after it is replaced, as the
        // expected "<Bob> [es->en] …" shows.
        run("chat Bob hola amigos, como estan");
        tickUntil(() -> !chat().isEmpty());
        assertEquals(List.of("<Bob> [es->en] hola amigos, como estan"), chat());
    }

    @Test
    void manualModeShowsTranslationAsHoverText() throws InterruptedException {
        // In manual mode the chat line stays as received and the translation of the whole line,
        // name included, is attached as ShowText hover text.
        settings.chatTranslationMode = "manual";
        run("chat Bob hola amigos, como estan");
        tickUntil(() -> !chat().isEmpty());
        class_2561 message = client.field_1705.method_1743().messages.get(0);
        assertEquals("<Bob> hola amigos, como estan", message.getString());
        class_2568 hover = message.method_10866().method_10969();
        assertEquals("[es->en] <Bob> hola amigos, como estan", ((class_2568.class_10613) hover).value().getString());
    }

    @Test
    void gameMessageKeepsNameAndOverlayPasses() throws InterruptedException {
        run("game Server: hola amigos, como estan");
        tickUntil(() -> !chat().isEmpty());
        assertEquals(List.of("Server: [es->en] hola amigos, como estan"), chat());
        // An overlay message (second argument true) is let through in both automatic and manual
        // modes.
        assertTrue(ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(class_2561.method_43470("hola amigos"), true));
        settings.chatTranslationMode = "manual";
        assertTrue(ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(class_2561.method_43470("hola amigos"), true));
    }

    @Test
    void ownBangAndDisabledMessagesPassUnchanged() {
        // None of these messages is changed: the first two come from the name "Player", the next
        // two start with "!", and the last two arrive with translation disabled; they reach the
        // chat HUD without waiting for any translation.
        run("chat Player hola amigos", "game Player: hola amigos", "chat Bob !hola amigos", "game Server: !hola amigos");
        settings.chatTranslationMode = "disabled";
        run("chat Bob hola amigos", "game Server: hola amigos");
        assertEquals(List.of("<Player> hola amigos", "Player: hola amigos", "<Bob> !hola amigos", "Server: !hola amigos",
                "<Bob> hola amigos", "Server: hola amigos"), chat());
    }

    @Test
    void outgoingChatIsSentInChosenLanguageOnce() throws InterruptedException {
        run("say bonjour tout le monde");
        // The first message must be translated and sent before the next one, so the order in sent
        // is fixed.
        tickUntil(() -> !sent.isEmpty());
        run("say hello my good friends");
        // The mode is "Disabled" with a capital D here, and that still turns outgoing translation
        // off.
        settings.translateMyMessagesLanguage = "Disabled";
        run("say bonjour tout le monde");
        // Exactly three entries: the French text goes out only as its translation, because
        // ChatUtil records the resend so the listener passes it untranslated; text already in
        // English goes out as typed.
        assertEquals(List.of("[fr->en] bonjour tout le monde", "hello my good friends", "bonjour tout le monde"), sent);
    }

    @Test
    void failedTranslationFallsBackToOriginal() throws Exception {
        // Empty text gives null rather than a request.
        assertNull(Translator.getInstance().translate("", Language.MANDARIN));
        String url = System.getProperty("libretranslate.url");
        // Binding and closing a ServerSocket frees a port with nothing listening on it, so every
        // request then fails to connect.
        try (ServerSocket closed = new ServerSocket(0)) {
            System.setProperty("libretranslate.url", "http://localhost:" + closed.getLocalPort() + "/translate");
        }
        try {
            assertNull(Translator.getInstance().translate("hola amigos, como estan", Language.ENGLISH));
            run("chat Bob hola amigos, como estan", "say bonjour tout le monde");
            // Both the incoming and the outgoing message must have been handled before checking
            // that each kept its original text.
            tickUntil(() -> !chat().isEmpty() && !sent.isEmpty());
            assertEquals(List.of("<Bob> hola amigos, como estan"), chat());
            assertEquals(List.of("bonjour tout le monde"), sent);
        } finally {
            // Restored in finally, so later tests reach the local server again even when an
            // assertion fails.
            System.setProperty("libretranslate.url", url);
        }
    }

    @Test
    void overlayShowsModesAndRate() {
        List<String> shown = run("show");
        // Overlay lines start at 5,324 and are 10 pixels apart; the first two show the two modes
        // as they are stored.
        assertEquals(List.of("5,324 Translating incoming: automatic", "5,334 Translating outgoing: english"), shown.subList(0, 2));
        assertTrue(shown.get(2).matches("5,344 \\d+/10 messages/sec"), shown.get(2));
    }

    @Test
    void overlayCapsRateAtTen() throws InterruptedException {
        Translator translator = Translator.getInstance();
        // Twelve requests at once: the overlay shows at most 10 per second and the remaining 2 or
        // so as "(+n)".
        for (int i = 0; i < 12; i++) {
            translator.translateAsync("hola amigos " + i, Language.ENGLISH, translated -> { });
        }
        String rate = run("show").get(2);
        assertTrue(rate.matches("5,344 10/10 messages/sec \\(\\+\\d+\\)"), rate);
        // Waits for the queue and the rate to fall back to zero, so later rate checks start from
        // zero.
        tickUntil(() -> translator.getQueue() + translator.getRate() == 0);
    }

    @Test
    void libreTranslateSendsDetectedSourceAndTargetCodes() {
        Translator translator = Translator.getInstance();
        // The request carries the detected source code fr and the target code zh; a quote inside
        // the text must survive the request intact.
        assertEquals("[fr->zh] bonjour tout le monde", translator.translate("bonjour tout le monde", Language.MANDARIN));
        assertEquals("[fr->zh] bonjour \"tout\" le monde", translator.translate("bonjour \"tout\" le monde", Language.MANDARIN));
        assertTrue(translator.getRate() > 0);
    }

    @Test
    void linguaResultMapsToLanguage() {
        // Lingua's detected language must map to the matching Language constant for each of the
        // seven languages.
        Map.of("hello my good friends", Language.ENGLISH, "hola amigos, como estan", Language.SPANISH,
                "bonjour tout le monde", Language.FRENCH, "guten Morgen, wie geht es dir", Language.GERMAN,
                "مرحبا كيف حالك", Language.ARABIC, "你好，今天天气很好", Language.MANDARIN,
                "goedemorgen, hoe gaat het met jou", Language.DUTCH)
                .forEach((text, language) -> assertEquals(language, Translator.getInstance().getTextLanguage(text), text));
    }

    @Test
    void settingsAreSavedAndLoaded() {
        // Uses a freshly loaded instance and reloads after saving, so the value must have been
        // written to the file.
        TranslatorSettings saved = TranslatorSettings.load();
        saved.language = "dutch";
        saved.save();
        assertEquals("dutch", TranslatorSettings.load().language);
    }

    @Test
    void settingsDefaultWhenFileIsMissingEmptyOrMalformed() throws IOException {
        // A missing file, an empty file and malformed JSON each give the defaults: english and
        // automatic.
        Files.deleteIfExists(SETTINGS_FILE);
        assertEquals("english", TranslatorSettings.load().language);
        Files.createDirectories(SETTINGS_FILE.getParent());
        Files.writeString(SETTINGS_FILE, "");
        assertEquals("automatic", TranslatorSettings.load().chatTranslationMode);
        Files.writeString(SETTINGS_FILE, "{\"language\": \"dutch\",");
        assertEquals("english", TranslatorSettings.load().language);
    }
}
