// Stand-in for Minecraft's Camera (intermediary class_4184): follows an entity's eyes and look.
package net.minecraft;

import org.joml.Quaternionf;

public class class_4184 {
    private class_1297 focused;

    public void update(class_1297 entity) { focused = entity; }

    public Quaternionf method_23767() {
        return new Quaternionf().rotationYXZ((float) Math.toRadians(-focused.method_36454()),
            (float) Math.toRadians(focused.method_36455()), 0);
    }
}
