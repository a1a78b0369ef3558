/*
 * Writes the Operator's Manual as Patchouli book data after checking it. run first rejects a
 * manual with uncovered items and checks the en_us and de_de lang files, throwing before any file
 * is written. It then writes book.json and the crafting recipe under data, and one JSON file per
 * category and per entry under the en_us assets folder. Each page gets lang keys from its entry id
 * and index; spotlight pages add recipe mappings, and crafting pages are checked against existing
 * recipe files. All writes go through the cache and are joined into one future.
 */
package com.obnolor.cablecars.datagen.manual;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackType;
import net.neoforged.neoforge.common.data.ExistingFileHelper;

/**
 * Writes the whole Operator's Manual: book, categories, entries and the recipe
 * that makes it.
 *
 * <p>It validates as it goes and fails the data run when:
 * <ul>
 *   <li>something the manual must cover has no entry;</li>
 *   <li>a shipped lang file lacks text for a manual key, keeps manual text no
 *       page uses, or has a percent sign in manual text;</li>
 *   <li>a {@code crafting} page names a recipe that doesn't exist.</li>
 * </ul>
 */
public class ManualProvider implements DataProvider {

    /** The language the book's assets are written under, and the first lang file checked. */
    private static final String BASE_LANGUAGE = "en_us";

    /**
     * Root of the generated pack. Every path below is resolved against its output folder by hand
     * rather than through a path provider.
     */
    private final PackOutput output;
    /**
     * Used only to check that a crafting page's recipe exists.
     */
    private final ExistingFileHelper files;
    /**
     * The source resources directory whose lang files checkLang reads.
     */
    private final Path existing;

    public ManualProvider(PackOutput output, ExistingFileHelper files, Path existing) {
        this.output = output;
        this.files = files;
        this.existing = existing;
    }

    @Override
    public CompletableFuture<?> run(CachedOutput cache) {
        OperatorsManual book = OperatorsManual.get();

        // Every check runs before the first write, so a failing book writes nothing.
        List<String> uncovered = book.uncovered();
        if (!uncovered.isEmpty()) {
            throw new IllegalStateException("The Operator's Manual has no entry for " + uncovered);
        }
        // Each language must pass all three checks. en_us is checked first, so its errors are
        // reported before de_de's.
        checkLang(book, BASE_LANGUAGE);
        checkLang(book, "de_de");

        Path root = this.output.getOutputFolder();
        List<CompletableFuture<?>> writes = new ArrayList<>();

        // data/<ns>/patchouli_books/<book>/book.json.
        JsonObject index = new JsonObject();
        index.addProperty("name", OperatorsManual.key("name"));
        index.addProperty("landing_text", OperatorsManual.key("landing"));
        // With i18n on, Patchouli treats the name and text strings as lang keys, which is why
        // every value written below is a key rather than text.
        index.addProperty("i18n", true);
        // Categories and entries are read from the resource pack (assets).
        index.addProperty("use_resource_pack", true);
        index.addProperty("book_texture", "patchouli:textures/gui/book_red.png");
        index.addProperty("model", "patchouli:book_red");
        index.addProperty("creative_tab", "cablecars:main");
        index.addProperty("show_progress", false);
        index.addProperty("version", 1);
        writes.add(DataProvider.saveStable(cache, index,
            root.resolve("data/cablecars/patchouli_books/operators_manual/book.json")));

        // data/<ns>/recipe/<book>.json: a book and a haul rope make the manual.
        writes.add(DataProvider.saveStable(cache,
            recipe(),
            root.resolve("data/cablecars/recipe/operators_manual.json")));

        // Only the en_us folder is written. Other languages reach the book through the lang keys
        // that checkLang has verified.
        Path assets = root.resolve("assets/cablecars/patchouli_books/operators_manual/" + BASE_LANGUAGE);

        for (OperatorsManual.Category c : book.categories().values()) {
            JsonObject cat = new JsonObject();
            cat.addProperty("name", OperatorsManual.key("category", c.id()));
            cat.addProperty("description", OperatorsManual.key("category", c.id(), "description"));
            cat.addProperty("icon", c.icon());
            cat.addProperty("sortnum", c.sortnum());
            writes.add(DataProvider.saveStable(cache, cat, assets.resolve("categories/" + c.id() + ".json")));
        }

        for (OperatorsManual.Entry e : book.entries()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("name", OperatorsManual.key("entry", e.id()));
            entry.addProperty("category", "cablecars:" + e.category());
            entry.addProperty("icon", e.icon());
            entry.addProperty("sortnum", e.sortnum());
            // A null flag leaves the property out of the JSON entirely.
            if (e.flag() != null) entry.addProperty("flag", e.flag());

            JsonArray pages = new JsonArray();
            JsonObject mappings = new JsonObject();
            // The index i goes into every key for the page. For page 2 of entry "haul_rope" the
            // text key is key("entry", "haul_rope", "2"), and a title adds "title" after the
            // index.
            for (int i = 0; i < e.pages().size(); i++) {
                OperatorsManual.Page p = e.pages().get(i);
                JsonObject page = new JsonObject();
                page.addProperty("type", "patchouli:" + p.type());

                switch (p.type()) {
                    case "spotlight" -> {
                        page.addProperty("item", p.ref());
                        page.addProperty("link_recipe", true);
                        // Spotlight and default pages take a title key only when marked titled;
                        // crafting pages never get one.
                        if (p.titled()) {
                            page.addProperty("title", OperatorsManual.key("entry", e.id(), String.valueOf(i), "title"));
                        }
                        // Each spotlighted item leads to this page.
                        for (String item : p.ref().split(",")) {
                            // addProperty replaces an existing mapping, so an item spotlighted on
                            // two pages maps to the later page. For a spotlight ref "a,b" on page
                            // 3, both a and b map to 3.
                            mappings.addProperty(item, i);
                        }
                    }
                    case "crafting" -> {
                        // A ref without a namespace parses as minecraft, and exists looks for the
                        // recipe JSON of that id among the resources the helper knows.
                        if (!this.files.exists(ResourceLocation.parse(p.ref()), PackType.SERVER_DATA, ".json", "recipe")) {
                            throw new IllegalStateException("Manual entry " + e.id()
                                + " shows a missing recipe " + p.ref());
                        }
                        page.addProperty("recipe", p.ref());
                    }
                    default -> {
                        if (p.titled()) {
                            page.addProperty("title", OperatorsManual.key("entry", e.id(), String.valueOf(i), "title"));
                        }
                    }
                }
                // Every page gets a text key, including spotlight and crafting pages.
                page.addProperty("text", OperatorsManual.key("entry", e.id(), String.valueOf(i)));
                pages.add(page);
            }
            // Items the entry covers but no page spotlights lead to its first page.
            for (String item : e.covers()) {
                // Runs after the page loop, so spotlight mappings win over the page-0 default.
                if (!mappings.has(item)) {
                    mappings.addProperty(item, 0);
                }
            }
            entry.add("pages", pages);
            entry.add("extra_recipe_mappings", mappings);

            writes.add(DataProvider.saveStable(cache, entry,
                assets.resolve("entries/" + e.category() + "/" + e.id() + ".json")));
        }
        return CompletableFuture.allOf(writes.toArray(CompletableFuture<?>[]::new));
    }

