// Stand-in for NeoForge: tells data providers whether a resource exists, looking in given folders and on the class path.
package net.neoforged.neoforge.common.data;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;

public class ExistingFileHelper {
    private final List<Path> roots;

    /** @param roots resource folders (holding assets/ and data/) searched before the class path */
    public ExistingFileHelper(List<Path> roots) {
        this.roots = List.copyOf(roots);
    }

    public boolean exists(ResourceLocation loc, PackType type, String extension, String folder) {
        String rel = type.getDirectory() + "/" + loc.getNamespace() + "/" + folder + "/" + loc.getPath() + extension;
        for (Path root : roots) if (Files.exists(root.resolve(rel))) return true;
        return ExistingFileHelper.class.getClassLoader().getResource(rel) != null;
    }
}
