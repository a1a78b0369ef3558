/*
 * Tests the data generation run and the manual's checks on language files. One test runs the whole
 * generation into a temporary folder and requires every advancement, the book, and one file for
 * each manual category and entry. It then requires that output to match the committed generated
 * resources file for file. The other two tests give a ManualProvider copies of the language files
 * with one fault each, and they expect an IllegalStateException naming the key, with nothing
 * written under data.
 */
package com.obnolor.cablecars.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.obnolor.cablecars.content.CCAdvancements;
import com.obnolor.cablecars.datagen.manual.ManualProvider;
import com.obnolor.cablecars.datagen.manual.OperatorsManual;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.PackOutput;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import standin.DataRun;
import standin.Loader;

class DataRunTest {
    /** The project's resources; Maven runs the tests in mod/. */
    static final Path SOURCES = Path.of(Files.isDirectory(Path.of("src/main/resources")) ? "" : "..", "src/main/resources");

    @BeforeAll
    static void load() {
        // Set before Loader.start, to the same resource folder that the tests below read.
        System.setProperty("cablecars.sources", SOURCES.toString());
        Loader.start();
    }

    @Test
    void writesTheAdvancementsAndTheManualAsCommitted(@TempDir Path out) throws IOException {
        // The real resources are the only input, and everything is written under the temporary out
        // folder.
        DataRun.run(out, List.of(SOURCES));
        for (String name : CCAdvancements.ALL)
            assertTrue(Files.exists(out.resolve("data/cablecars/advancement/main/" + name + ".json")), name);
        assertTrue(Files.exists(out.resolve("data/cablecars/patchouli_books/operators_manual/book.json")));
        Path book = out.resolve("assets/cablecars/patchouli_books/operators_manual/en_us");
        // Expects one output file for each manual category and for each entry, with files counted
        // at any depth.
        assertEquals(OperatorsManual.get().categories().size(), files(book.resolve("categories")).size());
        assertEquals(OperatorsManual.get().entries().size(), files(book.resolve("entries")).size());
        // The output ships from src/generated/resources, which must be this run's output.
        Path generated = SOURCES.resolve("../../generated/resources").normalize();
        List<Path> written = files(out);
        // Both sides are sorted relative paths, so a file missing from either folder, or extra in
        // either, fails here before any contents are compared.
        assertEquals(written.stream().map(out::relativize).toList(), files(generated).stream().map(generated::relativize).toList());
        // Each file's text must equal the committed copy; the assertion message names the file.
        for (Path file : written)
            assertEquals(Files.readString(file), Files.readString(generated.resolve(out.relativize(file))), file.toString());
    }

    @Test
    void refusesALangFileThatLacksAManualKey(@TempDir Path sources, @TempDir Path out) throws IOException {
        Path lang = Files.createDirectories(sources.resolve("assets/cablecars/lang"));
        // Both languages are copied unchanged, so only the German change below can fail the run.
        for (String code : List.of("en_us", "de_de"))
            Files.copy(SOURCES.resolve("assets/cablecars/lang/" + code + ".json"), lang.resolve(code + ".json"));
        JsonObject german = JsonParser.parseString(Files.readString(lang.resolve("de_de.json"))).getAsJsonObject();
        german.remove(OperatorsManual.key("landing"));
        Files.writeString(lang.resolve("de_de.json"), german.toString());

        // The temporary folder is given as the language source, while existing files are still
        // looked up in the real resources.
        ManualProvider provider = new ManualProvider(new PackOutput(out), new ExistingFileHelper(List.of(SOURCES)), sources);
        Exception e = assertThrows(IllegalStateException.class, () -> provider.run(CachedOutput.DIRECT));
        assertTrue(e.getMessage().startsWith("de_de has no text for [" + OperatorsManual.key("landing") + "]"), e.getMessage());
        // The refusal comes before anything is written under data.
        assertFalse(Files.exists(out.resolve("data")));
    }

    @Test
    void refusesStrayManualTextAndPercentSigns(@TempDir Path sources, @TempDir Path out) throws IOException {
        Path lang = Files.createDirectories(sources.resolve("assets/cablecars/lang"));
        // Only German is copied; the English file is written below from the parsed real one, once
        // for each case.
        Files.copy(SOURCES.resolve("assets/cablecars/lang/de_de.json"), lang.resolve("de_de.json"));
        JsonObject english = JsonParser.parseString(Files.readString(SOURCES.resolve("assets/cablecars/lang/en_us.json"))).getAsJsonObject();
        // The same provider runs twice, and each run has to see the English file as it was
        // rewritten just before it.
        ManualProvider provider = new ManualProvider(new PackOutput(out), new ExistingFileHelper(List.of(SOURCES)), sources);

        // A text under an entry key that no page uses, which the run must reject as stray.
        english.addProperty(OperatorsManual.key("entry", "removed", "0"), "A page no entry has.");
        Files.writeString(lang.resolve("en_us.json"), english.toString());
        Exception e = assertThrows(IllegalStateException.class, () -> provider.run(CachedOutput.DIRECT));
        assertEquals("en_us has manual text no page uses: [" + OperatorsManual.key("entry", "removed", "0") + "]", e.getMessage());

        // The stray key is removed first, so the second run can fail only on the percent sign.
        english.remove(OperatorsManual.key("entry", "removed", "0"));
        english.addProperty(OperatorsManual.key("landing"), "Runs at 100% speed.");
        Files.writeString(lang.resolve("en_us.json"), english.toString());
        e = assertThrows(IllegalStateException.class, () -> provider.run(CachedOutput.DIRECT));
        assertTrue(e.getMessage().endsWith("no percent signs: [" + OperatorsManual.key("landing") + "]"), e.getMessage());
        assertFalse(Files.exists(out.resolve("data")));
    }

    /**
     * Gives every regular file below dir at any depth, sorted so that two listings compare in
     * order; the walk's stream is closed when done.
     */
    private static List<Path> files(Path dir) throws IOException {
        try (Stream<Path> walk = Files.walk(dir)) {
            return walk.filter(Files::isRegularFile).sorted().toList();
        }
    }
}
