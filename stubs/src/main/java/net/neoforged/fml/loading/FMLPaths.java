// Stand-in for NeoForge net.neoforged.fml.loading.FMLPaths: game folders (config under ./config unless the host moves it).
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR(Path.of("config"));

    private Path path;
    FMLPaths(Path path) { this.path = path; }
    public Path get() { return path; }
    public void set(Path path) { this.path = path; }
}
