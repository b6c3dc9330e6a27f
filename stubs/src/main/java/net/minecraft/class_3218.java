// Stand-in for Minecraft's ServerWorld (intermediary class_3218); not the game's code.
package net.minecraft;

import host.Host;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class class_3218 extends class_1937 {
    private final List<class_1297> entities = new ArrayList<>();

    @Override
    public List<class_1297> entities() { return entities; }

    @Override
    public void removeEntity(class_1297 entity) {
        if (entities.remove(entity)) Host.event("removed " + Host.nameOf(entity));
    }

    public boolean method_8649(class_1297 entity) {
        // Adds even a duplicate here, unlike Minecraft, which refuses an already present UUID and
        // returns false.
        entities.add(entity);
        Host.event("spawned " + Host.nameOf(entity));
        return true;
    }

    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : entities) {
            if (entity.method_5667().equals(uuid)) return entity;
        }
        return null;
    }

    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        for (class_1297 entity : entities) {
            if (entity instanceof class_3222 player) players.add(player);
        }
        return players;
    }

    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category,
                             float volume, float pitch) {
        Host.event("sound " + sound.id());
    }

    public int method_14199(class_2394 particle, double x, double y, double z, int count,
                            double dx, double dy, double dz, double speed) {
        Host.particles("server", particle.typeId(), count);
        // Returns the count here; Minecraft returns how many players the particles were sent to.
        return count;
    }

    /** Ticks every entity, as the server does each tick. */
    public void tickEntities() {
        for (class_1297 entity : new ArrayList<>(entities)) {
            if (!entity.isRemoved()) entity.method_5773();
        }
    }
}
