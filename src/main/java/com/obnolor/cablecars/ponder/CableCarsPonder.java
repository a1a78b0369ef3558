/*
 * Registers the mod's Ponder scenes and tags and builds four scenes: bullwheel, building_line,
 * line_controls and cabin. register hands a plugin to PonderIndex, which then uses registerScenes
 * to tie items to storyboards and registerTags to group them. Each scene wraps the raw builder in
 * CreateSceneBuilder and opens a Lines helper, which sets the title and numbers the tooltips from
 * PonderText. The scene then reveals blocks section by section with idle waits, and it always ends
 * with lines.done then markAsFinished. Ropes are written into wheel and post block entities by
 * rope, usually before any section is shown.
 */
package com.obnolor.cablecars.ponder;

import com.mojang.logging.LogUtils;
import com.obnolor.cablecars.CableCars;
import com.obnolor.cablecars.content.decor.exterior.GondolaDoorBlock;
import com.obnolor.cablecars.content.line.CableLoop;
import com.obnolor.cablecars.content.post.CablePostBlockEntity;
import com.obnolor.cablecars.content.wheel.CableWheelBlockEntity;
import com.obnolor.cablecars.registry.CCItems;
import com.simibubi.create.foundation.ponder.CreateSceneBuilder;
import com.simibubi.create.infrastructure.ponder.AllCreatePonderTags;

import java.util.List;

import net.createmod.catnip.math.Pointing;
import net.createmod.ponder.api.PonderPalette;
import net.createmod.ponder.api.element.ElementLink;
import net.createmod.ponder.api.element.InputElementBuilder;
import net.createmod.ponder.api.element.WorldSectionElement;
import net.createmod.ponder.api.registration.PonderPlugin;
import net.createmod.ponder.api.registration.PonderSceneRegistrationHelper;
import net.createmod.ponder.api.registration.PonderTagRegistrationHelper;
import net.createmod.ponder.api.scene.SceneBuilder;
import net.createmod.ponder.api.scene.SceneBuildingUtil;
import net.createmod.ponder.api.scene.Selection;
import net.createmod.ponder.foundation.PonderIndex;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.fml.ModList;

import org.slf4j.Logger;

public final class CableCarsPonder implements PonderPlugin {

    /**
     * Used only by Lines.done to report a tooltip count mismatch.
     */
    private static final Logger LOG = LogUtils.getLogger();
    /**
     * One speed shared by every scene. In buildingLine it also feeds CableLoop.ropeSpeed, so the
     * speed given to the posts follows the wheel speed.
     */
    private static final float RPM = 16f;

    public static void register() {
        PonderIndex.addPlugin(new CableCarsPonder());
    }

    @Override
    public String getModId() {
        return "cablecars";
    }

    @Override
    public void registerScenes(PonderSceneRegistrationHelper<ResourceLocation> helper) {
        // The three wheel sizes share all three storyboards. building_line is also listed for
        // rope, post and mid station below, so that one scene is reachable from six items.
        helper.forComponents(CCItems.CABLE_WHEEL.getId(),
                        CCItems.LARGE_CABLE_WHEEL.getId(),
                        CCItems.HUGE_CABLE_WHEEL.getId())
                .addStoryBoard("bullwheel", CableCarsPonder::bullwheel)
                .addStoryBoard("building_line", CableCarsPonder::buildingLine)
                .addStoryBoard("line_controls", CableCarsPonder::lineControls);

        helper.forComponents(CCItems.HAUL_ROPE.getId(),
                        CCItems.CABLE_POST.getId(),
                        CCItems.MID_STATION.getId())
                .addStoryBoard("building_line", CableCarsPonder::buildingLine);

        // gondola_door and station_platform_edge are named by a resource location built from the
        // mod id, not through CCItems.
        helper.forComponents(CCItems.GONDOLA_BASE.getId(),
                        CCItems.CABLE_GRIP.getId(),
                        CableCars.asResource("gondola_door"),
                        CableCars.asResource("station_platform_edge"))
                .addStoryBoard("cabin", CableCarsPonder::cabin);
    }

