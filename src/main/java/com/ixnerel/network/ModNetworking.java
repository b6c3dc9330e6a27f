/*
 * Defines the mod's three custom payloads and wires them up: two empty client-to-server signals
 * that ask the server to activate the ability or record an attack frame, and one server-to-client
 * snapshot of a player's projection state. register() must run first so that the types and
 * receivers exist; the receivers then make their ProjectionManager calls on the server thread.
 * sendStateToPlayer packs the current ProjectionState into a snapshot and sends it to one player.
 */
package com.ixnerel.network;

import com.ixnerel.ability.ProjectionManager;
import com.ixnerel.ability.ProjectionState;

import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Network packets for client-server sync.
 */
public class ModNetworking {

    // === Client -> Server ===

    /** Player activates ability */
    public record ActivateAbilityPayload() implements class_8710 {
        public static final class_8710.class_9154<ActivateAbilityPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ixnerel", "activate_ability"));
        /**
         * The codec is built from one shared instance: the payload has no fields, so only its type
         * id travels and every decode yields that instance.
         */
        public static final class_9139<class_9129, ActivateAbilityPayload> CODEC =
            class_9139.method_56431(new ActivateAbilityPayload());

        /**
         * Networking identifies the payload type through this id, so it must be the same ID that
         * register() registers.
         */
        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /** Player registers an attack frame */
    public record RegisterAttackPayload() implements class_8710 {
        public static final class_8710.class_9154<RegisterAttackPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ixnerel", "register_attack"));
        /**
         * Same empty-payload pattern as the activation signal; the type id alone tells the server
         * which action to run.
         */
        public static final class_9139<class_9129, RegisterAttackPayload> CODEC =
            class_9139.method_56431(new RegisterAttackPayload());

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    // === Server -> Client ===

    /** Sync projection state to the client */
    public record SyncProjectionPayload(
        UUID playerId,
        int phase,
        int comboStage,
        int phaseTicks,
        int maxPlanningTicks,
        int attackFrameCount,
        boolean frozen,
        boolean touched,
        float cursedEnergy,
        float maxCursedEnergy,
        int cooldownTicks,
        int comboWindowTicks
    ) implements class_8710 {
        public static final class_8710.class_9154<SyncProjectionPayload> ID =
            new class_8710.class_9154<>(class_2960.method_60655("ixnerel", "sync_projection"));
        /**
         * The encoder and decoder must list fields in the same order and with the same types: a
         * UUID, five ints, two booleans, two floats, then two ints. Adding, removing or reordering
         * a field on one side without the other misreads every later field.
         */
        public static final class_9139<class_9129, SyncProjectionPayload> CODEC =
            class_9139.method_56438(
                (value, buf) -> {
                    buf.method_10797(value.playerId);
                    // Phase travels as its enum ordinal, so both sides need the Phase constants in
                    // the same order for the number to map back to the same phase.
                    buf.method_53002(value.phase);
                    buf.method_53002(value.comboStage);
                    buf.method_53002(value.phaseTicks);
                    buf.method_53002(value.maxPlanningTicks);
                    // Only the number of attack frames is sent, taken from the list size in
                    // sendStateToPlayer, not the frames themselves.
                    buf.method_53002(value.attackFrameCount);
                    buf.method_52964(value.frozen);
                    buf.method_52964(value.touched);
                    buf.method_52941(value.cursedEnergy);
                    buf.method_52941(value.maxCursedEnergy);
                    buf.method_53002(value.cooldownTicks);
                    buf.method_53002(value.comboWindowTicks);
                },
                buf -> new SyncProjectionPayload(
                    buf.method_10790(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readFloat(),
                    buf.readInt(),
                    buf.readInt()
                )
            );

        @Override
        public class_8710.class_9154<? extends class_8710> method_56479() {
            return ID;
        }
    }

    /**
     * Registers both directions' payload types, the server-to-client sync type being the one
     * sendStateToPlayer needs. Payload types are registered before the receivers that use them.
     */
    public static void register() {
        // Each type has to be registered before registerGlobalReceiver is called for it below.
        PayloadTypeRegistry.playC2S().register(ActivateAbilityPayload.ID, ActivateAbilityPayload.CODEC);
        PayloadTypeRegistry.playC2S().register(RegisterAttackPayload.ID, RegisterAttackPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(SyncProjectionPayload.ID, SyncProjectionPayload.CODEC);

        // Server receives ability activation
        ServerPlayNetworking.registerGlobalReceiver(ActivateAbilityPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            // The receiver gets the player on the networking side, and execute moves the
            // ProjectionManager call onto the server thread, where the game state is changed.
            context.server().execute(() -> {
                ProjectionManager.getInstance().handleActivation(player);
            });
        });

        // Server receives attack frame registration
        ServerPlayNetworking.registerGlobalReceiver(RegisterAttackPayload.ID, (payload, context) -> {
            class_3222 player = context.player();
            context.server().execute(() -> {
                // This overload takes only the player, unlike the attack mixin, which also passes
                // the target entity.
                ProjectionManager.getInstance().registerAttackFrame(player);
            });
        });
    }

    /** Send current projection state to a specific player */
    public static void sendStateToPlayer(class_3222 player, ProjectionState state) {
        // Without a network handler on the player there is no connection to send on, so the call
        // returns without sending anything.
        if (player.field_13987 == null) return;
        // The snapshot copies the state's values at this moment; later changes need another call
        // to reach the client.
        SyncProjectionPayload payload = new SyncProjectionPayload(
            state.getPlayerUuid(),
            state.getPhase().ordinal(),
            state.getComboStage(),
            state.getPhaseTicks(),
            state.getMaxPlanningTicks(),
            state.getAttackFrames().size(),
            state.isFrozen(),
            state.isTouched(),
            state.getCursedEnergy(),
            state.getMaxCursedEnergy(),
            state.getCooldownTicks(),
            state.getComboWindowTicks()
        );
        ServerPlayNetworking.send(player, payload);
    }
}
