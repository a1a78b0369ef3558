/*
 * Links two small bullwheels through a post in a game-test scene, hangs a gripless gondola from
 * the line, and draws the wheels, the post and the gondola with their registered renderers. The
 * @BeforeAll method runs the scene once, and draw stores what each renderer produced in the static
 * fields. One test checks the pooled rope vertices against the CableLoop geometry and checks that
 * the wheels and post leave no bare stretch of the closed loop. The other test checks the model
 * draws and beam counts against the renderers' baked models. Rope vertices from every renderer are
 * shifted into level coordinates before they are pooled, so they can be compared with the loop.
 */
package com.obnolor.cablecars.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.PoseStack;
import com.obnolor.cablecars.content.gondola.GondolaAssembler;
import com.obnolor.cablecars.content.gondola.GondolaEntity;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.content.wheel.WheelSize;
import com.obnolor.cablecars.registry.CCBlocks;
import com.obnolor.cablecars.registry.CCRegistries;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.ModelBlockRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRenderers;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import standin.GameTestServer;
import standin.Loader;

/** Draws a linked line (a level span, a right-angle turn at a post, a rising span) and a gondola with the registered renderers. */
class RopeRendererTest {
    /**
     * From wheel A to the post is a level 20-block span along x. From the post to wheel B the line
     * turns a right angle onto z and rises 3 blocks over 24.
     */
    static final BlockPos WHEEL_A = new BlockPos(4, 6, 4);
    static final BlockPos POST = new BlockPos(24, 6, 4);
    static final BlockPos WHEEL_B = new BlockPos(24, 9, 28);
    /**
     * The cabin's base sits below the first span, between wheel A at x 4 and the post at x 24.
     */
    static final BlockPos BASE = new BlockPos(12, 2, 5);
    static final int LIGHT = 0xF000F0;
    /** Half the diagonal of the rope's square section, 2/16 of a block across. */
    static final double THICKNESS = Math.sqrt(2) / 16;

    /**
     * Set in the scene's first step and read only by the geometry test after the scene has
     * finished.
     */
    static CableLoop loop;
    /**
     * Rope vertices from every draw call, pooled in level coordinates.
     */
    static final List<Vec3> ROPE = new ArrayList<>();
    /**
     * Keyed by the name passed to draw: wheel, post, wheelB and gondola, each holding a copy of
     * that renderer's model draws.
     */
    static final Map<String, List<ModelBlockRenderer.Draw>> DRAWS = new HashMap<>();
    /**
     * Vertex count in the beam texture's buffer under the same names, or 0 when a renderer drew no
     * beams.
     */
    static final Map<String, Integer> BEAMS = new HashMap<>();

    @BeforeAll
    static void drawLine() throws Exception {
        Loader.startClient();
        Method scene = RopeRendererTest.class.getDeclaredMethod("line", GameTestHelper.class);
        scene.setAccessible(true);
        // The scene must finish within 100 ticks; any other result is the failure it threw, and
        // every test in the class depends on it.
        assertNull(GameTestServer.run(scene, 100));
    }

    @Test
    void ropeQuadsLieOnTheLoop() {
        assertFalse(ROPE.isEmpty());
        // The rope is drawn as quads, so the vertex count must be a multiple of four.
        assertEquals(0, ROPE.size() % 4);
        List<Double> along = new ArrayList<>();
        for (Vec3 vertex : ROPE) {
            CableLoop.Projection near = loop.project(vertex, 1);
            assertNotNull(near, vertex.toString());
            double distance = Double.MAX_VALUE;
            // The projection gives one nearest parameter, so the distance is refined by sampling
            // the loop 0.3 either side of it in steps of 0.01. The closest sample must lie within
            // the section's half-diagonal plus a small tolerance.
            for (int i = -30; i <= 30; i++) distance = Math.min(distance, vertex.distanceTo(loop.pointAt(near.t() + i * .01)));
            assertTrue(distance <= THICKNESS + 1e-3, vertex + " is " + distance + " from the rope");
            // The parameters gathered here are sorted below to measure how evenly the drawn rope
            // covers the loop.
            along.add(near.t());
        }
        // The wheels and the post together draw the whole loop: no stretch longer than a segment is bare.
        along.sort(null);
        // The loop is closed, so the gap starts as the wrap-around stretch from the last vertex
        // back to the first. On a loop of length 100 with extreme parameters 0.5 and 98.9, it is
        // 0.5 + 100 - 98.9 = 1.6.
        double gap = along.getFirst() + loop.length() - along.getLast();
        for (int i = 1; i < along.size(); i++) gap = Math.max(gap, along.get(i) - along.get(i - 1));
        assertTrue(gap <= 2.05, "bare rope over " + gap);
    }

    @Test
    void renderersDrawTheirBakedModels() {
        ModelManager models = Minecraft.getInstance().getModelManager();
        // Every recorded draw must use a real baked model, never the manager's missing model.
        DRAWS.forEach((name, draws) -> draws.forEach(d -> assertTrue(d.model() != models.getMissingModel(), name + " drew the missing model")));
        // The set comparison ignores repeats, so every rotor model for the small size must appear
        // and nothing else. The count of 17 below includes repeated draws of the same model.
        assertEquals(Set.copyOf(CableWheelRenderer.ROTORS.get(WheelSize.SMALL).models()), locations("wheel"));
        assertEquals(17, DRAWS.get("wheel").size());
        // The post draws only its sheave model, twice, and its arms come through the beam buffer
        // instead.
        assertEquals(Set.of(CablePostRenderer.SHEAVES), locations("post"));
        assertEquals(2, DRAWS.get("post").size());
        assertTrue(BEAMS.get("post") > 0, "no sheave arms");
        assertTrue(locations("gondola").contains(GondolaRenderer.CLAMP), "no grip clamp");
        assertTrue(BEAMS.get("gondola") > 0, "no hanger rod");
        // The four cabin blocks are the two bases and the two planks, and the clamp makes five.
        assertEquals(5, DRAWS.get("gondola").size(), "four cabin blocks and the clamp");
    }

