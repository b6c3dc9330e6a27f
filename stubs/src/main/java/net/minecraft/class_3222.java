// Stand-in for Minecraft's ServerPlayerEntity (intermediary class_3222); not the game's code.
package net.minecraft;

import java.util.Set;

public class class_3222 extends class_1657 {
    public class_3244 field_13987;

    public class_3222(class_3218 world) {
        super(world);
    }

    public class_3218 method_51469() { return (class_3218) getWorld(); }

    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        // Ignores world and flags; Minecraft treats flagged values as relative.
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
        method_5847(yaw);
        return true;
    }
}