    @Override
    public void registerTags(PonderTagRegistrationHelper<ResourceLocation> helper) {
		// The cable_cars entry is read by position: index 0 is the title and index 1 the
		// description. A missing key or a shorter list throws here, during tag registration.
		List<String> tag = PonderText.TAGS.get(PonderText.TAG);
        helper.registerTag(PonderText.TAG)
                .addToIndex()
                .item(CCItems.CABLE_WHEEL.get(), true, false)
                .title(tag.get(0))
                .description(tag.get(1))
                .register();

        // asResource("cable_cars") names the tag registered just above, so every listed item is
        // grouped under it.
        helper.addToTag(CableCars.asResource(PonderText.TAG))
                .add(CCItems.CABLE_WHEEL.getId())
                .add(CCItems.LARGE_CABLE_WHEEL.getId())
                .add(CCItems.HUGE_CABLE_WHEEL.getId())
                .add(CCItems.HAUL_ROPE.getId())
                .add(CCItems.CABLE_POST.getId())
                .add(CCItems.MID_STATION.getId())
                .add(CCItems.GONDOLA_BASE.getId())
                .add(CCItems.CABLE_GRIP.getId())
                .add(CableCars.asResource("gondola_door"))
                .add(CableCars.asResource("station_platform_edge"));

        // The same items are also filed under Create's own tags, by role.
        helper.addToTag(AllCreatePonderTags.KINETIC_APPLIANCES)
                .add(CCItems.CABLE_WHEEL.getId())
                .add(CCItems.LARGE_CABLE_WHEEL.getId())
                .add(CCItems.HUGE_CABLE_WHEEL.getId());

        helper.addToTag(AllCreatePonderTags.MOVEMENT_ANCHOR)
                .add(CCItems.GONDOLA_BASE.getId());

        helper.addToTag(AllCreatePonderTags.CONTRAPTION_ASSEMBLY)
                .add(CCItems.CABLE_GRIP.getId());

        helper.addToTag(AllCreatePonderTags.CONTRAPTION_ACTOR)
                .add(CableCars.asResource("gondola_door"));
    }

