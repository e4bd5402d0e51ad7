// Stand-in for Minecraft's SignedMessage, passed through only.
package net.minecraft;

public final class class_7471 {
}
