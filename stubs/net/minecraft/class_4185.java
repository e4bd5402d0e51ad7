// Stand-in for Minecraft's ButtonWidget, the type of a field only.
package net.minecraft;

public class class_4185 {
}
