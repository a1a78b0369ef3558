package com.obnolor.cablecars.content;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.obnolor.cablecars.content.line.CableLineManager;

import java.util.List;

import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

class DiagnoseCommandTest {

    @Test
    void reportsTheLineThenTheOrphanAndRefusesABadChunkCount() throws CommandSyntaxException {
        DrivenLine line = new DrivenLine();
        line.addGondola();
        line.tick(20);
        CommandDispatcher<CommandSourceStack> dispatcher = line.server.getCommands().getDispatcher();

        CommandSourceStack op = source(line, 2);
        assertEquals(1, dispatcher.execute("cablecars diagnose 4", op));
        List<String> report = text(op);
        assertTrue(report.stream().anyMatch(l -> l.startsWith("line 1: 4 70 4 to 36 70 4, ") && l.contains(", 1 posts, 0 mid stations, 1 gondolas,")), report.toString());
        assertTrue(report.contains("no broken links") && report.stream().anyMatch(l -> l.contains(" within 4 of ")), report.toString());

        CableLineManager.get(line.level).removeLine(DrivenLine.WHEEL_A);
        CommandSourceStack again = source(line, 2);
        assertEquals(0, dispatcher.execute("cablecars diagnose 4", again));
        report = text(again);
        assertTrue(report.contains("  the bullwheel at 4 70 4 holds a rope no line knows (it drops it within a second if loaded)"), report.toString());

        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("cablecars diagnose 33", source(line, 2)));
        assertThrows(CommandSyntaxException.class, () -> dispatcher.execute("cablecars diagnose 4", source(line, 0)));
    }

    private static CommandSourceStack source(DrivenLine line, int permission) {
        return new CommandSourceStack(CommandSource.NULL, Vec3.atCenterOf(DrivenLine.WHEEL_A), line.level, permission,
                "op", Component.literal("op"), line.server, null);
    }

    private static List<String> text(CommandSourceStack source) {
        return source.messages().stream().map(Component::getString).toList();
    }
}