    /**
     * A wheel with its drive, a cabin going round it, and the larger wheels in
     * place of the small one.
     */
    static void bullwheel(SceneBuilder raw, SceneBuildingUtil utils) {
        // Lines is created before anything else because its constructor sets the scene title.
        CreateSceneBuilder builder = new CreateSceneBuilder(raw);
        Lines lines = new Lines(builder, "bullwheel");
        builder.configureBasePlate(0, 0, 11);
        builder.scaleSceneView(0.42f);
        builder.setSceneOffsetY(-1);

        BlockPos wheel = at(5, 8, 5);
        BlockPos large = at(5, 12, 5);
        BlockPos huge = at(5, 14, 5);

        // Visuals before anything exists: with no rope there is nothing to draw.
        rope(builder, utils, 1.5, List.of(), wheel, at(16, 8, 5));
        rope(builder, utils, 2.5, List.of(), large, at(16, 12, 5));
        rope(builder, utils, 3.5, List.of(), huge, at(16, 14, 5));

        builder.world().showSection(utils.select().layer(0), Direction.UP);
        builder.idle(10);

        // A column at x=5, z=10 from y=1 to 9, plus an arm at y=10 running from z=10 back to z=6
        // toward the hub above the wheel.
        Selection poles = utils.select().fromTo(5, 1, 10, 5, 9, 10)
                .add(utils.select().fromTo(5, 10, 6, 5, 10, 10));
        builder.world().showSection(poles, Direction.DOWN);
        builder.idle(10);

        // The 3x3 layer at y=8 centred on the small wheel at (5,8,5).
        Selection wheelBlock = utils.select().fromTo(4, 8, 4, 6, 8, 6);
        builder.world().showSection(wheelBlock, Direction.DOWN);
        builder.idle(15);
        lines.show(utils.vector().of(5.5, 8.5, 7), 70);
        builder.idle(80);

        Selection hub = utils.select().fromTo(5, 9, 5, 5, 10, 5);
        builder.world().showSection(hub, Direction.DOWN);
        builder.idle(15);
        lines.show(utils.vector().blockSurface(at(5, 10, 5), Direction.SOUTH), 80);
        builder.idle(90);

        // Speed is also set on the large and huge wheels while they are still hidden, so they are
        // already turning when they are swapped in later.
        builder.world().setKineticSpeed(utils.select().fromTo(5, 8, 5, 5, 10, 5)
                .add(utils.select().position(large))
                .add(utils.select().position(huge)), RPM);
        builder.effects().rotationSpeedIndicator(at(5, 10, 5));
        builder.idle(10);
        lines.show(utils.vector().of(7, 8.5, 7), 80);
        builder.idle(90);

        // cabinBox(utils, 7, 2, 2) is x 7..9, y 2..7, z 2..4. It is an independent section so it
        // can move on its own. The next line shifts it half a block along z with duration 0,
        // meaning at once.
        ElementLink<WorldSectionElement> cabin = builder.world()
                .showIndependentSection(cabinBox(utils, 7, 2, 2), Direction.DOWN);
        builder.world().moveSection(cabin, utils.vector().of(0, 0, .5), 0);
        builder.idle(15);
        lines.show(utils.vector().of(7, 3.5, 4), 90);
        builder.idle(20);

        // The cabin moves 3 blocks along -x over 24 ticks, then turns 180 degrees about (8.5,7,5)
        // over 90 ticks. Each idle matches the duration of the step before it, so the next step
        // starts when that one ends.
        builder.world().moveSection(cabin, utils.vector().of(-3, 0, 0), 24);
        builder.idle(24);
        builder.world().configureCenterOfRotation(cabin, utils.vector().of(8.5, 7, 5));
        builder.world().rotateSection(cabin, 0, 180, 0, 90);
        builder.idle(90);

        builder.world().moveSection(cabin, utils.vector().of(5, 0, 0), 40);
        // The idle is 35 ticks against a 40-tick move, so the hide begins just before the move
        // finishes.
        builder.idle(35);
        builder.world().hideIndependentSection(cabin, Direction.UP);
        builder.idle(20);
        lines.show(utils.vector().of(9, 8.5, 5.5), 100);
        // The white line from z=4 to z=7 marks the small wheel's span. The later lines widen to z
        // 3..8 and z 2..9 for the larger wheels.
        builder.overlay().showBigLine(PonderPalette.WHITE,
                utils.vector().of(9, 8.5, 4), utils.vector().of(9, 8.5, 7), 40);
        builder.idle(45);

        // The larger wheels take the small one's place, each with a wider span.
        builder.world().hideSection(wheelBlock, Direction.UP);
        builder.idle(10);
        // The large wheel is built at y=12, so moving it down 4 at once puts it at y=8 in the
        // small wheel's place. The huge wheel at y=14 drops 6 the same way.
        ElementLink<WorldSectionElement> largeSection = builder.world()
                .showIndependentSection(utils.select().fromTo(3, 12, 3, 7, 12, 7), Direction.DOWN);
        builder.world().moveSection(largeSection, utils.vector().of(0, -4, 0), 0);
        builder.idle(10);
        builder.overlay().showBigLine(PonderPalette.WHITE,
                utils.vector().of(9, 8.5, 3), utils.vector().of(9, 8.5, 8), 40);
        builder.idle(50);

        builder.world().hideIndependentSection(largeSection, Direction.UP);
        builder.idle(10);
        ElementLink<WorldSectionElement> hugeSection = builder.world()
                .showIndependentSection(utils.select().fromTo(2, 14, 2, 8, 14, 8), Direction.DOWN);
        builder.world().moveSection(hugeSection, utils.vector().of(0, -6, 0), 0);
        builder.idle(10);
        builder.overlay().showBigLine(PonderPalette.WHITE,
                utils.vector().of(9, 8.5, 2), utils.vector().of(9, 8.5, 9), 40);
        builder.idle(50);

        lines.show(utils.vector().of(5.5, 8.5, 9), 100);
        builder.idle(110);
        // bullwheel calls show six times, so PonderText.lines("bullwheel") must be 6 or an error
        // is logged.
        lines.done();
        builder.markAsFinished();
    }

