// Stand-in for Minecraft's MatrixStack (intermediary class_4587), on JOML matrices.
package net.minecraft;

import java.util.ArrayDeque;
import java.util.Deque;
import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Quaternionf;

public class class_4587 {
    private final Deque<class_4665> stack = new ArrayDeque<>();

    public class_4587() { stack.push(new class_4665(new Matrix4f(), new Matrix3f())); }

    public void method_22903() {
        class_4665 top = stack.peek();
        stack.push(new class_4665(new Matrix4f(top.position), new Matrix3f(top.normal)));
    }

    public void method_22909() { stack.pop(); }

    public void method_46416(float x, float y, float z) { stack.peek().position.translate(x, y, z); }

    public void method_22907(Quaternionf rotation) {
        stack.peek().position.rotate(rotation);
        stack.peek().normal.rotate(rotation);
    }

    /**
     * Scales only the position matrix here; Minecraft's scale also adjusts the normal matrix.
     */
    public void method_22905(float x, float y, float z) { stack.peek().position.scale(x, y, z); }

    public class_4665 method_23760() { return stack.peek(); }

    public record class_4665(Matrix4f position, Matrix3f normal) { }
}
