/*
 * Audits the cable lines of one dimension and reports the result as chat lines and log entries.
 * run builds a Report around the executor's chunk, sends each line to the source and logs it.
 * report makes five passes: it checks saved lines against the block entities at their wheels and
 * posts, scans loaded chunks for block entities holding a rope that no line matches, finds loaded
 * gondolas that are off a line, prints config values, and lists installed related mods. Problems
 * are gathered separately, then appended to the output, and whether any exist sets the command
 * result.
 */
package com.obnolor.cablecars.content;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.compat.medici.Fares;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCRegistries;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

/**
 * {@code /cablecars diagnose [chunks]} — walks the saved line graph against the
 * loaded world and reports what's there: stations and towers in unloaded
 * chunks are counted, orphan block entities holding a rope are flagged,
 * gondolas off the rope are listed, and the relevant config values and
 * installed mods are printed.
 */
public final class DiagnoseCommand {
    /** Chunk radius around the executor audited for orphan wheels and posts. */
    private static final int DEFAULT_RADIUS = 8;

    private DiagnoseCommand() {
    }

    public static void register(RegisterCommandsEvent event) {
        // Only sources at gamemaster permission level can run it. Without an argument the radius
        // is DEFAULT_RADIUS; otherwise brigadier limits the chunks argument to 0 through 32.
        event.getDispatcher().register(Commands.literal("cablecars")
                .requires(s -> s.hasPermission(Commands.LEVEL_GAMEMASTERS))
                .then(Commands.literal("diagnose")
                        .executes(ctx -> run(ctx.getSource(), DEFAULT_RADIUS))
                        .then(Commands.argument("chunks", IntegerArgumentType.integer(0, 32))
                                .executes(ctx -> run(ctx.getSource(),
                                        IntegerArgumentType.getInteger(ctx, "chunks"))))));
    }

    private static int run(CommandSourceStack source, int radius) {
        // The source position is rounded to its containing block and then to that block's chunk,
        // which becomes the centre of the orphan scan.
        Report report = report(source.getLevel(), new ChunkPos(BlockPos.containing(source.getPosition())), radius);
        for (String line : report.lines()) {
            // Passing false stops each line from being broadcast to other operators; every line is
            // also written to the log.
            source.sendSuccess(() -> Component.literal(line), false);
            CableCars.LOGGER.info("[diagnose] {}", line);
        }
        // Returns 1 only when no problem was found and 0 otherwise, so anything that stores the
        // result sees success only for a clean audit.
        return report.problems().isEmpty() ? 1 : 0;
    }

    /**
     * lines holds the whole printed text, and problems holds only the broken-link entries, which
     * lines also repeats with indentation. lineCount is the number of saved lines, and gondolas is
     * the number of loaded gondolas.
     */
    public record Report(List<String> lines, List<String> problems, int lineCount, int gondolas) {
    }

