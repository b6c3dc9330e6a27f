// The host's vertex consumer provider (stand-in for the game's buffers): keeps the vertices it is given.
package host;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_1921;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import org.joml.Vector3f;

public class QuadRecorder implements class_4597, class_4588 {
    public record Vertex(Vector3f position, int alpha) { }

    public final List<Vertex> vertices = new ArrayList<>();

    /**
     * One recorder serves every layer, unlike the game's per-layer buffers.
     */
    @Override public class_4588 getBuffer(class_1921 layer) { return this; }

    @Override public class_4588 method_56824(class_4587.class_4665 entry, float x, float y, float z) {
        vertices.add(new Vertex(entry.position().transformPosition(new Vector3f(x, y, z)), 255));
        return this;
    }

    @Override public class_4588 method_1336(int red, int green, int blue, int alpha) {
        // Keeps only alpha; red, green and blue are dropped.
        vertices.set(vertices.size() - 1, new Vertex(vertices.get(vertices.size() - 1).position(), alpha));
        return this;
    }

    @Override public class_4588 method_22913(float u, float v) { return this; }
    @Override public class_4588 method_22922(int overlay) { return this; }
    @Override public class_4588 method_60803(int light) { return this; }
    @Override public class_4588 method_60831(class_4587.class_4665 entry, float x, float y, float z) { return this; }

    public int quads() { return vertices.size() / 4; }
}
