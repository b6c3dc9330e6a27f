/*
 * Checks that building a single Host loads the whole mod. It looks for the mod's registry entries,
 * payload codecs and receivers, the server tick listener, the mixin handlers merged into game
 * classes, and a HUD drawn on the first tick.
 */
package com.ixnerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import host.Host;
import java.util.Arrays;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1657;
import net.minecraft.class_2960;
import net.minecraft.class_757;
import net.minecraft.class_7923;
import org.junit.jupiter.api.Test;

class LoadTest {
    @Test
    void hostLoadsEntrypointsMixinsAndRegistrations() {
        // A null stream keeps Host from printing; lines still go to host.log.
        Host host = new Host(null);
        // Host reports this registry as sounds; only entries in the mod's namespace are counted.
        assertEquals(9, class_7923.field_41172.entries.keySet().stream().filter(id -> id.namespace().equals("ixnerel")).count());
        assertTrue(class_7923.field_41177.entries.containsKey(class_2960.method_60655("ixnerel", "freeze_frame")));
        // There are two client-to-server payload types, matched by two server receivers, and a
        // sync payload going the other way with one client receiver.
        assertEquals(2, PayloadTypeRegistry.playC2S().codecs.size());
        assertTrue(PayloadTypeRegistry.playS2C().codecs.containsKey(class_2960.method_60655("ixnerel", "sync_projection")));
        assertEquals(2, ServerPlayNetworking.RECEIVERS.size());
        assertEquals(1, ClientPlayNetworking.RECEIVERS.size());
        assertEquals(1, ServerTickEvents.END_SERVER_TICK.listeners().size());
        // Mixin merges handler methods into the target class, so finding these names there shows
        // the mixins were applied.
        assertTrue(Arrays.stream(class_1657.class.getDeclaredMethods()).anyMatch(m -> m.getName().endsWith("ixnerel$onDamaged")));
        assertTrue(Arrays.stream(class_757.class.getDeclaredMethods()).anyMatch(m -> m.getName().endsWith("ixnerel$modifyFov")));
        // Host draws the HUD only inside tick, so one tick is needed before any text exists.
        host.run("tick");
        assertTrue(host.hud.texts.contains("Energy"));
    }
}
