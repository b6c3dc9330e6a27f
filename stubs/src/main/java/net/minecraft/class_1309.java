// Stand-in for Minecraft's LivingEntity (intermediary class_1309); not the game's code.
package net.minecraft;

import host.Host;
import java.util.HashMap;
import java.util.Map;

public abstract class class_1309 extends class_1297 {
    private float health = method_6063();
    private float lastDamage;
    private int hurtCooldown;
    public final Map<class_1291, class_1293> effects = new HashMap<>();
    public class_1799 mainHand = class_1799.EMPTY;

    protected class_1309(class_1299<?> type, class_1937 world) {
        super(type, world);
    }

    public float getHealth() { return health; }
    public float method_6063() { return 20.0f; }
    public class_1799 method_6047() { return mainHand; }

    @Override
    public boolean method_5805() { return super.method_5805() && health > 0; }

    /**
     * Lowers health by the amount; at zero the entity dies and a non-player leaves its world. Within 10
     * ticks of a hit only the part of a larger hit that exceeds it lands, as in the game.
     */
    public boolean method_5643(class_1282 source, float amount) {
        if (!method_5805() || (hurtCooldown > 10 && amount <= lastDamage)) return false;
        float dealt = hurtCooldown > 10 ? amount - lastDamage : amount;
        lastDamage = amount;
        hurtCooldown = 20;
        health = Math.max(0, health - dealt);
        Host.event(String.format("damage %s %.1f (health %.1f)", Host.nameOf(this), dealt, health));
        if (health <= 0 && !(this instanceof class_1657)) method_31472();
        return true;
    }

    public boolean method_6092(class_1293 effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }

    public boolean method_6016(class_1291 effect) { return effects.remove(effect) != null; }

    @Override
    public void method_5773() {
        super.method_5773();
        if (hurtCooldown > 0) hurtCooldown--;
        effects.values().removeIf(effect -> effect.tickDown() <= 0);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) { }

    @Override
    protected void method_5749(class_2487 nbt) { health = (float) nbt.getDouble("Health"); }

    @Override
    protected void method_5652(class_2487 nbt) { nbt.putDouble("Health", health); }
}
