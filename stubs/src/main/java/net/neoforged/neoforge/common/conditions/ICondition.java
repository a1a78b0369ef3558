// Stand-in for NeoForge: a load condition attached to generated data.
package net.neoforged.neoforge.common.conditions;

public interface ICondition {
    /** Whether the data it guards loads. */
    boolean test();
}
