// Stand-in for JEI: what the player looked up; empty here.
package mezz.jei.api.recipe;

public interface IFocusGroup {
}
