// Stand-in for Minecraft: a block type with its states, placement, neighbour-update helpers, drops from its loot table and tags from data files.
package net.minecraft.world.level.block;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.MapCodec;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jetbrains.annotations.Nullable;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_LIMIT = 512;

    private static final Map<ResourceLocation, Set<ResourceLocation>> TAGS = new HashMap<>();
    private static final Map<Block, List<JsonObject>> LOOT = new HashMap<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        registerDefaultState(stateDefinition.any());
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return defaultBlockState;
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return stateDefinition;
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return defaultBlockState();
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    /** NeoForge's light hook: by default the light level from the block's properties. */
    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getLightEmission();
    }

    /** NeoForge's world-aware rotation: by default the plain rotation. */
    public BlockState rotate(BlockState state, LevelAccessor level, BlockPos pos, Rotation rotation) {
        return rotate(state, rotation);
    }

    @Override
    public Item asItem() {
        return Item.byBlock(this);
    }

    public String getDescriptionId() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
    }

    @Override
    public String toString() {
        return "Block{" + BuiltInRegistries.BLOCK.getKey(this) + "}";
    }

    public static VoxelShape box(double minX, double minY, double minZ, double maxX, double maxY, double maxZ) {
        return Shapes.box(minX / 16, minY / 16, minZ / 16, maxX / 16, maxY / 16, maxZ / 16);
    }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        return !Shapes.joinIsNotEmpty(Shapes.block(), shape, BooleanOp.NOT_SAME);
    }

    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        return isShapeFullBlock(shape.getFaceShape(face));
    }

    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction face) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, face, SupportType.CENTER);
    }

    /** The state once every neighbour has had its say through updateShape. */
    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        for (Direction direction : UPDATE_SHAPE_ORDER) {
            BlockPos neighborPos = pos.relative(direction);
            result = result.updateShape(direction, level.getBlockState(neighborPos), level, pos, neighborPos);
        }
        return result;
    }

    /** Puts the updated state in place, breaking the block when it turned to air. */
    public static void updateOrDestroy(BlockState oldState, BlockState newState, LevelAccessor level, BlockPos pos, int flags, int recursionLeft) {
        if (newState == oldState) return;
        if (newState.isAir()) {
            if (!level.isClientSide()) level.destroyBlock(pos, (flags & UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
        } else {
            level.setBlock(pos, newState, flags & ~UPDATE_SUPPRESS_DROPS, recursionLeft);
        }
    }

    /** The drops the block's loot table gives (data/ns/loot_table/blocks/path.json); none without a table. */
    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity breaker, ItemStack tool) {
        // The position, block entity, breaker and tool are never read, so a condition on the tool,
        // such as silk touch or shears, fails whatever tool is passed.
        List<ItemStack> drops = new ArrayList<>();
        if (!state.getBlock().hasLootTable) return drops;
        for (JsonObject pool : LOOT.computeIfAbsent(state.getBlock(), Block::readLootTable)) {
            if (!conditionsPass(pool, state)) continue;
            // A rolls value given as an object, such as a uniform range, counts as one roll here;
            // Minecraft draws the number from it.
            int rolls = pool.has("rolls") && pool.get("rolls").isJsonPrimitive() ? pool.get("rolls").getAsInt() : 1;
            for (int roll = 0; roll < rolls; roll++) {
                for (JsonElement element : pool.getAsJsonArray("entries")) {
                    JsonObject entry = element.getAsJsonObject();
                    // The first item entry whose conditions pass is taken for each roll; Minecraft
                    // picks among all passing entries by weight and also expands alternatives,
                    // groups and tag entries, which are skipped here.
                    if (!entry.get("type").getAsString().endsWith("item") || !conditionsPass(entry, state)) continue;
                    Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(entry.get("name").getAsString()));
                    int count = 1;
                    if (entry.has("functions")) {
                        for (JsonElement function : entry.getAsJsonArray("functions")) {
                            JsonObject f = function.getAsJsonObject();
                            // Only a set_count with a plain number applies; a count given as a
                            // range leaves one, and every other function, such as explosion_decay
                            // or apply_bonus, is ignored.
                            if (f.get("function").getAsString().endsWith("set_count") && f.get("count").isJsonPrimitive()
                                    && conditionsPass(f, state)) count = f.get("count").getAsInt();
                        }
                    }
                    if (count > 0) drops.add(new ItemStack(item, count));
                    break;
                }
            }
        }
        return drops;
    }

    private static List<JsonObject> readLootTable(Block block) {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(block);
        String path = "data/" + id.getNamespace() + "/loot_table/blocks/" + id.getPath() + ".json";
        try (InputStream in = Block.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) return List.of();
            JsonObject table = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            List<JsonObject> pools = new ArrayList<>();
            if (table.has("pools")) table.getAsJsonArray("pools").forEach(p -> pools.add(p.getAsJsonObject()));
            return pools;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Conditions a broken block can answer: surviving the explosion (always) and block state properties; any other condition fails. */
    private static boolean conditionsPass(JsonObject holder, BlockState state) {
        if (!holder.has("conditions")) return true;
        for (JsonElement element : holder.getAsJsonArray("conditions")) {
            JsonObject condition = element.getAsJsonObject();
            String type = condition.get("condition").getAsString();
            if (type.endsWith("survives_explosion")) continue;
            if (!type.endsWith("block_state_property")) return false;
            if (!condition.has("properties")) continue;
            for (Map.Entry<String, JsonElement> wanted : condition.getAsJsonObject("properties").entrySet()) {
                Property<?> property = state.getBlock().getStateDefinition().getProperty(wanted.getKey());
                if (property == null || !propertyName(state, property).equals(wanted.getValue().getAsString())) return false;
            }
        }
        return true;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static String propertyName(BlockState state, Property property) {
        return property.getName(state.getValue(property));
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity breaker, ItemStack tool) {
        if (level instanceof ServerLevel serverLevel) {
            getDrops(state, serverLevel, pos, blockEntity, breaker, tool).forEach(stack -> popResource(level, pos, stack));
        }
    }

    /** Drops the stack as an item entity near the middle of the block. */
    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        // Minecraft also drops nothing when the doTileDrops game rule is off; this stub never
        // checks that rule.
        if (level.isClientSide() || stack.isEmpty()) return;
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * 0.5;
        level.addFreshEntity(new ItemEntity(level, x, y, z, stack));
    }

    /** Whether the block is listed in the tag, read from data/ns/tags/block/path.json files on the class path. */
    public static boolean isInTag(Block block, TagKey<Block> tag) {
        return tagMembers(tag.location()).contains(BuiltInRegistries.BLOCK.getKey(block));
    }

    private static Set<ResourceLocation> tagMembers(ResourceLocation tag) {
        synchronized (TAGS) {
            Set<ResourceLocation> members = TAGS.get(tag);
            if (members != null) return members;
            TAGS.put(tag, Set.of());
            members = new HashSet<>();
            String path = "data/" + tag.getNamespace() + "/tags/block/" + tag.getPath() + ".json";
            try {
                for (URL url : Collections.list(Block.class.getClassLoader().getResources(path))) {
                    try (InputStream in = url.openStream()) {
                        JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
                        // A replace clears what earlier class-path resources gave, in the class
                        // loader's order, where Minecraft follows data pack order.
                        if (json.has("replace") && json.get("replace").getAsBoolean()) members.clear();
                        JsonArray values = json.getAsJsonArray("values");
                        for (JsonElement value : values) {
                            String id = value.isJsonObject() ? value.getAsJsonObject().get("id").getAsString() : value.getAsString();
                            if (id.startsWith("#")) members.addAll(tagMembers(ResourceLocation.parse(id.substring(1))));
                            else members.add(ResourceLocation.parse(id));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            TAGS.put(tag, Set.copyOf(members));
            return TAGS.get(tag);
        }
    }
}