    /**
     * Strings a line from wheel to wheel through a post and a mid station, then
     * drives it.
     */
    static void buildingLine(SceneBuilder raw, SceneBuildingUtil utils) {
        CreateSceneBuilder builder = new CreateSceneBuilder(raw);
        Lines lines = new Lines(builder, "building_line");
        // A 17-wide plate shifted -5 along z.
        builder.configureBasePlate(0, -5, 17);
        builder.removeShadow();
        builder.scaleSceneView(0.5f);

        // Four nodes in a row along x at y=5, z=3, four blocks apart. wheelA and wheelB are the
        // two ends of the loop.
        BlockPos wheelA = at(2, 5, 3);
        BlockPos post = at(6, 5, 3);
        BlockPos mid = at(10, 5, 3);
        BlockPos wheelB = at(14, 5, 3);

        builder.world().showSection(utils.select().layer(0), Direction.UP);
        builder.idle(10);
        builder.world().showSection(utils.select().fromTo(1, 1, 2, 3, 7, 6), Direction.DOWN);
        builder.idle(5);
        builder.world().showSection(utils.select().fromTo(13, 1, 2, 15, 7, 6), Direction.DOWN);
        builder.idle(15);
        lines.show(utils.vector().topOf(13, 5, 3), 80);
        builder.idle(90);

        builder.world().showSection(utils.select().fromTo(6, 1, 3, 6, 5, 3), Direction.DOWN);
        builder.idle(15);
        lines.show(utils.vector().topOf(post), 80);
        builder.idle(90);

        builder.world().showSection(utils.select().fromTo(10, 1, 3, 10, 5, 3), Direction.DOWN);
        builder.idle(15);
        lines.show(utils.vector().topOf(mid), 80);
        builder.idle(90);
        // The fourth tooltip points at (3,5,3), which is also the first click target in the loop
        // below.
        lines.show(utils.vector().topOf(3, 5, 3), 120);
        builder.idle(20);

        ItemStack rope = new ItemStack(CCItems.HAUL_ROPE.get());
        // The clicks run in stringing order, starting at x=3 and ending at x=13, next to the
        // wheels at x=2 and x=14. Each click waits 25 ticks.
        for (BlockPos click : List.of(at(3, 5, 3), post, mid, at(13, 5, 3))) {
            builder.overlay().showControls(utils.vector().topOf(click), Pointing.DOWN, 20)
                    .rightClick().withItem(rope);
            builder.idle(25);
        }

        // The loop is strung only after the clicks, with mid listed as a mid station. Its radius
        // of 1.5 sets the rope speed used below.
        CableLoop loop = rope(builder, utils, 1.5, List.of(mid), wheelA, post, mid, wheelB);
        builder.effects().indicateSuccess(wheelB);
        builder.idle(20);
        lines.show(utils.vector().of(8, 5.5, 5), 80);
        builder.idle(90);

        // Only wheelA's column and wheelB are given a kinetic speed. The posts get their rope
        // speed directly from ropeSpeed(RPM, radius) instead.
        builder.world().setKineticSpeed(utils.select().fromTo(2, 5, 3, 2, 7, 3)
                .add(utils.select().position(wheelB)), RPM);
        double speed = CableLoop.ropeSpeed(RPM, loop.radius());
        for (BlockPos tower : List.of(post, mid))
            builder.world().modifyBlockEntity(tower, CablePostBlockEntity.class,
                    p -> p.setRopeSpeed(speed));
        builder.effects().rotationSpeedIndicator(at(2, 7, 3));
        builder.idle(10);
        lines.show(utils.vector().blockSurface(at(2, 7, 3), Direction.WEST), 80);
        builder.idle(90);
        lines.show(utils.vector().topOf(post), 90);
        builder.idle(100);
        // This scene shows seven tooltips.
        lines.done();
        builder.markAsFinished();
    }

