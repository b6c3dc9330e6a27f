package com.ixnerel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixnerel.ability.ProjectionManager;
import com.ixnerel.ability.ProjectionState;
import com.ixnerel.ability.ProjectionState.Phase;
import host.Host;
import java.util.function.Consumer;
import net.minecraft.class_1294;
import net.minecraft.class_1309;
import net.minecraft.class_243;
import org.junit.jupiter.api.Test;

class ServerJobsTest {
    static ProjectionState state(Host host) {
        return ProjectionManager.getInstance().getState(host.player.method_5667());
    }

    static class_1309 living(Host host, String name) {
        return (class_1309) host.entity(name);
    }

    @Test
    void activationStartsPlanningAndHoldsTheWorldStill() {
        Host host = new Host(null);
        host.run("spawn mob zombie 0 0 5");
        host.run("spawn player steve 3 0 0");
        host.run("spawn mob far 40 0 0");
        host.entity("zombie").method_18799(new class_243(0.4, 0, 0));
        host.entity("far").method_18799(new class_243(0.4, 0, 0));
        host.run("key R");
        host.run("tick 2");
        ProjectionState state = state(host);
        assertEquals(Phase.PLANNING, state.getPhase());
        assertEquals(1, state.getComboStage());
        assertEquals(92.0f, state.getCursedEnergy(), 0.001f);
        assertTrue(host.player.effects.containsKey(class_1294.field_5904));
        assertEquals(0.0, host.entity("zombie").method_23317(), 0.5);
        assertTrue(host.entity("far").method_23317() > 40.3);
        assertTrue(living(host, "steve").effects.keySet().containsAll(java.util.List.of(class_1294.field_5909, class_1294.field_5913)));
        assertTrue(host.log.contains("sound ixnerel:activate"));
    }

    @Test
    void activationIsRefusedOnCooldownWhileFrozenOrWithoutEnergy() {
        for (Consumer<ProjectionState> refusal : java.util.List.<Consumer<ProjectionState>>of(
                s -> s.setCooldownTicks(10), s -> s.setFrozen(true), s -> s.setCursedEnergy(7.0f))) {
            Host host = new Host(null);
            refusal.accept(state(host));
            float energy = state(host).getCursedEnergy();
            host.run("key R");
            host.run("tick 2");
            assertEquals(Phase.IDLE, state(host).getPhase());
            assertFalse(host.log.contains("sound ixnerel:activate"));
            assertTrue(state(host).getCursedEnergy() >= energy);
        }
    }
}
