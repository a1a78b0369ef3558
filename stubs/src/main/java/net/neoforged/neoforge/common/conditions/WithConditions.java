// Stand-in for NeoForge: a value together with the conditions under which it loads.
package net.neoforged.neoforge.common.conditions;

import java.util.List;

public record WithConditions<A>(List<ICondition> conditions, A carrier) {
}
