// Stand-in for NeoForge: well-known game folders; the host may point them elsewhere.
package net.neoforged.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

public enum FMLPaths {
    CONFIGDIR(Paths.get("run", "config"));

    private Path path;

    FMLPaths(Path path) {
        this.path = path;
    }

    public Path get() {
        return path;
    }

    public void set(Path path) {
        this.path = path;
    }
}
