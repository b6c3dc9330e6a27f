// The host: a stand-in for Fabric Loader and the game. It loads the mod from fabric.mod.json, runs a
// server with one world and one connected player, and a client for that player, ticks both, carries
// payloads through their codecs, draws frames, and takes the player's keys and actions as typed commands.
package host;

import com.google.gson.JsonObject;
import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.TreeMap;
import javax.imageio.ImageIO;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keybinding.v1.KeyBindingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.HudRenderCallback;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1309;
import net.minecraft.class_1311;
import net.minecraft.class_1743;
import net.minecraft.class_1799;
import net.minecraft.class_1829;
import net.minecraft.class_1832;
import net.minecraft.class_1835;
import net.minecraft.class_1937;
import net.minecraft.class_1282;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_304;
import net.minecraft.class_310;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3244;
import net.minecraft.class_332;
import net.minecraft.class_3966;
import net.minecraft.class_4184;
import net.minecraft.class_638;
import net.minecraft.class_746;
import net.minecraft.class_757;
import net.minecraft.class_7923;
import net.minecraft.class_8710;
import net.minecraft.class_898;
import net.minecraft.class_9129;
import net.minecraft.class_9139;
import net.minecraft.class_9779;
import net.minecraft.server.MinecraftServer;

public class Host {
    /** A plain living entity for the player to fight. */
    public static class Mob extends class_1309 {
        public Mob(class_1299<?> type, class_1937 world) { super(type, world); }
    }

    public static final class_1299<Mob> MOB =
        class_1299.class_1300.<Mob>method_5903(Mob::new, class_1311.field_17715).method_17687(0.6f, 1.95f).build();
    private static final double CROSSHAIR_REACH = 3.0;
    private static Host current;
    private static JsonObject lang;

    private record Packet(class_2960 id, byte[] bytes) { }
    private record ServerContext(class_3222 player, MinecraftServer server) implements ServerPlayNetworking.Context { }

    public final List<String> log = new ArrayList<>();
    private final PrintStream out;
    private final Map<class_1297, String> names = new IdentityHashMap<>();
    private final Map<String, Integer> particles = new TreeMap<>();
    private final Queue<Packet> toServer = new ArrayDeque<>();
    private final Queue<Packet> toClient = new ArrayDeque<>();
    public final class_3218 world = new class_3218();
    public final MinecraftServer server = new MinecraftServer(List.of(world));
    public final class_3222 player = new class_3222(world);
    public final class_310 client = new class_310();
    private final class_4184 camera = new class_4184();
    private final class_757 gameRenderer = new class_757(client);
    private final class_898 dispatcher = new class_898(camera, EntityRendererRegistry.FACTORIES);
    public class_332 hud;
    public QuadRecorder frame = new QuadRecorder();
    public double fov;
    private List<String> hudTexts = List.of();

    /** Loads the mod once per process, then makes a fresh server, world, player and client. */
    public Host(PrintStream out) {
        this.out = out;
        current = this;
        if (lang == null) loadMod();
        player.field_13987 = new class_3244(player);
        names.put(player, "player");
        world.method_8649(player);
        class_638 clientWorld = new class_638(world);
        client.field_1687 = clientWorld;
        client.field_1724 = new class_746(clientWorld);
        clientWorld.serverPlayer = player;
        clientWorld.clientPlayer = client.field_1724;
        names.put(client.field_1724, "player");
        follow(client.field_1724, player);
    }

    private void loadMod() {
        try {
            JsonObject mod = MixinAgent.readJson("fabric.mod.json");
            String id = mod.get("id").getAsString();
            JsonObject entrypoints = mod.getAsJsonObject("entrypoints");
            // Only the main and client entrypoints and the en_us language file are read, whereas
            // Fabric Loader also runs other entrypoint kinds and the game loads whichever language
            // is selected.
            for (var main : entrypoints.getAsJsonArray("main")) {
                ((ModInitializer) Class.forName(main.getAsString()).getConstructor().newInstance()).onInitialize();
            }
            for (var entry : entrypoints.getAsJsonArray("client")) {
                ((ClientModInitializer) Class.forName(entry.getAsString()).getConstructor().newInstance()).onInitializeClient();
            }
            lang = MixinAgent.readJson("assets/" + id + "/lang/en_us.json");
            emit("loaded " + id + " " + mod.get("version").getAsString() + ": " + class_7923.field_41172.entries.size()
                + " sounds, " + class_7923.field_41177.entries.keySet() + " entity types");
            for (class_304 key : KeyBindingHelper.BINDINGS) {
                emit("key " + (char) key.getCode() + ": " + translate(key.getTranslationKey()) + " (" + translate(key.getCategory()) + ")");
            }
        } catch (ReflectiveOperationException | IOException e) {
            throw new IllegalStateException("Could not load the mod", e);
        }
    }

    public static String translate(String key) {
        return lang.has(key) ? lang.get(key).getAsString() : key;
    }

    // ==================== What the player notices ====================

