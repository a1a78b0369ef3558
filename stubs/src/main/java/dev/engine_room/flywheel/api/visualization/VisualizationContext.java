// Stand-in for Flywheel: what a visual is made in; nothing is instanced here.
package dev.engine_room.flywheel.api.visualization;

public interface VisualizationContext {
}
