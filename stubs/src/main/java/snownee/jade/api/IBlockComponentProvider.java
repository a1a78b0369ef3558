// Stand-in for Jade: a tooltip component for blocks.
package snownee.jade.api;

public interface IBlockComponentProvider extends IComponentProvider<BlockAccessor> {
}