    static void cabin(SceneBuilder raw, SceneBuildingUtil utils) {
        CreateSceneBuilder builder = new CreateSceneBuilder(raw);
        Lines lines = new Lines(builder, "cabin");
        builder.configureBasePlate(0, 0, 13);
        builder.scaleSceneView(0.45f);
        builder.setSceneOffsetY(-1);

        // The rope from (4,8,6) to (21,8,6) with radius 2.5 is laid before any section appears.
        rope(builder, utils, 2.5, List.of(), at(4, 8, 6), at(21, 8, 6));
        builder.world().showSection(utils.select().layer(0), Direction.UP);
        builder.idle(10);
        builder.world().showSection(utils.select().fromTo(2, 1, 4, 6, 10, 12), Direction.DOWN);
        builder.idle(20);

        // The floor (x 8..10, y 2, z 2..4) appears alone. The layers above it are merged into the
        // same element, so every later move and rotation carries the whole cabin.
        ElementLink<WorldSectionElement> cabin = builder.world()
                .showIndependentSection(utils.select().fromTo(8, 2, 2, 10, 2, 4), Direction.DOWN);
        builder.idle(15);
        lines.show(utils.vector().topOf(9, 2, 3), 80);
        builder.idle(90);

        builder.world().showSectionAndMerge(utils.select().fromTo(8, 3, 2, 10, 4, 4),
                Direction.DOWN, cabin);
        builder.idle(10);
        builder.world().showSectionAndMerge(utils.select().fromTo(8, 5, 2, 10, 5, 4),
                Direction.DOWN, cabin);
        builder.idle(15);
        lines.show(utils.vector().blockSurface(at(8, 4, 3), Direction.WEST), 90);
        builder.idle(100);

        builder.world().showSectionAndMerge(utils.select().fromTo(9, 6, 3, 9, 7, 3),
                Direction.DOWN, cabin);
        builder.idle(15);
        lines.show(utils.vector().centerOf(9, 7, 3), 90);
        builder.idle(100);

        // A strip at z 0..1 in front of the cabin, shown as ordinary world rather than as part of
        // the cabin.
        builder.world().showSection(utils.select().fromTo(7, 1, 0, 11, 2, 1), Direction.DOWN);
        builder.idle(15);
        lines.show(utils.vector().topOf(7, 2, 1), 90);
        builder.idle(100);

        builder.overlay().showControls(utils.vector().blockSurface(at(8, 2, 3), Direction.WEST),
                Pointing.RIGHT, 50).rightClick();
        builder.idle(10);
        // After the shown click, the cabin shifts half a block along z over 10 ticks.
        builder.world().moveSection(cabin, utils.vector().of(0, 0, .5), 10);
        builder.idle(15);
        lines.show(utils.vector().centerOf(9, 7, 3).add(0, .5, .5), 90);
        builder.idle(100);

        BlockPos door = at(9, 3, 2);
        // Opens by stepping SLIDE 1 to 4 over 8 ticks. Later, 3, 2, 1, 0 runs it back down to 0.
        door(builder, door, 1, 2, 3, 4);
        builder.idle(5);
        lines.show(utils.vector().blockSurface(door.above(), Direction.NORTH), 90);
        builder.idle(100);

        // The wheel column at x=4, z=6, y 8..10, which is the rope's first node.
        Selection wheelColumn = utils.select().fromTo(4, 8, 6, 4, 10, 6);
        builder.world().setKineticSpeed(wheelColumn, RPM);
        builder.effects().rotationSpeedIndicator(at(4, 10, 6));
        // The move lasts 40 ticks. Idle 12, the 8-tick door steps and idle 20 add up to 40, so the
        // 90-degree turn about (9.5,7,6) starts exactly as the move ends.
        builder.world().moveSection(cabin, utils.vector().of(-5, 0, 0), 40);
        builder.idle(12);
        door(builder, door, 3, 2, 1, 0);
        builder.idle(20);
        builder.world().configureCenterOfRotation(cabin, utils.vector().of(9.5, 7, 6));
        builder.world().rotateSection(cabin, 0, 90, 0, 60);
        builder.idle(10);
        lines.show(utils.vector().of(2, 5, 6.5), 90);
        builder.idle(100);

        // The wheel column stops before the sneaking click is shown.
        builder.world().setKineticSpeed(wheelColumn, 0);
        builder.idle(10);
        builder.overlay().showControls(utils.vector().of(0.5, 2.5, 6.5), Pointing.RIGHT, 70)
                .rightClick().whileSneaking();
        builder.idle(10);
        lines.show(utils.vector().of(2, 2.5, 6.5), 110);
        builder.idle(120);
        // This scene shows eight tooltips.
        lines.done();
        builder.markAsFinished();
    }

