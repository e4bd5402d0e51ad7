// Stand-in for Minecraft's MessageType; its Parameters are passed through only.
package net.minecraft;

public final class class_2556 {
    public static final class class_7602 {
    }
}
