// Stand-in for NeoForge: a mod's file.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    /** The path of a resource inside the file (it may not exist). */
    Path findResource(String... path);
}
