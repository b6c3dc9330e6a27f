// Stand-in for Minecraft's server: its worlds, and the task queue it inherits.
package net.minecraft.server;

import java.util.List;
import net.minecraft.class_1255;
import net.minecraft.class_3218;

public class MinecraftServer extends class_1255 {
    private final List<class_3218> worlds;

    public MinecraftServer(List<class_3218> worlds) { this.worlds = worlds; }

    public Iterable<class_3218> method_3738() { return worlds; }
}
