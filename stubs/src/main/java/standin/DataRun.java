// Stand-in for NeoForge: the data run: loads the mods, posts GatherDataEvent (client and server) on their mod buses and runs the providers they add.
package standin;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.DataGenerator;
import net.neoforged.fml.ModContainer;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;

public final class DataRun {
    private DataRun() {
    }

    /**
     * Loads the mods (see {@link Loader#start()}), then writes what their providers generate into
     * {@code output}; {@code existing} are the resource folders the providers may check files against.
     */
    public static void run(Path output, List<Path> existing) {
        CompletableFuture<HolderLookup.Provider> lookup = CompletableFuture.completedFuture(Loader.start().registryAccess());
        DataGenerator generator = new DataGenerator(output);
        GatherDataEvent event = new GatherDataEvent(generator, new ExistingFileHelper(existing), lookup, true, true);
        for (ModContainer mod : Loader.mods()) mod.getEventBus().post(event);
        generator.run();
    }
}
