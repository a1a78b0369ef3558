// Stand-in for Ponder: a built scene: its id, title, text lines, sections and control hints, and a log of everything it shows, by tick.
package net.createmod.ponder.foundation;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.minecraft.resources.ResourceLocation;

/** Nothing is drawn: the scene keeps what its story board did, for reading back. */
public class PonderScene {
    private final String namespace;
    private final ResourceLocation schematic;
    private String id;
    private String title;
    private final List<String> text = new ArrayList<>();
    private final List<WorldSectionElement> sections = new ArrayList<>();
    private final List<InputElementBuilder> controls = new ArrayList<>();
    private final List<String> log = new ArrayList<>();
    private int ticks;
    private boolean finished;

    public PonderScene(String namespace, ResourceLocation schematic) {
        this.namespace = namespace;
        this.schematic = schematic;
        this.id = schematic.getPath();
    }

    /** Records that the scene shows or does {@code what} at the current tick. */
    public void log(String what) {
        log.add(ticks + ": " + what);
    }

    public void setTitle(String id, String title) {
        this.id = id;
        this.title = title;
    }

    public void addText(String line) {
        text.add(line);
        log("text_" + text.size() + " \"" + line + "\"");
    }

    public WorldSectionElement addSection(WorldSectionElement section) {
        sections.add(section);
        return section;
    }

    public void addControls(InputElementBuilder input) {
        controls.add(input);
    }

    public void idle(int ticks) {
        this.ticks += ticks;
    }

    public void markAsFinished() {
        finished = true;
        log("finished");
    }

    public String getNamespace() {
        return namespace;
    }

    /** Where the scene's schematic would be loaded from ({@code assets/<ns>/ponder/<path>.nbt}). */
    public ResourceLocation getSchematic() {
        return schematic;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<String> getText() {
        return text;
    }

    public List<WorldSectionElement> getSections() {
        return sections;
    }

    public List<InputElementBuilder> getControls() {
        return controls;
    }

    public List<String> getLog() {
        return log;
    }

    public int getTicks() {
        return ticks;
    }

    public boolean isFinished() {
        return finished;
    }

    /** The scene's translation keys with their English text: the header, then text_1, text_2, ... */
    public Map<String, String> lang() {
        Map<String, String> lang = new LinkedHashMap<>();
        String prefix = namespace + ".ponder." + id + ".";
        lang.put(prefix + "header", title);
        for (int i = 0; i < text.size(); i++) lang.put(prefix + "text_" + (i + 1), text.get(i));
        return lang;
    }
}