    /**
     * The shapeless recipe for the manual: a book and a haul rope, loaded only
     * when Patchouli is.
     */
    private static JsonObject recipe() {
        // Built as raw JSON rather than through a recipe codec, so the field names here must match
        // the recipe format exactly.
        JsonObject json = new JsonObject();

        JsonArray conditions = new JsonArray();
        JsonObject loaded = new JsonObject();
        loaded.addProperty("type", "neoforge:mod_loaded");
        loaded.addProperty("modid", "patchouli");
        conditions.add(loaded);
        // The recipe loads only when the patchouli mod id is present, and its result item is in
        // that namespace.
        json.add("neoforge:conditions", conditions);

        json.addProperty("type", "minecraft:crafting_shapeless");
        json.addProperty("category", "misc");

        JsonArray ingredients = new JsonArray();
        JsonObject bookItem = new JsonObject();
        bookItem.addProperty("item", "minecraft:book");
        ingredients.add(bookItem);
        JsonObject rope = new JsonObject();
        rope.addProperty("item", "cablecars:haul_rope");
        ingredients.add(rope);
        json.add("ingredients", ingredients);

        // The result names the book through its data component.
        JsonObject result = new JsonObject();
        result.addProperty("id", "patchouli:guide_book");
        result.addProperty("count", 1);
        JsonObject components = new JsonObject();
        // The component value names the book id, matching the patchouli_books/operators_manual
        // folders written in run.
        components.addProperty("patchouli:book", "cablecars:operators_manual");
        result.add("components", components);
        json.add("result", result);
        return json;
    }

    /**
     * Checks a shipped lang file against the manual: text for every key, no
     * manual text that no page uses, and no percent signs in manual text.
     */
    private void checkLang(OperatorsManual book, String code) {
        // The file is read from the source tree given by existing, not from the generated output.
        Path file = this.existing.resolve("assets/cablecars/lang/" + code + ".json");

        JsonObject lang;
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            // getAsJsonObject throws if the file's top level is not an object. A read failure is
            // rethrown unchecked with the file path.
            lang = JsonParser.parseReader(reader).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException("Can't read " + file, e);
        }

        List<String> keys = book.keys();

        // Missing keys are found first, because the percent check below relies on every manual key
        // being present.
        List<String> missing = keys.stream().filter(k -> !lang.has(k)).toList();
        if (!missing.isEmpty()) {
            throw new IllegalStateException(code + " has no text for " + missing
                + " (tools/lang/manual.json, then tools/lang/apply.py)");
        }

        // Manual text left behind by a removed page.
        List<String> unused = lang.keySet().stream()
            .filter(k -> k.startsWith(OperatorsManual.key()) && !keys.contains(k))
            .toList();
        // Any lang key starting with the manual's prefix must belong to some page; key() with no
        // parts gives that prefix.
        if (!unused.isEmpty()) {
            throw new IllegalStateException(code + " has manual text no page uses: " + unused);
        }

        // Patchouli formats book text, so a '%' in it breaks the page.
        List<String> percent = keys.stream().filter(k -> lang.get(k).getAsString().contains("%")).toList();
        // lang.get(k) cannot be null here, because the missing-key check has already passed for
        // every key.
        if (!percent.isEmpty()) {
            throw new IllegalStateException(
                code + ": Patchouli formats book text, so no percent signs: " + percent);
        }
    }

    @Override
    public String getName() {
        return "Cable Cars: the Operator's Manual";
    }
}