    /**
     * The audit without the command wrapper.
     */
    public static Report report(ServerLevel level, ChunkPos center, int radius) {
        List<String> out = new ArrayList<>();
        List<String> problems = new ArrayList<>();
        CableLineManager manager = CableLineManager.get(level);

        // Prints "?" when no mod container is found under that id.
        String version = ModList.get().getModContainerById("cablecars")
                .map(c -> c.getModInfo().getVersion().toString()).orElse("?");
        out.add("Create: Cable Cars " + version + " in " + level.dimension().location());

        // 1. The graph.
        List<CableLineManager.Line> lines = new ArrayList<>(manager.lines());
        lines.sort((a, b) -> a.loop().wheelA().compareTo(b.loop().wheelA()));
        int terminals = 0, midStations = 0, posts = 0;
        for (int i = 0; i < lines.size(); i++) {
            CableLineManager.Line line = lines.get(i);
            CableLoop loop = line.loop();
            // Every loop ends in two bullwheel terminals, wheelA and wheelB.
            terminals += 2;
            midStations += loop.midStations().size();
            // posts() includes mid stations, so towers are the difference; for example, 5 posts
            // with 2 mid stations prints 3 posts and 2 mid stations.
            posts += loop.posts().size() - loop.midStations().size();
            String name = "line " + (i + 1);
            // Speed times 20 is printed as blocks/s, and Math.abs drops the sign, so a speed of
            // -0.25 prints 5.0. Dwell appears only when dwell() is positive, in whole seconds by
            // integer division, so 50 ticks shows 2 s. Fare appears only when fares are enabled
            // and the fare is positive.
            out.add(String.format(Locale.ROOT,
                    "%s: %s to %s, %d blocks of rope, %d posts, %d mid stations, %d gondolas, %.1f blocks/s, owner %s%s%s",
                    name,
                    pos(loop.wheelA()), pos(loop.wheelB()),
                    Math.round(loop.length()),
                    loop.posts().size() - loop.midStations().size(), loop.midStations().size(),
                    line.gondolaCount(), Math.abs(line.speed()) * 20.0,
                    line.ownerName().isEmpty() ? "none" : line.ownerName(),
                    line.dwell() > 0 ? ", dwell " + line.dwellTicks() / 20 + " s" : "",
                    Fares.enabled() && line.fare() > 0 ? ", fare " + Fares.format(line.fare()) : ""));

            // Nodes in unloaded chunks are counted rather than checked.
            int unloaded = 0;
            // A node in an unloaded chunk only raises the unloaded count and is never reported as
            // a problem.
            for (BlockPos wheel : List.of(loop.wheelA(), loop.wheelB())) {
                if (!level.isLoaded(wheel)) { unloaded++; continue; }
                // A wheel counts as broken when its block entity is missing or of another type,
                // holds no loop, or holds a loop of different geometry.
                if (!(level.getBlockEntity(wheel) instanceof CableWheelBlockEntity be)
                        || be.getLoop() == null || !be.getLoop().sameGeometry(loop)) {
                    problems.add(name + ": the bullwheel at " + pos(wheel) + " is gone or holds another rope");
                }
            }
            // posts() includes mid stations, so they are checked as CablePostBlockEntity too and
            // reported as towers.
            for (BlockPos post : loop.posts()) {
                if (!level.isLoaded(post)) { unloaded++; continue; }
                // Posts are checked with isOn rather than sameGeometry.
                if (!(level.getBlockEntity(post) instanceof CablePostBlockEntity be) || !be.isOn(loop)) {
                    problems.add(name + ": the tower at " + pos(post) + " is gone or holds another rope");
                }
            }
            if (unloaded > 0) {
                // The total comes from nodes(); for example, 2 unloaded out of 6 prints "2 of its
                // 6".
                out.add("  " + unloaded + " of its " + loop.nodes().size() + " stations and towers are in unloaded chunks (not checked)");
            }
        }
        out.add(lines.size() + " lines: " + terminals + " terminal stations, " + midStations
                + " mid stations, " + posts + " posts");

        // 2. Orphans: wheels/posts in loaded chunks holding a rope that no line knows.
        int chunks = 0;
        // Covers (2r+1) squared chunk positions: radius 8 gives 17 by 17, or 289, and radius 0
        // covers only the centre chunk.
        for (int cx = center.x - radius; cx <= center.x + radius; cx++) {
            for (int cz = center.z - radius; cz <= center.z + radius; cz++) {
                // getChunkNow returns only chunks that are already loaded and gives null for the
                // rest, so the scan never loads or generates chunks.
                LevelChunk chunk = level.getChunkSource().getChunkNow(cx, cz);
                if (chunk == null) continue;
                chunks++;
                for (BlockEntity be : chunk.getBlockEntities().values()) {
                    CableLoop loop = be instanceof CableWheelBlockEntity wheel ? wheel.getLoop()
                            : be instanceof CablePostBlockEntity post ? post.getLoop() : null;
                    if (loop == null) continue;
                    // Lines are keyed by the loop's first wheel, so a rope is known only when the
                    // line stored there has the same geometry.
                    CableLineManager.Line line = manager.getLine(loop.wheelA());
                    if (line == null || !line.loop().sameGeometry(loop)) {
                        problems.add((be instanceof CableWheelBlockEntity ? "the bullwheel" : "the tower")
                                + " at " + pos(be.getBlockPos()) + " holds a rope no line knows (it drops it within a second if loaded)");
                    }
                }
            }
        }
        // chunks counts only loaded chunks, so it can be smaller than the full square.
        out.add("scanned " + chunks + " loaded chunks within " + radius + " of " + center);

        // 3. Loaded gondolas that are no longer on a line.
        List<? extends GondolaEntity> gondolas = level.getEntities(CCRegistries.GONDOLA.get(), e -> true);
        int offLine = 0;
        for (GondolaEntity gondola : gondolas) {
            if (gondola.isOnLine()) continue;
            offLine++;
            problems.add("the gondola at " + pos(gondola.blockPosition())
                    + " is off the rope: its line is gone; sneak-use its Gondola Base to take it off");
        }
        out.add(gondolas.size() + " gondolas loaded, " + offLine + " off the rope");

        // Problems are listed only after all three checks, so the count covers bullwheels, towers,
        // orphans and gondolas together.
        out.add(problems.isEmpty() ? "no broken links" : problems.size() + " broken links:");
        problems.forEach(p -> out.add("  " + p));

        // 4. Config values.
        out.add(String.format(Locale.ROOT,
                "config lines: maxSpan %d, minSpan %d, ropePerItem %d, maxRopeSpeed %.1f",
                CCConfig.MAX_SPAN.get(), CCConfig.MIN_SPAN.get(), CCConfig.ROPE_PER_ITEM.get(), CCConfig.MAX_ROPE_SPEED.get()));
        out.add(String.format(Locale.ROOT,
                "config gondolas: stationSpeedFactor %.2f, stationApproach %.1f, maxStationDwell %d, minGondolaSpacing %.1f, maxGondolaBlocks %d, maxHangerLength %d, gondolasLoadChunks %s",
                CCConfig.STATION_SPEED_FACTOR.get(), CCConfig.STATION_APPROACH.get(),
                CCConfig.MAX_STATION_DWELL.get(), CCConfig.MIN_GONDOLA_SPACING.get(),
                CCConfig.MAX_GONDOLA_BLOCKS.get(), CCConfig.MAX_HANGER_LENGTH.get(),
                CCConfig.GONDOLAS_LOAD_CHUNKS.get()));
        out.add(String.format(Locale.ROOT, "config stress: bullwheelImpact %.1f, gondolaImpact %.1f",
                CCConfig.WHEEL_STRESS.get(), CCConfig.GONDOLA_STRESS.get()));

        // 5. Versions of the related mods that are installed.
        List<String> mods = new ArrayList<>();
        // Each installed mod adds its id and version; mods that are absent are left out.
        for (String mod : List.of("create", "medici", "jei", "emi", "jade", "patchouli", "ftbquests", "kubejs")) {
            ModList.get().getModContainerById(mod)
                    .ifPresent(c -> mods.add(mod + " " + c.getModInfo().getVersion()));
        }
        out.add("mods: " + String.join(", ", mods) + (Fares.enabled() ? " (fares on)" : ""));

        // lineCount counts every saved line, loaded or not.
        return new Report(out, problems, lines.size(), gondolas.size());
    }

    /**
     * Prints space-separated coordinates such as "10 64 -3".
     */
    private static String pos(BlockPos pos) {
        return pos.getX() + " " + pos.getY() + " " + pos.getZ();
    }
}
