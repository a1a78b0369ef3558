/*
 * Round-trips the cable line data through the world's data storage. One line gets every setting, a
 * till, a gondola and unclaimed items for an owner, a second plain line is added, and the manager
 * is saved. The test then blanks the second line's loop in the stored file and reads the data back
 * through a freshly created overworld. It checks the first line field by field and checks that the
 * second line is gone.
 */
package com.obnolor.cablecars.content.line;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.util.FakePlayer;

import org.junit.jupiter.api.Test;

import standin.Loader;

class CableLineManagerTest {

    @Test
    void savedLinesComeBackAndUnreadableLoopsAreDropped() {
        MinecraftServer server = Loader.start();
        ServerLevel level = server.createLevel(Level.OVERWORLD);
        CableLineManager manager = CableLineManager.get(level);
        FakePlayer owner = new FakePlayer(level, new GameProfile(UUID.randomUUID(), "Owner"));
        // Three of this item, copied into the till and the unclaimed store so the original stays
        // unchanged for the matches check below.
        ItemStack groat = new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse("medici:groat")), 3);
        UUID venue = UUID.randomUUID(), gondola = UUID.randomUUID(), keeper = UUID.randomUUID();

        BlockPos wheel = new BlockPos(0, 70, 0);
        // The 5 is the rope item count read back as ropeItems; the owner's id and name are read
        // back too.
        CableLineManager.Line line = manager.createLine(CableLoop.between(wheel, new BlockPos(30, 70, 0), 1.5), 5, owner);
        manager.setSpeed(line, 0.25);
        manager.setFare(line, 12);
        manager.setDwell(line, 10);
        manager.toggleVenue(line, venue, "Summit");
        manager.addToTill(line, List.of(groat.copy()));
        manager.updateGondola(line, gondola, 7.5);
        manager.keepForOwner(keeper, List.of(groat.copy()));
        // Two rope items and no owner; the count of 2 is what picks this line out of the stored
        // list below.
        manager.createLine(CableLoop.between(new BlockPos(0, 80, 0), new BlockPos(0, 80, 30), 1.5), 2, null);
        // Marked dirty so the save below writes the manager; saved data that is not dirty is
        // skipped on save.
        manager.setDirty();
        level.getDataStorage().save();

        // The second line's loop is made unreadable in the stored file.
        CompoundTag file = server.savedDataFiles(Level.OVERWORLD).get("cablecars_lines");
        ListTag lines = file.getCompound("data").getList("Lines", Tag.TAG_COMPOUND);
        // Only the entry with RopeItems 2 gets an empty Loop, so the first line is stored
        // unchanged.
        for (Tag t : lines)
            if (((CompoundTag) t).getInt("RopeItems") == 2) ((CompoundTag) t).put("Loop", new CompoundTag());

        // The test relies on a newly created overworld reading its manager from the file just
        // changed.
        CableLineManager loaded = CableLineManager.get(server.createLevel(Level.OVERWORLD));
        // Exactly one line loads: the unreadable loop drops its whole line and does not fail the
        // load.
        assertEquals(1, loaded.lines().size());
        CableLineManager.Line back = loaded.getLine(wheel);
        assertTrue(back.loop().sameGeometry(line.loop()));
        assertEquals(0.25, back.speed());
        assertEquals(5, back.ropeItems());
        assertEquals(owner.getUUID(), back.owner());
        assertEquals("Owner", back.ownerName());
        assertEquals(12, back.fare());
        assertEquals(10, back.dwell());
        assertEquals(Map.of(venue, "Summit"), back.venues());
        assertEquals(Map.of(gondola, 7.5), back.gondolas());
        // The till got one stack of 3, so the counts sum to 3, and 3 * 10 gives 30.
        assertEquals(30, back.till().stream().mapToInt(ItemStack::getCount).sum() * 10);
        // The keeper's unclaimed items survive the save too; matches compares the item and the
        // count of 3.
        assertTrue(ItemStack.matches(groat, loaded.takeUnclaimed(keeper).getFirst()));
        // Nothing answers at the first end of the dropped line.
        assertNull(loaded.getLine(new BlockPos(0, 80, 0)));
    }
}
