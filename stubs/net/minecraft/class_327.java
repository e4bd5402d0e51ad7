// Stand-in for Minecraft's TextRenderer: every character is 6 pixels wide, lines 9 high, wrapped at spaces.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_327 {
    public final int field_2000 = 9;

    public int method_1727(String text) {
        return text.length() * 6;
    }

    public int method_30880(class_5481 text) {
        return method_1727(text.text());
    }

    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        String line = "";
        // A word wider than width stays whole here; Minecraft's wrapper splits it.
        for (String word : text.getString().split(" ")) {
            String longer = line.isEmpty() ? word : line + " " + word;
            if (!line.isEmpty() && method_1727(longer) > width) {
                lines.add(new class_5481(line));
                longer = word;
            }
            line = longer;
        }
        lines.add(new class_5481(line));
        return lines;
    }
}
