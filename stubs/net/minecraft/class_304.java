// Stand-in for Minecraft's KeyBinding: a key press counts on every binding of that key code, wasPressed takes one.
package net.minecraft;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class class_304 {
    private static final List<class_304> ALL = new CopyOnWriteArrayList<>();

    public final String translationKey;
    public final int keyCode;
    private int timesPressed;

    public class_304(String translationKey, int keyCode, String category) {
        this.translationKey = translationKey;
        this.keyCode = keyCode;
        ALL.add(this);
    }

    public static void press(int keyCode) {
        for (class_304 binding : ALL) {
            if (binding.keyCode == keyCode) {
                binding.timesPressed++;
            }
        }
    }

    public boolean method_1436() {
        if (timesPressed == 0) {
            return false;
        }
        timesPressed--;
        return true;
    }
}
