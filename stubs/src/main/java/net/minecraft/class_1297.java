// Stand-in for Minecraft's Entity (intermediary class_1297); not the game's code.
package net.minecraft;

import java.util.UUID;

public abstract class class_1297 {
    private static int nextId = 1;

    private final int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private final class_1299<?> type;
    private final class_1937 world;
    protected final class_2945 field_6011;
    public int field_6012;
    public boolean field_6037;
    private class_243 pos = class_243.field_1353;
    private class_243 velocity = class_243.field_1353;
    private float yaw, pitch, headYaw, bodyYaw;
    private boolean noGravity, removed;

    protected class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        class_2945.class_9222 builder = new class_2945.class_9222();
        method_5693(builder);
        this.field_6011 = builder.build();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);
    protected abstract void method_5749(class_2487 nbt);
    protected abstract void method_5652(class_2487 nbt);

    public class_1299<?> getType() { return type; }
    public class_1937 getWorld() { return world; }
    public UUID method_5667() { return uuid; }
    public int method_5628() { return id; }
    public class_243 method_19538() { return pos; }
    public double method_23317() { return pos.field_1352; }
    public double method_23318() { return pos.field_1351; }
    public double method_23321() { return pos.field_1350; }
    public void method_5814(double x, double y, double z) { pos = new class_243(x, y, z); }
    public float method_17682() { return type.height; }
    public class_238 method_5829() {
        double half = type.width / 2.0;
        return new class_238(pos.field_1352 - half, pos.field_1351, pos.field_1350 - half,
            pos.field_1352 + half, pos.field_1351 + type.height, pos.field_1350 + half);
    }
    public float method_36454() { return yaw; }
    public float method_36455() { return pitch; }
    public void method_36456(float yaw) { this.yaw = yaw; }
    public void method_36457(float pitch) { this.pitch = pitch; }
    public void method_5847(float headYaw) { this.headYaw = headYaw; }
    public void method_5636(float bodyYaw) { this.bodyYaw = bodyYaw; }

    /** Unit vector of where the entity looks, from its pitch and yaw. */
    public class_243 method_5828(float tickDelta) {
        // Uses the current pitch and yaw, ignoring tickDelta, which Minecraft interpolates; yaw 0,
        // pitch 0 gives (0, 0, 1).
        double p = Math.toRadians(pitch);
        double y = Math.toRadians(-yaw);
        return new class_243(Math.sin(y) * Math.cos(p), -Math.sin(p), Math.cos(y) * Math.cos(p));
    }
    protected double eyeHeight() { return type.height * 0.85; }
    public class_243 method_33571() { return pos.method_1031(0, eyeHeight(), 0); }
    /**
     * Ignores tickDelta, where Minecraft interpolates the eye position between ticks.
     */
    public class_243 method_5836(float tickDelta) { return method_33571(); }
    public class_243 method_18798() { return velocity; }
    public void method_18799(class_243 velocity) { this.velocity = velocity; }
    public void method_5875(boolean noGravity) { this.noGravity = noGravity; }
    public boolean method_5805() { return !removed; }
    public boolean method_7325() { return false; }
    public double method_5858(class_1297 other) { return pos.method_1025(other.pos); }
    public class_8109 method_48923() { return new class_8109(); }

    public boolean isRemoved() { return removed; }
    public void method_31472() {
        removed = true;
        world.removeEntity(this);
    }

    /** Ages the entity and moves it by its velocity, which then slows down. */
    public void method_5773() {
        // Unlike Minecraft's base Entity.tick, this moves by velocity and halves it: 0.4 moves
        // 0.4, then 0.2, and after seven halvings it is zeroed.
        field_6012++;
        if (velocity.method_1027() > 0) {
            pos = pos.method_1019(velocity);
            velocity = velocity.method_1021(0.5);
            if (velocity.method_1027() < 1.0E-5) velocity = class_243.field_1353;
        }
    }

    public void method_5647(class_2487 nbt) {
        // Writes X, Y and Z doubles instead of Minecraft's Pos list, and no rotation or velocity.
        nbt.method_25927("UUID", uuid);
        nbt.putDouble("X", pos.field_1352);
        nbt.putDouble("Y", pos.field_1351);
        nbt.putDouble("Z", pos.field_1350);
        method_5652(nbt);
    }

    public void method_5651(class_2487 nbt) {
        uuid = nbt.method_25926("UUID");
        method_5814(nbt.getDouble("X"), nbt.getDouble("Y"), nbt.getDouble("Z"));
        method_5749(nbt);
    }
}
