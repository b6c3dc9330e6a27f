package com.ixnerel.ability;

import java.util.UUID;

import net.minecraft.class_243;

/**
 * A single attack event to replay during REPLAY phase.
 */
public record AttackFrame(
        int pathIndex,              // which path node to replay from
        class_243 position,         // position to replay attack at
        class_243 lookDirection,    // direction to fire the attack
        float attackReach,          // how far the attack reaches
        float weaponDamage,         // base weapon damage at time of recording
        UUID targetEntityId         // entity targeted (null if none)
) {
    /** Factory for a miss (no target). */
    public static AttackFrame create(int pathIndex, class_243 pos, class_243 look,
                                     float reach, float damage) {
        // Miss frames carry a null targetEntityId, so any code reading it must handle null.
        return new AttackFrame(pathIndex, pos, look, reach, damage, null);
    }

    /** Factory for a hit. */
    public static AttackFrame withTarget(int pathIndex, class_243 pos, class_243 look,
                                         float reach, float damage, UUID target) {
        // target is stored as given; passing null yields the same frame create would.
        return new AttackFrame(pathIndex, pos, look, reach, damage, target);
    }
}
