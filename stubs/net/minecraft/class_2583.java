// Stand-in for Minecraft's Style: immutable, holding a hover event only.
package net.minecraft;

public final class class_2583 {
    static final class_2583 EMPTY = new class_2583(null);

    private final class_2568 hoverEvent;

    private class_2583(class_2568 hoverEvent) {
        this.hoverEvent = hoverEvent;
    }

    public class_2568 method_10969() {
        return hoverEvent;
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(hoverEvent);
    }
}