    private void emit(String line) {
        log.add(line);
        if (out != null) out.println(line);
    }

    public static void event(String line) { current.emit(line); }

    public static void particles(String side, class_2960 type, int count) {
        current.particles.merge(side + " " + type, count, Integer::sum);
    }

    private void flushParticles() {
        if (particles.isEmpty()) return;
        List<String> counts = new ArrayList<>();
        particles.forEach((type, count) -> counts.add(type + " x" + count));
        particles.clear();
        emit("particles " + String.join(", ", counts));
    }

    public static String nameOf(class_1297 entity) {
        String name = current.names.get(entity);
        if (name != null) return name;
        for (var entry : class_7923.field_41177.entries.entrySet()) {
            if (entry.getValue() == entity.getType()) return entry.getKey() + "#" + entity.method_5628();
        }
        return "entity#" + entity.method_5628();
    }

    public class_1297 entity(String name) {
        for (class_1297 entity : world.entities()) {
            if (name.equals(nameOf(entity))) return entity;
        }
        throw new IllegalArgumentException("No entity named " + name);
    }

    // ==================== Network ====================

    @SuppressWarnings("unchecked")
    private static Packet encode(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_2960 id = payload.method_56479().id();
        class_9129 buf = new class_9129();
        ((class_9139<class_9129, class_8710>) registry.codecs.get(id)).encode(buf, payload);
        return new Packet(id, buf.toBytes());
    }

    @SuppressWarnings("unchecked")
    private static <T extends class_8710> T decode(PayloadTypeRegistry<class_9129> registry, class_2960 id, byte[] bytes) {
        return ((class_9139<class_9129, T>) registry.codecs.get(id)).decode(new class_9129(bytes));
    }

    public static void sendToServer(class_8710 payload) {
        current.toServer.add(encode(PayloadTypeRegistry.playC2S(), payload));
    }

    /**
     * Payloads sent to any player other than this host's one player are dropped, whereas Fabric's
     * server networking sends to the given player's own connection.
     */
    public static void sendToClient(class_3222 player, class_8710 payload) {
        if (player == current.player) current.toClient.add(encode(PayloadTypeRegistry.playS2C(), payload));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void deliver() {
        for (Packet packet; (packet = toServer.poll()) != null; ) {
            ServerPlayNetworking.PlayPayloadHandler handler = ServerPlayNetworking.RECEIVERS.get(packet.id());
            if (handler != null && player.field_13987 != null) {
                handler.receive(decode(PayloadTypeRegistry.playC2S(), packet.id(), packet.bytes()), new ServerContext(player, server));
            }
        }
        for (Packet packet; (packet = toClient.poll()) != null; ) {
            ClientPlayNetworking.PlayPayloadHandler handler = ClientPlayNetworking.RECEIVERS.get(packet.id());
            if (handler != null) {
                handler.receive(decode(PayloadTypeRegistry.playS2C(), packet.id(), packet.bytes()), (ClientPlayNetworking.Context) () -> client);
            }
        }
        server.runTasks();
        client.runTasks();
    }

    // ==================== Ticking ====================

    private static void follow(class_1297 follower, class_1297 leader) {
        follower.method_5814(leader.method_23317(), leader.method_23318(), leader.method_23321());
        follower.method_36456(leader.method_36454());
        follower.method_36457(leader.method_36455());
        follower.field_6012 = leader.field_6012;
    }

    public void tick() {
        deliver();
        world.tickEntities();
        ServerTickEvents.END_SERVER_TICK.listeners().forEach(listener -> listener.onEndTick(server));
        class_746 clientPlayer = client.field_1724;
        follow(clientPlayer, player);
        client.field_1765 = crosshairTarget(clientPlayer);
        ClientTickEvents.END_CLIENT_TICK.listeners().forEach(listener -> listener.onEndTick(client));
        player.method_36456(clientPlayer.method_36454());
        player.method_36457(clientPlayer.method_36455());
        drawFrame();
        flushParticles();
    }

    /** The nearest entity the client player's look ray meets within reach, as the crosshair would. */
    private class_3966 crosshairTarget(class_746 viewer) {
        // Only entities are tested, and no hit gives null, whereas the game's own crosshair pick
        // also considers blocks and gives a miss result rather than null.
        class_243 eye = viewer.method_33571();
        class_243 end = eye.method_1019(viewer.method_5828(1.0f).method_1021(CROSSHAIR_REACH));
        class_1297 best = null;
        double bestDistance = Double.MAX_VALUE;
        for (class_1297 entity : client.field_1687.method_8335(viewer, viewer.method_5829().method_1014(CROSSHAIR_REACH))) {
            var hit = entity.method_5829().method_992(eye, end);
            double distance = hit.isPresent() ? hit.get().method_1025(eye) : Double.MAX_VALUE;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = entity;
            }
        }
        return best == null ? null : new class_3966(best);
    }

