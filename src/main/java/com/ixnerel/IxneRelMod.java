/*
 * Mod initializer: registers sounds, entities and networking, then hooks two server events into
 * the shared ProjectionManager singleton. Each end of a server tick advances it, and each
 * disconnect removes the state held for the player returned by handler.method_32311().
 */
package com.ixnerel;

import com.ixnerel.ability.ProjectionManager;
import com.ixnerel.entity.ModEntities;
import com.ixnerel.network.ModNetworking;
import com.ixnerel.sound.ModSounds;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IxneRelMod implements ModInitializer {
    public static final String MOD_ID = "ixnerel";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    @Override
    public void onInitialize() {
        // All registration runs once here at startup, before either event hook below can fire.
        ModSounds.register();
        ModEntities.register();
        ModNetworking.register();

        // Server tick
        ServerTickEvents.END_SERVER_TICK.register(server ->
                ProjectionManager.getInstance().tick(server));

        // Drop per-player state on disconnect
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) ->
                ProjectionManager.getInstance().removePlayer(handler.method_32311()));

        LOGGER.info("Projection Sorcery v2 initialized — The 24 FPS Rule awaits.");
    }
}
