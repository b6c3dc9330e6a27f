// Stand-in for Minecraft's dedicated/integrated server: its worlds and its task queue.
package net.minecraft.server;

import java.util.ArrayDeque;
import java.util.List;
import java.util.Queue;
import net.minecraft.class_3218;

public class MinecraftServer {
    private final List<class_3218> worlds;
    private final Queue<Runnable> tasks = new ArrayDeque<>();

    public MinecraftServer(List<class_3218> worlds) { this.worlds = worlds; }

    public Iterable<class_3218> method_3738() { return worlds; }

    public void execute(Runnable task) { tasks.add(task); }

    public void runTasks() {
        Runnable task;
        while ((task = tasks.poll()) != null) task.run();
    }
}
