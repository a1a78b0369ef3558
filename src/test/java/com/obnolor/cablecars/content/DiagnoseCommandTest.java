/*
 * Tests the "cablecars diagnose" command against a strung, motor-driven DrivenLine. Each run goes
 * through the server's own Brigadier dispatcher, using a command source built by source(). The
 * chat lines that source collected are read back through text(). In the shown cases the command
 * returns 1 for a sound line and 0 once its report lists a fault. Faults are made by dropping the
 * line from CableLineManager, or by reloading node block entities from an empty tag.
 */
package com.obnolor.cablecars.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;

import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DiagnoseCommandTest {

    @Test
    void reportsTheLineThenTheOrphanAndRefusesABadChunkCount() throws CommandSyntaxException {
        DrivenLine line = new DrivenLine();
        line.addGondola();
        // Twenty ticks after assembly let the report see a running line with its gondola on it.
        line.tick(20);
        CommandDispatcher<CommandSourceStack> dispatcher = line.server.getCommands().getDispatcher();

        // Permission level 2 is accepted by the command here, while level 0 is refused further
        // down with a syntax exception.
        CommandSourceStack op = source(line, 2);
        // The trailing number is the chunk count. The value 4 is accepted and echoed in the report
        // as " within 4 of ", while 33 is refused below.
        assertEquals(1, dispatcher.execute("cablecars diagnose 4", op));
        List<String> report = text(op);
        assertTrue(report.stream().anyMatch(l -> l.startsWith("line 1: 4 70 4 to 36 70 4, ") && l.contains(", 1 posts, 0 mid stations, 1 gondolas,")), report.toString());
        assertTrue(report.contains("no broken links") && report.stream().anyMatch(l -> l.contains(" within 4 of ")), report.toString());

        // Removing the line from the manager leaves wheel A's block entity still holding its rope.
        // The next report flags that as an orphan and returns 0.
        CableLineManager.get(line.level).removeLine(DrivenLine.WHEEL_A);
        CommandSourceStack again = source(line, 2);
        assertEquals(0, dispatcher.execute("cablecars diagnose 4", again));
        report = text(again);
        assertTrue(report.contains("  the bullwheel at 4 70 4 holds a rope no line knows (it drops it within a second if loaded)"), report.toString());

        // A count of 33 is outside what the command takes, so execute throws instead of returning
        // a result.
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("cablecars diagnose 33", source(line, 2)));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("cablecars diagnose 4", source(line, 0)));
    }

    @Test
    void reportsNodesThatLostTheirRopeAndGondolasOffTheirLine() throws CommandSyntaxException {
        DrivenLine line = new DrivenLine();
        GondolaEntity gondola = line.addGondola();
        CommandDispatcher<CommandSourceStack> dispatcher = line.server.getCommands().getDispatcher();
        // the chunks of wheel B and the post come back from a backup taken before the rope was strung
        for (BlockPos node : List.of(DrivenLine.WHEEL_B, DrivenLine.POST))
            line.level.getBlockEntity(node).loadWithComponents(new CompoundTag(), line.level.registryAccess());
        CommandSourceStack op = source(line, 2);
        assertEquals(0, dispatcher.execute("cablecars diagnose 4", op));
        assertTrue(text(op).containsAll(List.of("  line 1: the bullwheel at 36 70 4 is gone or holds another rope",
                "  line 1: the tower at 20 70 4 is gone or holds another rope")), text(op).toString());

        CableLineManager.get(line.level).removeLine(DrivenLine.WHEEL_A);
        // One tick after the line is removed lets the gondola notice it has lost its rope before
        // the report is taken.
        line.tick(1);
        // The position is read after that tick, so it matches the coordinates the report prints
        // for the gondola.
        BlockPos at = gondola.blockPosition();
        op = source(line, 2);
        assertEquals(0, dispatcher.execute("cablecars diagnose 4", op));
        assertTrue(text(op).contains("  the gondola at " + at.getX() + " " + at.getY() + " " + at.getZ()
                + " is off the rope: its line is gone; sneak-use its Gondola Base to take it off"), text(op).toString());
    }

    /**
     * Builds a source at wheel A's centre with the given permission level. CommandSource.NULL
     * receives no output, so the lines are read back through messages() on the stack.
     */
    private static CommandSourceStack source(DrivenLine line, int permission) {
        return new CommandSourceStack(CommandSource.NULL, Vec3.atCenterOf(DrivenLine.WHEEL_A), line.level, permission,
                "op", Component.literal("op"), line.server, null);
    }

    /**
     * Flattens each collected chat component to its plain string, so assertions can match exact
     * report lines.
     */
    private static List<String> text(CommandSourceStack source) {
        return source.messages().stream().map(Component::getString).toList();
    }
}
