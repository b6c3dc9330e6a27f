// Stand-in for Minecraft's ClientWorld (intermediary class_638): shows the server world's entities,
// with the client's own player in place of its server player.
package net.minecraft;

import host.Host;
import java.util.ArrayList;
import java.util.List;

public class class_638 extends class_1937 {
    private final class_3218 server;
    public class_3222 serverPlayer;
    public class_746 clientPlayer;

    public class_638(class_3218 server) { this.server = server; }

    @Override
    public List<class_1297> entities() {
        List<class_1297> shown = new ArrayList<>();
        for (class_1297 entity : server.entities()) shown.add(entity == serverPlayer ? clientPlayer : entity);
        return shown;
    }

    @Override
    public void removeEntity(class_1297 entity) { }

    public void method_8406(class_2394 particle, double x, double y, double z, double vx, double vy, double vz) {
        Host.particles("client", particle.typeId(), 1);
    }
}
