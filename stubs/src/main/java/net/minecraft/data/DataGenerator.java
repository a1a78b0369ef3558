// Stand-in for Minecraft: collects the providers of a data run and runs those that are included.
package net.minecraft.data;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

public class DataGenerator {
    private final PackOutput output;
    private final List<DataProvider> providers = new ArrayList<>();

    public DataGenerator(Path outputFolder) {
        this.output = new PackOutput(outputFolder);
    }

    public PackOutput getPackOutput() {
        return output;
    }

    public <T extends DataProvider> T addProvider(boolean run, T provider) {
        if (run) providers.add(provider);
        return provider;
    }

    /** Runs every included provider and waits for all of its writes. */
    public void run() {
        for (DataProvider provider : providers) provider.run(CachedOutput.DIRECT).join();
    }
}
