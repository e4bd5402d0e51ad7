// Stand-in for Minecraft's MinecraftClient: the fields and calls the mod uses, and a task queue the client thread runs each tick.
package net.minecraft;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class class_310 {
    private static class_310 instance;

    public class_437 field_1755;
    public class_315 field_1690 = new class_315();
    public class_327 field_1772 = new class_327();
    public class_746 field_1724;
    public class_329 field_1705 = new class_329();
    private final class_1041 window;
    private final Queue<Runnable> tasks = new ConcurrentLinkedQueue<>();

    public class_310(class_1041 window) {
        this.window = window;
        instance = this;
    }

    public static class_310 method_1551() {
        return instance;
    }

    public class_1041 method_22683() {
        return window;
    }

    public void method_1507(class_437 screen) {
        field_1755 = screen;
        if (screen != null) {
            screen.init(this, window.method_4486(), window.method_4502());
        }
    }

    /**
     * Always queued; Minecraft runs the task at once on its own thread.
     */
    public void execute(Runnable task) {
        tasks.add(task);
    }

    /** Runs the queued tasks; called on the client thread each tick. */
    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) {
            task.run();
        }
    }
}
