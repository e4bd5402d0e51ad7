// Stand-in for Minecraft's NarrationPart; field_33788 is TITLE.
package net.minecraft;

public enum class_6381 {
    field_33788
}
