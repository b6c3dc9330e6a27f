// Stand-in for Minecraft's EntityRenderDispatcher (intermediary class_898): draws each entity in view
// with the renderer registered for its type.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;
import org.joml.Quaternionf;

public class class_898 {
    public static final double VIEW_DISTANCE = 64;
    private final Map<class_1299<?>, class_5617<?>> factories;
    private final Map<class_1299<?>, class_897<?>> renderers = new HashMap<>();
    private final class_4184 camera;

    public class_898(class_4184 camera, Map<class_1299<?>, class_5617<?>> factories) {
        this.camera = camera;
        this.factories = factories;
    }

    public Quaternionf method_24197() { return camera.method_23767(); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void render(class_638 world, class_1297 viewer, float tickDelta, class_4597 vertexConsumers) {
        for (class_1297 entity : world.entities()) {
            class_5617 factory = factories.get(entity.getType());
            if (factory == null || entity.method_5858(viewer) > VIEW_DISTANCE * VIEW_DISTANCE) continue;
            class_897 renderer = renderers.computeIfAbsent(entity.getType(), type -> factory.create(new class_5617.class_5618(this)));
            class_4587 matrices = new class_4587();
            class_243 offset = entity.method_19538().method_1020(viewer.method_5836(tickDelta));
            matrices.method_46416((float) offset.field_1352, (float) offset.field_1351, (float) offset.field_1350);
            // Unlike the game, which lights each entity from its surroundings, this stub passes
            // one fixed packed light value to every renderer.
            renderer.method_3936(entity, entity.method_36454(), tickDelta, matrices, vertexConsumers, 0xF000F0);
        }
    }
}
