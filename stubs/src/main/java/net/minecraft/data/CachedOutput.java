// Stand-in for Minecraft: where data providers write their files.
package net.minecraft.data;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public interface CachedOutput {
    void writeIfNeeded(Path path, byte[] data) throws IOException;

    /** Writes every file straight to disk, creating its folders. */
    CachedOutput DIRECT = (path, data) -> {
        Files.createDirectories(path.getParent());
        Files.write(path, data);
    };
}