    static void lineControls(SceneBuilder raw, SceneBuildingUtil utils) {
        CreateSceneBuilder builder = new CreateSceneBuilder(raw);
        Lines lines = new Lines(builder, "line_controls");
        builder.configureBasePlate(0, 0, 11);
        builder.scaleSceneView(0.45f);
        builder.setSceneOffsetY(-1);

        BlockPos wheel = at(5, 8, 5);
        // The rope is strung and the wheel set spinning before anything is shown, so the wheel is
        // already turning when it appears.
        rope(builder, utils, 1.5, List.of(), wheel, at(16, 8, 5));
        builder.world().setKineticSpeed(utils.select().fromTo(5, 8, 5, 5, 10, 5), RPM);

        builder.world().showSection(utils.select().layer(0), Direction.UP);
        builder.idle(10);
        builder.world().showSection(utils.select().fromTo(4, 1, 4, 6, 10, 10), Direction.DOWN);
        builder.idle(10);

        ElementLink<WorldSectionElement> cabin = builder.world()
                .showIndependentSection(cabinBox(utils, 7, 2, 2), Direction.DOWN);
        builder.world().moveSection(cabin, utils.vector().of(0, 0, .5), 0);
        builder.idle(15);
        // All six tooltips and every controls overlay in this scene point at this one spot.
        Vec3 wheelSide = utils.vector().of(5.5, 8.5, 7);
        lines.show(wheelSide, 80);
        builder.idle(30);

        builder.world().moveSection(cabin, utils.vector().of(-3, 0, 0), 24);
        builder.idle(24);
        builder.world().configureCenterOfRotation(cabin, utils.vector().of(8.5, 7, 5));
        // The 180-degree turn seen in bullwheel is split here into two 90-degree halves. The clock
        // controls are shown while the cabin is paused between them.
        builder.world().rotateSection(cabin, 0, 90, 0, 45);
        builder.idle(45);

        controls(builder, wheelSide, new ItemStack(Items.CLOCK));
        builder.idle(10);
        lines.show(wheelSide, 80);
        builder.idle(90);
        controls(builder, wheelSide, new ItemStack(Items.CLOCK));
        builder.idle(10);
        lines.show(wheelSide, 90);
        builder.idle(100);

        builder.world().rotateSection(cabin, 0, 90, 0, 45);
        builder.idle(45);
        builder.world().moveSection(cabin, utils.vector().of(5, 0, 0), 40);
        builder.idle(35);
        builder.world().hideIndependentSection(cabin, Direction.UP);
        builder.idle(20);

        // medici may return EMPTY, and then controls shows a sneaking click with no item.
        controls(builder, wheelSide, medici("groat"));
        builder.idle(10);
        lines.show(wheelSide, 100);
        builder.idle(110);

        controls(builder, wheelSide, medici("ticket"));
        builder.idle(10);
        lines.show(wheelSide, 90);
        builder.idle(100);

        // An explicit empty stack, so the overlay shows a sneaking click with an empty hand.
        controls(builder, wheelSide, ItemStack.EMPTY);
        builder.idle(10);
        lines.show(wheelSide, 90);
        builder.idle(100);
        lines.done();
        builder.markAsFinished();
    }

    private static BlockPos at(int x, int y, int z) {
        return new BlockPos(x, y, z);
    }

    /** The cabin's 3x6x3 box; {@code x0, z0} is its low corner and {@code floor} its bottom. */
    private static Selection cabinBox(SceneBuildingUtil utils, int x0, int z0, int floor) {
        // For example, x0=7, z0=2, floor=2 selects from (7,2,2) to (9,7,4).
        return utils.select().fromTo(x0, floor, z0, x0 + 2, floor + 5, z0 + 2);
    }

