/*
 * Compares the goggle tooltip of a cable wheel on a driven line with that of a wheel that has no
 * rope. A DrivenLine supplies the linked wheel at WHEEL_A. A second wheel is placed alone at (4,
 * 70, 30), and one tick lets it settle. The helper goggles collects the tooltip lines as stripped
 * strings and requires addToGoggleTooltip to report that it added lines.
 */
package com.obnolor.cablecars.content;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;

import org.junit.jupiter.api.Test;

class BullwheelGogglesTest {

    @Test
    void drivenWheelShowsRopeSpeedLengthAndPostsAndAnUnlinkedOneNoRope() {
        DrivenLine line = new DrivenLine();
        BlockPos lone = new BlockPos(4, 70, 30);
        line.set(lone, CCBlocks.CABLE_WHEEL.get().defaultBlockState());
        line.tick(1);

        CableWheelBlockEntity wheel = line.wheel(DrivenLine.WHEEL_A);
        // 16 RPM on a rope radius of 1.5: 16 turns of 2π·1.5 blocks a minute.
        String speed = String.format("%.1f", 16 * 2 * Math.PI * wheel.getSize().ropeRadius() / 60);
        List<String> linked = goggles(wheel);
        assertTrue(linked.contains("Rope speed: " + speed + " blocks/s"), linked.toString());
        // The rope length is rounded to whole blocks, from the loop's own length.
        assertTrue(linked.contains("Rope length: " + Math.round(wheel.getLoop().length()) + " blocks"), linked.toString());
        assertTrue(linked.contains("Towers: 1"), linked.toString());
        assertFalse(linked.contains("No haul rope"), linked.toString());

        List<String> unlinked = goggles(line.wheel(lone));
        assertTrue(unlinked.contains("No haul rope"), unlinked.toString());
        // No line of the unlinked wheel may start with "Rope ", so neither speed nor length
        // appears.
        assertTrue(unlinked.stream().noneMatch(l -> l.startsWith("Rope ")), unlinked.toString());
    }

    private static List<String> goggles(CableWheelBlockEntity wheel) {
        List<Component> tooltip = new ArrayList<>();
        assertTrue(wheel.addToGoggleTooltip(tooltip, false));
        // Stripped, so any indentation in the tooltip doesn't affect the comparisons.
        return tooltip.stream().map(c -> c.getString().strip()).toList();
    }
}
