package com.obnolor.cablecars.content.gondola;

import com.obnolor.cablecars.CCConfig;
import com.obnolor.cablecars.content.line.CableLineManager;
import com.simibubi.create.AllSoundEvents;
import com.simibubi.create.content.contraptions.AssemblyException;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/** Server-side gondola assembly: builds a contraption, validates it against the local cable line and converts it into a hanging entity. */
public final class GondolaAssembler {
    /** Max distance from the hanging axis to the rope for the attachment search to find it. */
    public static final double MAX_ROPE_OFFSET = 1.5;

    /** Max deviation between the rope height and a grip's hanger point for the grip to clamp onto the rope. */
    public static final double MAX_GRIP_OFFSET = 1.0;

    /** Assembles the structure at {@code basePos}; returns the new entity, or {@code null} with a reason reported to the player. */
    @Nullable
    public static GondolaEntity assemble(ServerLevel level, BlockPos basePos, @Nullable Player player) {
        GondolaContraption contraption = new GondolaContraption();
        try {
            if (!contraption.assemble(level, basePos)) {
                fail(player, Component.translatable("cablecars.gondola.nothing_to_assemble"));
                return null;
            }
        } catch (AssemblyException e) {
            fail(player, e.component);
            return null;
        }

        Vec3 axis = contraption.findHangingAxis();
        // The axis is contraption-local, so only its X/Z are offset by the base position; the
        // height is left at the base block's y for the rope search.
        Vec3 axisWorld = Vec3.atLowerCornerOf(basePos).add(axis.x, 0, axis.z);
        CableLineManager.Attachment attachment = CableLineManager.get(level)
                .findAttachment(axisWorld, MAX_ROPE_OFFSET, CCConfig.MAX_HANGER_LENGTH.get());
        if (attachment == null) {
            fail(player, Component.translatable("cablecars.gondola.no_rope", CCConfig.MAX_HANGER_LENGTH.get()));
            return null;
        }

        // Each gondola claims at least its own footprint plus one block of clearance, e.g. a
        // radius of 2.5 gives 6 blocks, unless the configured minimum is larger.
        double spacing = Math.max(CCConfig.MIN_GONDOLA_SPACING.get(), 2 * contraption.horizontalRadius(axis) + 1);
        // Truncation rounds capacity down, so a 100-block loop at spacing 6 holds 16 gondolas; a
        // loop shorter than the spacing holds none.
        int capacity = (int) (attachment.line().loop().length() / spacing);
        if (attachment.line().gondolaCount() >= capacity) {
            fail(player, Component.translatable("cablecars.gondola.line_full", capacity));
            return null;
        }

        // hang from the rope height, or from the grip when it sits close enough to the rope
        double ropeHeight = attachment.ropePoint().y - basePos.getY();
        double hangHeight = ropeHeight;
        double hangerTop;
        BlockPos grip = contraption.findGrip();
        if (grip == null) {
            hangerTop = contraption.topAlongAxis(axis);
        } else if (Math.abs(ropeHeight - (grip.getY() + 1.5)) <= MAX_GRIP_OFFSET) {
            hangerTop = grip.getY() + 1.5;
            hangHeight = hangerTop;
            // The grip is turned before the blocks are removed and the entity is built, so the
            // entity carries the aligned state.
            alignGrip(contraption, grip, attachment.line().loop().headingAt(attachment.t()));
        } else {
            hangerTop = grip.getY() + 27.0 / 16; // full grip model height while not engaged
        }

        // Blocks are removed only after every check has passed, so a failed assembly leaves the
        // world untouched.
        contraption.removeBlocksFromWorld(level, BlockPos.ZERO);
        Vec3 hangPoint = new Vec3(axis.x, hangHeight, axis.z);
        GondolaEntity gondola = GondolaEntity.create(level, contraption, attachment.line(), attachment.t(), hangPoint, hangerTop, basePos);
        level.addFreshEntity(gondola);
        // The line manager is told of the gondola only after the entity is added, using the rope
        // position the entity itself reports.
        CableLineManager.get(level).updateGondola(attachment.line(), gondola.getUUID(), gondola.getRopePosition());
        AllSoundEvents.CONTRAPTION_ASSEMBLE.playOnServer(level, basePos);
        return gondola;
    }

    /** Turns the grip's axis to follow the rope heading; only the contraption's block info is changed. */
    private static void alignGrip(GondolaContraption contraption, BlockPos grip, Vec3 ropeHeading) {
        // Ties between X and Z, such as a vertical heading, resolve to the X axis.
        Direction.Axis along = Math.abs(ropeHeading.x) >= Math.abs(ropeHeading.z) ? Direction.Axis.X : Direction.Axis.Z;
        StructureTemplate.StructureBlockInfo info = contraption.getBlocks().get(grip);
        // The block info is replaced only when the axis differs, keeping the stored NBT.
        if (info.state().getValue(CableGripBlock.AXIS) != along) {
            contraption.getBlocks().put(grip, new StructureTemplate.StructureBlockInfo(grip,
                    info.state().setValue(CableGripBlock.AXIS, along), info.nbt()));
        }
    }

    private static void fail(@Nullable Player player, Component reason) {
        if (player != null) {
            // The message goes to the action bar, and when no player is given the failure stays
            // silent.
            player.displayClientMessage(reason.copy().withStyle(ChatFormatting.RED), true);
        }
    }

    private GondolaAssembler() {}
}
