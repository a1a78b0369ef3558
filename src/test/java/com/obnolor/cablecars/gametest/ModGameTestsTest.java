package com.obnolor.cablecars.gametest;

import java.util.Set;
import java.util.stream.Stream;

import org.junit.jupiter.api.DynamicTest;
import org.junit.jupiter.api.TestFactory;

import standin.GameTestServer;
import standin.Loader;

/** Runs every game test of the mod on the stand-in game-test server, one dynamic test each. */
class ModGameTestsTest {
    /** Game tests whose needs come with a later issue; this list only shrinks. */
    private static final Set<String> SKIP = Set.of();

    @TestFactory
    Stream<DynamicTest> gameTests() {
        Loader.start();
        return GameTestServer.tests(SKIP).stream().map(c -> DynamicTest.dynamicTest(c.name(), c::run));
    }
}