    private static Set<ModelResourceLocation> locations(String name) {
        // Each drawn model is cast to ModelManager.Baked to read its location, so a draw of any
        // other model class would throw here.
        return DRAWS.get(name).stream().map(d -> ((ModelManager.Baked) d.model()).location()).collect(Collectors.toSet());
    }

    static void line(GameTestHelper helper) {
        helper.setBlock(WHEEL_A, CCBlocks.CABLE_WHEEL.get());
        helper.setBlock(POST, CCBlocks.CABLE_POST.get());
        helper.setBlock(WHEEL_B, CCBlocks.CABLE_WHEEL.get());
        GondolaEntity[] gondola = new GondolaEntity[1];
        helper.startSequence()
                .thenExecuteAfter(5, () -> {
                    // The loop runs through the three absolute positions with the small wheel's
                    // rope radius. build may yield no loop, and the next line fails the scene in
                    // that case.
                    loop = CableLoop.build(Stream.of(WHEEL_A, POST, WHEEL_B).map(helper::absolutePos).toList(),
                            WheelSize.SMALL.ropeRadius()).loop();
                    // link returns whether the block entities were joined, and the scene stops
                    // here if they were not.
                    helper.assertTrue(loop != null && CableWheelBlockEntity.link(helper.getLevel(), loop, 0), "not linked");
                })
                .thenExecuteAfter(5, () -> {
                    helper.setBlock(BASE, CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(BASE.east(), CCBlocks.GONDOLA_BASE.get());
                    helper.setBlock(BASE.above(), Blocks.OAK_PLANKS);
                    helper.setBlock(BASE.above(2), Blocks.OAK_PLANKS);
                    // No grip: the cabin hangs from the rope by a rod and a clamp.
                    gondola[0] = GondolaAssembler.assemble(helper.getLevel(), helper.absolutePos(BASE), null);
                    helper.assertTrue(gondola[0] != null, "no gondola");
                })
                .thenExecuteAfter(5, () -> {
                    CableWheelBlockEntity a = helper.getBlockEntity(WHEEL_A), b = helper.getBlockEntity(WHEEL_B);
                    CablePostBlockEntity post = helper.getBlockEntity(POST);
                    // Renderers are created from the registered providers, so a null result means
                    // one of them was never registered.
                    var wheels = BlockEntityRenderers.create(CCRegistries.CABLE_WHEEL.get());
                    var posts = BlockEntityRenderers.create(CCRegistries.CABLE_POST.get());
                    var gondolas = EntityRenderers.create(CCRegistries.GONDOLA.get());
                    helper.assertTrue(wheels != null && posts != null && gondolas != null, "renderers not registered");
                    // Each block entity is drawn with a fresh pose at its own block, and draw adds
                    // that block's corner to get level coordinates.
                    draw("wheel", a.getBlockPos(), buffers -> wheels.render(a, 0, new PoseStack(), buffers, LIGHT, OverlayTexture.NO_OVERLAY));
                    draw("post", post.getBlockPos(), buffers -> posts.render(post, 0, new PoseStack(), buffers, LIGHT, OverlayTexture.NO_OVERLAY));
                    draw("wheelB", b.getBlockPos(), buffers -> wheels.render(b, 0, new PoseStack(), buffers, LIGHT, OverlayTexture.NO_OVERLAY));
                    draw("gondola", null, buffers -> gondolas.render(gondola[0], gondola[0].getYRot(), 0, new PoseStack(), buffers, LIGHT));
                })
                .thenSucceed();
    }

    /** Renders with a fresh pose at {@code origin}; keeps the model draws, the beam vertex count and the rope's vertices in level coordinates. */
    private static void draw(String name, BlockPos origin, Consumer<MultiBufferSource.BufferSource> render) {
        List<ModelBlockRenderer.Draw> draws = Minecraft.getInstance().getBlockRenderer().getModelRenderer().draws();
        // Cleared so the copied list holds only this renderer's draws.
        draws.clear();
        MultiBufferSource.BufferSource buffers = new MultiBufferSource.BufferSource();
        render.accept(buffers);
        DRAWS.put(name, List.copyOf(draws));
        BufferBuilder beams = buffers.buffers().get(RenderType.entityCutoutNoCull(RopeRenderer.BEAM_TEXTURE));
        // A renderer that drew no beams has no buffer for that render type, so null counts as 0.
        BEAMS.put(name, beams == null ? 0 : beams.vertices().size());
        BufferBuilder rope = buffers.buffers().get(RenderType.entityCutoutNoCull(RopeRenderer.TEXTURE));
        if (rope != null)
            rope.vertices().forEach(v -> ROPE.add(Vec3.atLowerCornerOf(origin).add(v.x, v.y, v.z)));
    }
}
