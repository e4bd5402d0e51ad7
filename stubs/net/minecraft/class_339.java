// Stand-in for Minecraft's ClickableWidget: a box that takes left clicks while active and draws through renderWidget.
package net.minecraft;

public abstract class class_339 {
    private int x;
    private int y;
    private final int width;
    private final int height;
    private final class_2561 message;
    public boolean field_22763 = true;

    public class_339(int x, int y, int width, int height, class_2561 message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    public int method_46426() {
        return x;
    }

    public int method_46427() {
        return y;
    }

    public void method_46421(int x) {
        this.x = x;
    }

    public void method_46419(int y) {
        this.y = y;
    }

    public int method_25368() {
        return width;
    }

    public int method_25364() {
        return height;
    }

    public class_2561 method_25369() {
        return message;
    }

    /** Render: draws the widget. */
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        method_48579(context, mouseX, mouseY, delta);
    }

    public boolean method_25405(double mouseX, double mouseY) {
        return field_22763 && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (field_22763 && button == 0 && method_25405(mouseX, mouseY)) {
            method_25348(mouseX, mouseY);
            return true;
        }
        return false;
    }

    /**
     * Always false; ClickableWidget calls onRelease and returns true for a left click.
     */
    public boolean method_25406(double mouseX, double mouseY, int button) {
        return false;
    }

    /**
     * Always false; ClickableWidget calls onDrag and returns true for the left button.
     */
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        return false;
    }

    public void method_25348(double mouseX, double mouseY) {
    }

    protected abstract void method_48579(class_332 context, int mouseX, int mouseY, float delta);

    protected abstract void method_47399(class_6382 builder);
}
