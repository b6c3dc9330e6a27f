// Stand-in for Minecraft's World (intermediary class_1937): entity queries over the world's entities.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

public abstract class class_1937 {
    public final class_5819 field_9229 = new class_5819();

    /** The entities this world shows, in spawn order. */
    public abstract List<class_1297> entities();

    public abstract void removeEntity(class_1297 entity);

    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> filter) {
        List<class_1297> found = new ArrayList<>();
        for (class_1297 entity : entities()) {
            if (entity != except && entity.method_5829().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    public List<class_1297> method_8335(class_1297 except, class_238 box) {
        // Accepts every entity in this stub, unlike Minecraft, which leaves out spectators here.
        return method_8333(except, box, entity -> true);
    }

    public class_1297 method_8469(int id) {
        for (class_1297 entity : entities()) {
            if (entity.method_5628() == id) return entity;
        }
        return null;
    }
}
