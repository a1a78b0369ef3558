// Stand-in for NeoForge: the game-test server: runs every @GameTest of the mods' @GameTestHolder classes, each in a fresh level on a flat test area.
package standin;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.common.world.chunk.TicketController;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;

/**
 * Finds every {@code @GameTest} method of every {@code @GameTestHolder} class of a loaded mod (its
 * value is the id of a mod read from a mods.toml), and runs each after {@link Loader#start()} in a
 * fresh overworld (saved data cleared) whose test area is {@link #SIZE} blocks from {@link #ORIGIN}:
 * stone at the test's y=0, air above. Templates are read but no structure is placed. Ticks the
 * server until the helper reports success, failure or timeout.
 * <p>
 * Command line: {@code java standin.GameTestServer [--only NAMES] [--skip NAMES] [--skip-file FILE]},
 * NAMES being comma-separated {@code Class.method} or {@code Class} (simple class names); a skip
 * file holds one name a line ({@code #} comments). Prints each failure and a last line
 * {@code N passed, M failed}; exits 1 on a failure.
 */
public final class GameTestServer {
    /** The absolute position of a test's (0, 0, 0). */
    public static final BlockPos ORIGIN = new BlockPos(0, 64, 0);
    public static final Vec3i SIZE = new Vec3i(48, 16, 48);

    /** One game test; {@link #run()} throws an AssertionError when it fails. */
    public record Case(String name, String template, int timeoutTicks, Method method) implements Runnable {
        @Override
        public void run() {
            Throwable error = GameTestServer.run(method, timeoutTicks);
            if (error != null) throw new AssertionError(name + ": " + message(error), error);
        }
    }

    private GameTestServer() {
    }

    /** Every game test of the loaded mods, sorted by name, without those named in {@code skip}. */
    public static List<Case> tests(Set<String> skip) {
        List<String> mods = ModList.get().getModFiles().stream().map(ModContainer::getModId).toList();
        List<Case> cases = new ArrayList<>();
        for (Class<?> holder : ModScan.annotated(GameTestHolder.class)) {
            if (!mods.contains(holder.getAnnotation(GameTestHolder.class).value()) || skip.contains(holder.getSimpleName())) continue;
            Method[] methods = holder.getDeclaredMethods();
            Arrays.sort(methods, Comparator.comparing(Method::getName));
            for (Method method : methods) {
                GameTest test = method.getAnnotation(GameTest.class);
                String name = holder.getSimpleName() + "." + method.getName();
                if (test == null || skip.contains(name)) continue;
                PrefixGameTestTemplate prefix = method.isAnnotationPresent(PrefixGameTestTemplate.class)
                        ? method.getAnnotation(PrefixGameTestTemplate.class) : holder.getAnnotation(PrefixGameTestTemplate.class);
                String template = test.template().isEmpty() ? method.getName().toLowerCase() : test.template();
                if (prefix == null || prefix.value()) template = holder.getSimpleName().toLowerCase() + "." + template;
                method.setAccessible(true);
                cases.add(new Case(name, template, test.timeoutTicks(), method));
            }
        }
        return cases;
    }

    /** Runs one test method in a fresh level; returns why it failed, or null when it passed. */
    public static Throwable run(Method method, int timeoutTicks) {
        MinecraftServer server = Loader.start();
        server.savedDataFiles(Level.OVERWORLD).clear();
        ServerLevel level = server.createLevel(Level.OVERWORLD);
        TicketController.levelLoaded(level);
        BlockState floor = Blocks.STONE.defaultBlockState();
        for (int x = 0; x < SIZE.getX(); x++)
            for (int z = 0; z < SIZE.getZ(); z++)
                level.setBlock(ORIGIN.offset(x, 0, z), floor, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
        GameTestHelper helper = new GameTestHelper(level, ORIGIN, SIZE, timeoutTicks);
        try {
            method.invoke(null, helper);
            for (int ticks = 0; !helper.isDone(); ticks++) {
                if (ticks > timeoutTicks + 100) helper.fail("the test neither finished nor timed out");
                server.tickServer(() -> true);
                helper.tick();
            }
        } catch (InvocationTargetException e) {
            helper.fail(e.getCause());
        } catch (Throwable t) {
            helper.fail(t);
        }
        return helper.getError();
    }

    static String message(Throwable error) {
        if (error instanceof GameTestAssertException || error.getStackTrace().length == 0) return String.valueOf(error.getMessage());
        StringBuilder text = new StringBuilder(error.toString());
        StackTraceElement[] trace = error.getStackTrace();
        for (int i = 0; i < Math.min(6, trace.length); i++) text.append("\n\tat ").append(trace[i]);
        if (error.getCause() != null) text.append("\ncaused by ").append(message(error.getCause()));
        return text.toString();
    }

    public static void main(String[] args) throws IOException {
        Set<String> skip = new HashSet<>();
        Set<String> only = new HashSet<>();
        for (int i = 0; i + 1 < args.length; i += 2) {
            switch (args[i]) {
                case "--skip" -> skip.addAll(List.of(args[i + 1].split(",")));
                case "--only" -> only.addAll(List.of(args[i + 1].split(",")));
                case "--skip-file" -> Files.readAllLines(Path.of(args[i + 1])).stream().map(String::trim)
                        .filter(l -> !l.isEmpty() && !l.startsWith("#")).forEach(skip::add);
                default -> throw new IllegalArgumentException("unknown option " + args[i]);
            }
        }
        int passed = 0, failed = 0;
        for (Case test : tests(skip)) {
            if (!only.isEmpty() && !only.contains(test.name()) && !only.contains(test.name().substring(0, test.name().indexOf('.')))) continue;
            Throwable error = run(test.method(), test.timeoutTicks());
            if (error == null) {
                passed++;
                System.out.println("passed " + test.name());
            } else {
                failed++;
                System.out.println("FAILED " + test.name() + ": " + message(error));
            }
        }
        System.out.println(passed + " passed, " + failed + " failed");
        System.exit(failed > 0 ? 1 : 0);
    }
}
