/*
 * Checks that rope speed, worked out from a wheel's rpm and rope radius, is given per tick and
 * scales linearly with rpm.
 */
package com.obnolor.cablecars.content.line;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.obnolor.cablecars.content.wheel.WheelSize;

import org.junit.jupiter.api.Test;

class CableLoopTest {

    @Test
    void sixteenRpmOnTheSmallWheelRunsAboutTwoAndAHalfBlocksASecond() {
        double perTick = CableLoop.ropeSpeed(16, WheelSize.SMALL.ropeRadius());
        // The speed per tick times 20 ticks a second must be 2.5 blocks within 0.05.
        assertEquals(2.5, perTick * 20, 0.05);
        // Doubling 16 rpm to 32 rpm must double the speed, up to rounding.
        assertEquals(2 * perTick, CableLoop.ropeSpeed(32, WheelSize.SMALL.ropeRadius()), 1e-12);
    }
}