    /**
     * Strings a loop through the nodes: the end wheels get it as block entity NBT,
     * the posts in between get it directly.
     */
    private static CableLoop rope(CreateSceneBuilder builder, SceneBuildingUtil utils,
                                  double radius, List<BlockPos> midStations, BlockPos... nodes) {
        // A null loop means the nodes can't be strung. The scene then fails at once and the
        // message lists the nodes.
        CableLoop loop = CableLoop.build(List.of(nodes), radius, midStations).loop();
        if (loop == null)
            throw new IllegalStateException("Ponder rope can't be strung through " + List.of(nodes));
        // The loop is serialised once, and each end wheel gets its own copy, so the two tags never
        // share one compound.
        CompoundTag nbt = loop.write();
        for (int i = 0; i < nodes.length; i++) {
            // Only node 0 is marked Primary. In buildingLine, wheelA is the primary end, wheelB is
            // the other end, and post and mid receive the loop directly.
            boolean end = i == 0 || i == nodes.length - 1;
            boolean primary = i == 0;
            if (end) {
                builder.world().modifyBlockEntityNBT(utils.select().position(nodes[i]),
                        CableWheelBlockEntity.class, t -> {
                            t.put("Loop", nbt.copy());
                            t.putBoolean("Primary", primary);
                        });
            } else {
                // Posts in between are handed the same loop object, not its NBT.
                builder.world().modifyBlockEntity(nodes[i], CablePostBlockEntity.class,
                        p -> p.setLoop(loop));
            }
        }
        return loop;
    }

    /** Steps both door halves through the given slide values, two ticks apart. */
    private static void door(CreateSceneBuilder builder, BlockPos lower, int... steps) {
        for (int step : steps) {
            // Both door blocks get the same SLIDE value on each step, so the two halves move
            // together.
            for (BlockPos pos : List.of(lower, lower.above()))
                builder.world().modifyBlock(pos,
                        s -> s.setValue(GondolaDoorBlock.SLIDE, step), false);
            // Two ticks per step, so four steps take 8 ticks of scene time.
            builder.idle(2);
        }
    }

    /** A sneaking right-click at the target, holding the item unless it is empty. */
    private static void controls(CreateSceneBuilder builder, Vec3 target, ItemStack key) {
        InputElementBuilder input = builder.overlay()
                .showControls(target, Pointing.DOWN, 70).rightClick().whileSneaking();
        // withItem is skipped for an empty stack, so the overlay shows a bare hand.
        if (!key.isEmpty()) input.withItem(key);
    }

    /** An item from the medici mod, or empty when the mod or the item is missing. */
    private static ItemStack medici(String id) {
        // The mod is checked before the registry lookup, so the lookup runs only when medici is
        // loaded.
        if (!ModList.get().isLoaded("medici")) return ItemStack.EMPTY;
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.fromNamespaceAndPath("medici", id));
        // The item registry returns air for an unknown id, and that case is turned into EMPTY.
        return item == Items.AIR ? ItemStack.EMPTY : new ItemStack(item);
    }

    /** Numbers the scene's tooltips and logs an error when it shows a different count than it has. */
    private static final class Lines {
        private final CreateSceneBuilder builder;
        private final String id;
        /**
         * Starts at 1 and is bumped by each show, so next - 1 is always the count shown so far.
         */
        private int next = 1;

        Lines(CreateSceneBuilder builder, String id) {
            this.builder = builder;
            this.id = id;
            // Setting the title here means every scene that creates Lines gets its header from
            // PonderText.
            builder.title(id, PonderText.header(id));
        }

        void show(Vec3 at, int ticks) {
            builder.overlay().showText(ticks)
                    .pointAt(at)
                    .placeNearTarget()
                    .attachKeyFrame()
                    .text(PonderText.text(id, next++));
        }

        void done() {
            // A mismatch is only logged and never stops the scene. For example, six shows against
            // a stored count of 7 logs "showed 6 of its 7 lines".
            if (next - 1 != PonderText.lines(id))
                LOG.error("Ponder scene {} showed {} of its {} lines",
                        id, next - 1, PonderText.lines(id));
        }
    }
}
