/*
 * Entity that holds three synced values (the UUID of a frozen player, a lifetime in ticks and a
 * combo intensity) plus a local age counter, and discards itself once that age reaches the
 * lifetime. Callers set the values through the setters after construction; the defaults are no
 * player, 20 ticks and intensity 1. Each update call adds one to the age, and getProgress turns
 * the age into a 0 to 1 fraction for smooth display between ticks. The NBT pair saves and restores
 * all four values, writing the UUID only when one is set.
 */
package com.ixnerel.entity;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;

/**
 * FreezeFrame Entity — represents a frozen copy of a player's state.
 */
public class FreezeFrameEntity extends class_1297 {

    /**
     * Data tracker keys are created against this class, so each is defined once here and given its
     * default in method_5693; the two Integer keys share a serializer but are separate slots.
     */
    private static final class_2940<Optional<UUID>> FROZEN_PLAYER_UUID =
        class_2945.method_12791(FreezeFrameEntity.class, class_2943.field_13313);

    private static final class_2940<Integer> MAX_LIFETIME =
        class_2945.method_12791(FreezeFrameEntity.class, class_2943.field_13327);

    private static final class_2940<Integer> COMBO_INTENSITY =
        class_2945.method_12791(FreezeFrameEntity.class, class_2943.field_13327);

    /**
     * Age is a plain field outside the tracked data, so it is not synced; each side that runs the
     * update counts its own.
     */
    private int age = 0;

    public FreezeFrameEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
        this.method_5875(true);
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(FROZEN_PLAYER_UUID, Optional.empty());
        builder.method_56912(MAX_LIFETIME, 20);
        builder.method_56912(COMBO_INTENSITY, 1);
    }

    @Override
    public void method_5773() {
        super.method_5773();
        age++;

        // The check is >=, so with the default of 20 the entity is discarded on the call that
        // brings age to 20; a lifetime of zero or less ends it on the first call.
        if (age >= getLifetime()) {
            this.method_31472();
        }
    }

    public void setFrozenPlayerUuid(UUID uuid) {
        // A null UUID is stored as an empty Optional, and getFrozenPlayerUuid maps that back to
        // null.
        this.field_6011.method_12778(FROZEN_PLAYER_UUID, Optional.ofNullable(uuid));
    }

    public UUID getFrozenPlayerUuid() {
        return this.field_6011.method_12789(FROZEN_PLAYER_UUID).orElse(null);
    }

    public void setLifetime(int ticks) {
        this.field_6011.method_12778(MAX_LIFETIME, ticks);
    }

    public int getLifetime() {
        return this.field_6011.method_12789(MAX_LIFETIME);
    }

    public void setComboIntensity(int combo) {
        this.field_6011.method_12778(COMBO_INTENSITY, combo);
    }

    public int getComboIntensity() {
        return this.field_6011.method_12789(COMBO_INTENSITY);
    }

    public int getAge() {
        return age;
    }

    public float getProgress(float tickDelta) {
        // Example: lifetime 20, age 10, tickDelta 0.5 gives 10.5 / 20 = 0.525; from age 20 onward
        // the result is capped at 1.
        return Math.min(1.0f, (age + tickDelta) / getLifetime());
    }

    // === NBT ===

    @Override
    protected void method_5749(class_2487 nbt) {
        // The UUID is read only when the key holds one, which matches method_5652 leaving it out
        // when no player is set.
        if (nbt.method_25928("FrozenPlayer")) {
            setFrozenPlayerUuid(nbt.method_25926("FrozenPlayer"));
        }
        // Age is restored too, so a reloaded entity resumes its countdown rather than starting
        // over.
        age = nbt.method_10550("Age");
        setLifetime(nbt.method_10550("MaxLifetime"));
        setComboIntensity(nbt.method_10550("ComboIntensity"));
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        UUID frozenUuid = getFrozenPlayerUuid();
        if (frozenUuid != null) {
            nbt.method_25927("FrozenPlayer", frozenUuid);
        }
        nbt.method_10569("Age", age);
        nbt.method_10569("MaxLifetime", getLifetime());
        nbt.method_10569("ComboIntensity", getComboIntensity());
    }
}
