/*
 * Holds the operator's manual as plain data, built once per process. get() creates the single
 * instance and hands it to ManualContent.build before any caller sees it. Categories are added
 * with category(); each entry is assembled by an EntryBuilder from entry() and frozen into an
 * Entry record by done(). From the finished data the class derives every language key the book
 * uses, and it compares the item ids that spotlight pages cover with the item registry to list the
 * mod's items that no entry shows.
 */
package com.obnolor.cablecars.datagen.manual;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.ItemLike;

import org.jetbrains.annotations.Nullable;

/**
 * The operator's manual, defined once: its categories and entries, the
 * language keys they need, and the mod items no entry covers yet.
 *
 * <p>Every string travels by {@link #key} alone, every item as its {@link #id}.</p>
 */
public final class OperatorsManual {
    public static final String ID = "operators_manual";
    public static final String BOOK = "cablecars:operators_manual";

    /**
     * sortnum is the number of categories present when this one was added, so the first category
     * gets 0 and the second gets 1.
     */
    public record Category(String id, String icon, int sortnum) {}

    /** {@code ref} - recipe id / comma-joined item ids, depending on {@code type}. */
    public record Page(String type, @Nullable String ref, boolean titled) {}

    /** {@code covers} - item ids this entry spotlights, checked by {@link #uncovered()}. */
    public record Entry(String id, String category, String icon, int sortnum,
            @Nullable String flag, List<Page> pages, List<String> covers) {}

    /**
     * A LinkedHashMap keeps categories in the order they were defined, so keys() lists them in
     * that order too. Re-adding an id replaces the value but keeps its original slot.
     */
    private final Map<String, Category> categories = new LinkedHashMap<>();
    private final List<Entry> entries = new ArrayList<>();

    /**
     * Guarded by the synchronized get(), so concurrent first calls cannot build two manuals.
     */
    private static OperatorsManual instance;

    public static synchronized OperatorsManual get() {
        if (instance == null) {
            instance = new OperatorsManual();
            ManualContent.build(instance);
        }
        return instance;
    }

    // Full registry id, namespace included.
    static String id(ItemLike entry) {
        // Gives the same string form that uncovered() reads from the registry keys, for example
        // "cablecars:haul_rope", so covered ids and registry ids can be compared as plain strings.
        return BuiltInRegistries.ITEM.getKey(entry.asItem()).toString();
    }

    // --- entry definition ---------------------------------------------------

    public OperatorsManual category(String id, ItemLike icon) {
        categories.put(id, new Category(id, id(icon), categories.size()));
        return this;
    }

    public EntryBuilder entry(String category, String id, ItemLike icon) {
        // Categories must be defined before their entries. Otherwise the entry would point at a
        // category that keys() never names.
        if (!categories.containsKey(category)) {
            throw new IllegalArgumentException("Unknown category " + category + " for entry " + id);
        }
        return new EntryBuilder(category, id, id(icon));
    }

    /** One chapter in the making, handed out by {@link #entry}. */
    public final class EntryBuilder {
        private final String category;
        private final String id;
        private final String icon;
        private final List<Page> pages = new ArrayList<>();
        private final List<String> covers = new ArrayList<>();
        private @Nullable String flag;

        private EntryBuilder(String category, String id, String icon) {
            this.category = category;
            this.id = id;
            this.icon = icon;
        }

        public EntryBuilder text() {
            pages.add(new Page("text", null, false));
            return this;
        }

        public EntryBuilder titled() {
            pages.add(new Page("text", null, true));
            return this;
        }

        public EntryBuilder spotlight(ItemLike... items) {
            List<String> ids = new ArrayList<>();
            for (ItemLike item : items) ids.add(id(item));
            // A spotlight page of several items is titled and gets its own title key in keys(). A
            // spotlight page of one item is not.
            pages.add(new Page("spotlight", String.join(",", ids), ids.size() > 1));
            // Only spotlight pages count toward coverage. Text and crafting pages add nothing to
            // covers.
            covers.addAll(ids);
            return this;
        }

        /** A recipe page, referenced by the recipe's id in the mod's namespace. */
        public EntryBuilder crafting(String recipe) {
            pages.add(new Page("crafting", "cablecars:" + recipe, false));
            return this;
        }

        public EntryBuilder flag(String flag) {
            this.flag = flag;
            return this;
        }

        public OperatorsManual done() {
            // The entry's sortnum is its position among all entries, not within its category. The
            // lists are copied, so later calls on this builder leave the stored entry unchanged.
            // An entry whose builder never reaches done() is not recorded.
            entries.add(new Entry(id, category, icon, entries.size(), flag, List.copyOf(pages), List.copyOf(covers)));
            return OperatorsManual.this;
        }
    }

    public Map<String, Category> categories() { return categories; }

    public List<Entry> entries() { return entries; }

    // --- language keys ------------------------------------------------------

    public static String key(String... parts) {
        // For example, key("entry", "wheel", "0") gives "cablecars.manual.entry.wheel.0".
        return "cablecars.manual." + String.join(".", parts);
    }

    /** Every language key the book, its categories and its entries name. */
    public List<String> keys() {
        // The book's name and landing text come first, then two keys per category, then the entry
        // keys.
        List<String> keys = new ArrayList<>(List.of(key("name"), key("landing")));
        categories.values().forEach(c -> {
            keys.add(key("category", c.id()));
            keys.add(key("category", c.id(), "description"));
        });
        for (Entry e : entries) {
            keys.add(key("entry", e.id()));
            for (int i = 0; i < e.pages().size(); i++) {
                keys.add(key("entry", e.id(), String.valueOf(i)));
                // An entry "x" made with titled() followed by a one-item spotlight() yields
                // entry.x, entry.x.0, entry.x.0.title and entry.x.1.
                if (e.pages().get(i).titled()) keys.add(key("entry", e.id(), String.valueOf(i), "title"));
            }
        }
        return keys;
    }

    // --- coverage -----------------------------------------------------------

    /** Ids of {@code cablecars:} items no entry covers, sorted. */
    public List<String> uncovered() {
        // An item spotlighted by several entries simply appears more than once here, which does
        // not change the result.
        List<String> covered = entries.stream().flatMap(e -> e.covers().stream()).toList();
        return BuiltInRegistries.ITEM.keySet().stream()
                .filter(id -> id.getNamespace().equals("cablecars"))
                .map(Object::toString)
                .filter(id -> !covered.contains(id))
                .sorted()
                .collect(Collectors.toList());
    }
}
