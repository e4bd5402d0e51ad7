// Stand-in launcher: plays Fabric Loader and the Minecraft client for the mod, and no more.
// It starts the "client" entrypoints of fabric.mod.json on a client with a 640x360 window and a player named Player,
// runs the client thread at 20 ticks a second and does one command from standard input a tick (see README.md).
package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.authlib.GameProfile;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.message.v1.ClientReceiveMessageEvents;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.minecraft.class_1041;
import net.minecraft.class_2556;
import net.minecraft.class_2561;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_746;
import net.minecraft.class_7471;
import net.minecraft.class_9779;

public final class Launcher {
    private static final String END_OF_INPUT = new String();
    private static class_310 client;

    /** Sets up the client, then creates each client entrypoint and calls onInitializeClient, once. */
    public static synchronized class_310 start() throws Exception {
        if (client != null) {
            return client;
        }
        client = new class_310(new class_1041(640, 360));
        client.field_1724 = new class_746(profile("Player"), new class_634());
        try (Reader reader = new InputStreamReader(Launcher.class.getResourceAsStream("/fabric.mod.json"), StandardCharsets.UTF_8)) {
            // Only the "client" list is run, and each entry must be a plain class name; Fabric
            // Loader also runs "main" entrypoints first and accepts entries written as objects
            // with a value.
            for (JsonElement entrypoint : JsonParser.parseReader(reader).getAsJsonObject()
                    .getAsJsonObject("entrypoints").getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entrypoint.getAsString()).getDeclaredConstructor().newInstance()).onInitializeClient();
            }
        }
        return client;
    }

    /** A player's profile, its id made from its name, so that "chat Player ..." is the player's own chat. */
    private static GameProfile profile(String name) {
        return new GameProfile(UUID.nameUUIDFromBytes(name.getBytes(StandardCharsets.UTF_8)), name);
    }

    /** One client tick: the tasks queued with execute, then END_CLIENT_TICK. */
    public static void tick() {
        client.runTasks();
        // Only END_CLIENT_TICK fires here; the real client also fires START_CLIENT_TICK at the
        // start of each tick.
        ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client);
    }

    /** Does one command on the calling (client) thread; "show" returns and prints what is drawn. */
    public static List<String> command(String line) {
        String[] words = line.trim().split(" ", 2);
        String rest = words.length > 1 ? words[1] : "";
        class_437 screen = client.field_1755;
        switch (words[0]) {
            case "key" -> class_304.press(Integer.parseInt(rest));
            case "click", "drag" -> {
                double[] at = Arrays.stream(rest.split(" ")).mapToDouble(Double::parseDouble).toArray();
                double toX = at[at.length - 2], toY = at[at.length - 1];
                screen.method_25402(at[0], at[1], 0);
                if (at.length == 4) {
                    screen.method_25403(toX, toY, 0, toX - at[0], toY - at[1]);
                }
                screen.method_25406(toX, toY, 0);
            }
            case "close" -> client.method_1507(null);
            case "chat" -> {
                String[] nameAndText = rest.split(" ", 2);
                class_2561 message = class_2561.method_43470("<" + nameAndText[0] + "> ").method_10852(class_2561.method_43470(nameAndText[1]));
                if (ClientReceiveMessageEvents.ALLOW_CHAT.invoker().allowReceiveChatMessage(message, new class_7471(), profile(nameAndText[0]), new class_2556.class_7602(), Instant.now())) {
                    client.field_1705.method_1743().method_1812(message);
                }
            }
            case "game" -> {
                class_2561 message = class_2561.method_43470(rest);
                if (ClientReceiveMessageEvents.ALLOW_GAME.invoker().allowReceiveGameMessage(message, false)) {
                    client.field_1705.method_1743().method_1812(message);
                }
            }
            case "say" -> client.field_1724.field_3944.method_45729(rest);
            case "show" -> {
                class_332 context = new class_332();
                if (screen != null) {
                    screen.method_25394(context, 0, 0, 0);
                } else {
                    HudRenderCallback.EVENT.invoker().onHudRender(context, new class_9779() { });
                }
                context.drawn.forEach(text -> System.out.println("[draw] " + text));
                return context.drawn;
            }
            default -> System.out.println("unknown command: " + line);
        }
        return List.of();
    }

    public static void main(String[] args) throws Exception {
        start();
        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    lines.add(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            lines.add(END_OF_INPUT);
        });
        reader.setDaemon(true);
        reader.start();
        // At the end of input, tick a few seconds more so that translations on their way arrive
        for (long endAt = Long.MAX_VALUE; System.currentTimeMillis() < endAt; Thread.sleep(50)) {
            String line = lines.poll();
            if (line == END_OF_INPUT) {
                endAt = System.currentTimeMillis() + 5000;
            } else if (line != null && !line.isBlank()) {
                try {
                    command(line);
                } catch (RuntimeException e) {
                    System.out.println("failed: " + line + " (" + e + ")");
                }
            }
            tick();
        }
        System.exit(0);
    }
}
