// Stand-in for Patchouli: hands out a book stack for a book whose book.json is on the class path.
package vazkii.patchouli.api;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class PatchouliAPI {
    private static final IPatchouliAPI API = book -> PatchouliAPI.class.getClassLoader()
            .getResource("data/" + book.getNamespace() + "/patchouli_books/" + book.getPath() + "/book.json") == null
            ? ItemStack.EMPTY : new ItemStack(Items.BOOK);

    private PatchouliAPI() {
    }

    public static IPatchouliAPI get() {
        return API;
    }

    public interface IPatchouliAPI {
        /** The book's stack, or an empty stack when no such book is loaded. */
        ItemStack getBookStack(ResourceLocation book);
    }
}
