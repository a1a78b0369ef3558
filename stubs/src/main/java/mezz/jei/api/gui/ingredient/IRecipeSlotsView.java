// Stand-in for JEI: the laid-out slots of a page, handed to its draw call.
package mezz.jei.api.gui.ingredient;

public interface IRecipeSlotsView {
}
