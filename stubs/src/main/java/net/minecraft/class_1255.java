// Stand-in for Minecraft's ThreadExecutor (intermediary class_1255): tasks queued to run on its thread.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Queue;

public class class_1255 {
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
