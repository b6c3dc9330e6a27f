// Stand-in for Minecraft's RegistryByteBuf (intermediary class_9129): a growable byte buffer.
package net.minecraft;

import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Unlike the game's buffer, which wraps a Netty buffer together with registry access, this stub
 * keeps its own heap buffer and carries no registries.
 */
public class class_9129 {
    private ByteBuffer buffer = ByteBuffer.allocate(64);
    private int readIndex;

    public class_9129() { }

    public class_9129(byte[] bytes) { buffer = ByteBuffer.wrap(bytes).position(bytes.length); }

    public byte[] toBytes() {
        byte[] bytes = new byte[buffer.position()];
        buffer.get(0, bytes);
        return bytes;
    }

    private ByteBuffer room(int size) {
        if (buffer.remaining() < size) {
            buffer = ByteBuffer.allocate(buffer.capacity() * 2 + size).put(buffer.flip());
        }
        return buffer;
    }

    private int take(int size) {
        if (readIndex + size > buffer.position()) throw new IndexOutOfBoundsException("Read past the written bytes");
        readIndex += size;
        return readIndex - size;
    }

    public class_9129 method_10797(UUID uuid) {
        room(16).putLong(uuid.getMostSignificantBits()).putLong(uuid.getLeastSignificantBits());
        return this;
    }
    public UUID method_10790() { return new UUID(buffer.getLong(take(8)), buffer.getLong(take(8))); }
    public class_9129 method_53002(int value) { room(4).putInt(value); return this; }
    public int readInt() { return buffer.getInt(take(4)); }
    public class_9129 method_52964(boolean value) { room(1).put((byte) (value ? 1 : 0)); return this; }
    public boolean readBoolean() { return buffer.get(take(1)) != 0; }
    public class_9129 method_52941(float value) { room(4).putFloat(value); return this; }
    public float readFloat() { return buffer.getFloat(take(4)); }
}
