/*
 * Wraps a plain string in a text component and returns a new event object that carries it, for the
 * client side only.
 */
package com.cyvavik.util;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2568;

@Environment(EnvType.CLIENT)
public class ChatEventUtil {
    public static class_2568 createHoverEvent(String hoverText) {
        return new class_2568.class_10613(class_2561.method_43470(hoverText));
    }
}
