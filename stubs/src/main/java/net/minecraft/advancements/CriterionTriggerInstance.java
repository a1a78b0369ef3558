// Stand-in for Minecraft: the conditions one criterion of an advancement sets on its trigger.
package net.minecraft.advancements;

public interface CriterionTriggerInstance {
}
