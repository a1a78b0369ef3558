// Stand-in for Jade: a tooltip component for entities.
package snownee.jade.api;

public interface IEntityComponentProvider extends IComponentProvider<EntityAccessor> {
}
