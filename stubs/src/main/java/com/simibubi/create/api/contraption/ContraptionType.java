// Stand-in for Create: a kind of contraption, registered in create:contraption_type; it makes fresh ones for loading.
package com.simibubi.create.api.contraption;

import com.simibubi.create.content.contraptions.Contraption;

import java.util.function.Supplier;

public class ContraptionType {
    public final Supplier<? extends Contraption> factory;

    public ContraptionType(Supplier<? extends Contraption> factory) {
        this.factory = factory;
    }
}
