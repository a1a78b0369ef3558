/*
 * Registers the manual and advancement providers with the generator when data is gathered.
 */
package com.obnolor.cablecars.datagen;

import com.obnolor.cablecars.datagen.manual.ManualProvider;

import net.neoforged.neoforge.data.event.GatherDataEvent;

/**
 * Datagen entry point: the Operator's Manual on the client side, the
 * advancements on the server side.
 */
public final class CableCarsDataGen {
    private CableCarsDataGen() {}

    public static void gather(GatherDataEvent event) {
        var out = event.getGenerator().getPackOutput();
        // Lang files are read from this directory, which comes from the cablecars.sources system
        // property and otherwise defaults to src/main/resources relative to the working directory.
        var sources = java.nio.file.Path.of(System.getProperty("cablecars.sources", "src/main/resources"));
        // Each include flag decides whether the generator runs that provider in this run.
        event.getGenerator().addProvider(event.includeClient(),
            new ManualProvider(out, event.getExistingFileHelper(), sources));
        event.getGenerator().addProvider(event.includeServer(),
            new AdvancementData(out, event.getLookupProvider()));
    }
}
