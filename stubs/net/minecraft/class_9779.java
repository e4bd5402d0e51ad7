// Stand-in for Minecraft's RenderTickCounter, passed to the HUD callback only.
package net.minecraft;

public interface class_9779 {
}
