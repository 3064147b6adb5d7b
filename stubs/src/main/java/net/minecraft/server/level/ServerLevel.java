// Stand-in for the host class net.minecraft.server.level.ServerLevel: a server-side level of a MinecraftServer.
package net.minecraft.server.level;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false);
        this.server = server;
        server.addLevel(this);
    }

    @Override public MinecraftServer getServer() { return server; }
    @Override public List<ServerPlayer> players() { return entities.stream().filter(e -> e instanceof ServerPlayer && !e.isRemoved()).map(ServerPlayer.class::cast).toList(); }
    public Entity getEntity(UUID id) { for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e; return null; }
    public ServerPlayer getPlayerByUUID(UUID id) { for (ServerPlayer p : players()) if (p.getUUID().equals(id)) return p; return null; }
    public Iterable<Entity> getAllEntities() { return entities.stream().filter(e -> !e.isRemoved()).toList(); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    /**
     * Sends nothing and returns 0, unlike Minecraft, which sends the particles to each player in
     * range and returns how many players got them.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return 0; }
    public void addNewPlayer(ServerPlayer player) { addFreshEntity(player); }
    public void removePlayerImmediately(ServerPlayer player) { entities.remove(player); }

    // One level tick: time, players, other entities (removed ones are dropped), block entities.
    public void tick(BooleanSupplier hasTimeLeft) {
        tickTime();
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved()) continue;
            if (e instanceof ServerPlayer p) p.doTick(); else tickNonPassenger(e);
        }
        entities.removeIf(Entity::isRemoved);
        tickBlockEntities();
    }
    private void tickNonPassenger(Entity entity) { entity.tick(); }
    // Chunk ticks (random ticks, weather) are not simulated.
    public void tickChunk(LevelChunk chunk, int randomTickSpeed) { }
}
