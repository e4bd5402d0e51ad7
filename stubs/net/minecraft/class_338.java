// Stand-in for Minecraft's ChatHud: prints and keeps each message added, with its hover text when it has one.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_338 {
    public final List<class_2561> messages = new CopyOnWriteArrayList<>();

    public void method_1812(class_2561 message) {
        messages.add(message);
        class_2568 hover = message.method_10866().method_10969();
        String hoverText = hover instanceof class_2568.class_10613 showText ? " [hover: " + showText.value().getString() + "]" : "";
        System.out.println("[chat] " + message.getString() + hoverText);
    }
}
