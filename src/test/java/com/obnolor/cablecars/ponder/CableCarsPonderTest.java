/*
 * Builds every Ponder scene this mod registers after a client start and checks its text against
 * PonderText. Each scene must show as many text lines as PonderText expects, and it may declare
 * only lang entries that PonderText holds with the same text. The set of ids built must be exactly
 * the set of scenes that have a header key.
 */
package com.obnolor.cablecars.ponder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obnolor.cablecars.CableCars;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.stream.Collectors;

import net.createmod.ponder.foundation.PonderIndex;
import net.createmod.ponder.foundation.PonderScene;
import net.createmod.ponder.foundation.PonderStoryBoardEntry;

import org.junit.jupiter.api.Test;

import standin.Loader;

class CableCarsPonderTest {

    @Test
    void everySceneShowsItsTextLines() {
        // The client start's setup adds the plug-in; Ponder then asks it for its story boards.
        Loader.startClient();
        Set<String> built = new LinkedHashSet<>();
        for (PonderStoryBoardEntry entry : PonderIndex.getStoryBoards()) {
            // Story boards from other namespaces are skipped.
            if (!entry.namespace().equals(CableCars.ID)) continue;
            PonderScene scene = entry.build();
            assertEquals(PonderText.lines(scene.getId()), scene.getText().size(), scene.getId());
            // Comparing entry sets checks the values as well, so a scene line whose text differs
            // from PonderText fails even when its key exists.
            assertTrue(PonderText.lang().entrySet().containsAll(scene.lang().entrySet()), scene.getId());
            built.add(scene.getId());
        }
        Set<String> scenes = PonderText.lang().keySet().stream()
                .filter(key -> key.endsWith(".header")).map(key -> key.split("\\.")[2]).collect(Collectors.toSet());
        // The sets must be equal, so a header without a built scene fails, and so does a built
        // scene without a header.
        assertEquals(scenes, built);
    }
}
