// Stand-in for Minecraft's GameOptions; the mod only tests it for null.
package net.minecraft;

public class class_315 {
}