    private void drawFrame() {
        var window = client.method_22683();
        hud = new class_332(window.method_4486(), window.method_4502());
        HudRenderCallback.EVENT.listeners().forEach(callback -> callback.onHudRender(hud, new class_9779(1.0f)));
        if (!hud.texts.equals(hudTexts)) {
            hudTexts = hud.texts;
            emit("hud: " + String.join(" | ", hudTexts));
        }
        camera.update(client.field_1724);
        double newFov = gameRenderer.method_3196(camera, 1.0f, true);
        if (Math.abs(newFov - fov) > 0.05) emit(String.format("fov %.1f", newFov));
        fov = newFov;
        int quads = frame.quads();
        frame = new QuadRecorder();
        dispatcher.render(client.field_1687, client.field_1724, 1.0f, frame);
        if (frame.quads() != quads) emit("render: " + frame.quads() + " quads");
    }

    // ==================== Commands ====================

    public void run(String line) {
        String[] words = line.trim().split("\\s+");
        switch (words[0]) {
            case "key" -> {
                if (words[1].equals("F1")) {
                    client.field_1690.field_1842 = !client.field_1690.field_1842;
                } else {
                    KeyBindingHelper.BINDINGS.stream().filter(key -> key.getCode() == words[1].charAt(0)).forEach(class_304::press);
                }
            }
            case "tick" -> {
                int ticks = words.length > 1 ? Integer.parseInt(words[1]) : 1;
                for (int i = 0; i < ticks; i++) tick();
            }
            case "attack" -> player.method_7324(entity(words[1]));
            case "send" -> ClientPlayNetworking.send(
                decode(PayloadTypeRegistry.playC2S(), class_2960.method_60655("ixnerel", words[1]), new byte[0]));
            case "hurt" -> {
                class_1297 attacker = words.length > 2 ? entity(words[2]) : null;
                if (!player.method_5643(new class_1282(attacker), Float.parseFloat(words[1]))) emit("hurt: no damage taken");
            }
            case "move" -> {
                class_1297 mover = words.length > 4 ? entity(words[4]) : player;
                class_243 to = mover.method_19538().method_1031(Double.parseDouble(words[1]), Double.parseDouble(words[2]), Double.parseDouble(words[3]));
                mover.method_5814(to.field_1352, to.field_1351, to.field_1350);
            }
            case "look" -> {
                player.method_36456(Float.parseFloat(words[1]));
                player.method_36457(Float.parseFloat(words[2]));
                follow(client.field_1724, player);
            }
            case "hold" -> player.mainHand = switch (words[1]) {
                case "sword" -> new class_1799(new class_1829(class_1832.IRON));
                case "axe" -> new class_1799(new class_1743(class_1832.IRON));
                case "trident" -> new class_1799(new class_1835());
                default -> class_1799.EMPTY;
            };
            case "spawn" -> {
                class_1297 entity = words[1].equals("player") ? new class_3222(world) : MOB.create(world);
                entity.method_5814(Double.parseDouble(words[3]), Double.parseDouble(words[4]), Double.parseDouble(words[5]));
                names.put(entity, words[2]);
                world.method_8649(entity);
            }
            case "status" -> status();
            case "hud" -> {
                try {
                    ImageIO.write(hud.image, "png", new File(words[1]));
                    emit("hud written to " + words[1]);
                } catch (IOException e) {
                    emit("hud not written: " + e.getMessage());
                }
            }
            case "reload" -> reload();
            case "disconnect" -> {
                ServerPlayConnectionEvents.DISCONNECT.listeners().forEach(listener -> listener.onPlayDisconnect(player.field_13987, server));
                player.field_13987 = null;
                world.removeEntity(player);
            }
            default -> emit("unknown command: " + line);
        }
        flushParticles();
    }

    private void status() {
        for (class_1297 entity : world.entities()) {
            StringBuilder line = new StringBuilder(nameOf(entity) + " at " + entity.method_19538());
            if (entity instanceof class_1309 living) {
                line.append(String.format(" health %.1f", living.getHealth()));
                living.effects.values().forEach(effect -> line.append(" ").append(effect.getEffect().name()).append(":").append(effect.getAmplifier()));
            }
            emit(line.toString());
        }
    }

    /** Writes every entity to NBT and reads it back, into a fresh entity where its type can make one. */
    private void reload() {
        List<class_1297> entities = world.entities();
        for (int i = 0; i < entities.size(); i++) {
            class_1297 entity = entities.get(i);
            class_2487 nbt = new class_2487();
            entity.method_5647(nbt);
            class_1297 loaded = entity instanceof class_3222 ? entity : entity.getType().create(world);
            loaded.method_5651(nbt);
            if (names.containsKey(entity)) names.put(loaded, names.remove(entity));
            entities.set(i, loaded);
        }
        emit("reloaded " + entities.size() + " entities");
    }

    public static void main(String[] args) throws IOException {
        Host host = new Host(System.out);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("quit"); ) {
            if (!line.isBlank()) host.run(line);
        }
    }
}
