/*
 * Builds and queries a closed rope path through a list of block positions, where the first and
 * last are wheels and the ones between are posts. The private constructor runs build(), which fits
 * flat turn circles at posts, joins them with tangent straights, offsets both into two strands and
 * appends pieces in loop order through add(); add also records render ranges and keeps the running
 * total. Starts, post anchors and stations are then derived from those pieces and ranges. Every
 * position query wraps its parameter, finds the piece through starts by binary search and hands
 * the local parameter to that piece. The NBT and network readers both rebuild through build(), so
 * a stored loop that no longer builds reads as null.
 */
package com.obnolor.cablecars.content.line;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * The rope centreline: a closed loop that runs out from the first wheel along one strand,
 * through every post, around the last wheel and back along the other strand to the first.
 *
 * <p>Geometry is built in flat (XZ) space with {@code 2r} turn arcs at posts; heights are
 * interpolated along the straights. Positions along the loop are parameters in
 * {@code [0, length)}, wrapping; forward is increasing.
 *
 * <p>Deterministic from the node list, radius and mid stations.
 */
public final class CableLoop {

    /** Max heading turn at a post; sharper turns fail with {@link Problem#TURN_TOO_SHARP}. */
    public static final double MAX_TURN = Math.toRadians(150);

    private static final double MIN_STRAIGHT = 0.5;

    private final List<BlockPos> nodes;
    private final double r;
    private final double turnRadius;
    /**
     * Pieces in loop order: the first strand forward, wheel B's half circle, the second strand
     * reversed, then wheel A's half circle, so parameter total meets parameter 0.
     */
    private final List<Piece> pieces = new ArrayList<>();
    /** Render ranges: each curved piece whole, each straight split in halves between its two nodes. */
    private final List<RenderRange> renderRanges = new ArrayList<>();
    /** {@code [node][strand]} — anchor position of each post on each strand. */
    private final double[][] postAnchors;
    /** Posts that carry a mid-line station, in node order. */
    private final List<BlockPos> midStations;
    /**
     * Two from the wheel half circles, then two per mid-station post (one per strand);
     * distanceToStation and distanceToStop scan all of them.
     */
    private final List<Station> stations = new ArrayList<>();
    /**
     * Filled only after every piece is added; ascending, which the binary search in pieceIndex
     * relies on, and starts[p] is where pieces.get(p) begins.
     */
    private double[] starts;
    /**
     * Running sum while build() appends pieces; afterwards the whole loop length and the modulus
     * used by wrap.
     */
    private double total;

    private CableLoop(List<BlockPos> nodes, double radius, Collection<BlockPos> midStations) throws GeometryException {
        // A single node, or none, is reported as POSTS_TOO_CLOSE.
        if (nodes.size() < 2)
            throw new GeometryException(Problem.POSTS_TOO_CLOSE);
        this.nodes = List.copyOf(nodes);
        this.r = radius;
        this.turnRadius = 2 * radius;
        // Only rows 1 to n-2 (posts) are filled by build(); wheel rows stay null, and
        // postAnchors(int) also refuses wheel indices.
        this.postAnchors = new double[nodes.size()][];
        // Node order, not the caller's, so equal station sets compare equal.
        this.midStations = posts().stream().filter(midStations::contains).toList();
        // Runs last because it reads nodes, r, turnRadius, postAnchors and midStations.
        build();
    }

    /** Outcome of a tentative build: the loop, or the reason it fails — never exceptions for player feedback. */
    public static Result build(List<BlockPos> nodes, double radius) {
        return build(nodes, radius, List.of());
    }

    public static Result build(List<BlockPos> nodes, double radius, Collection<BlockPos> midStations) {
        try {
            return new Result(new CableLoop(nodes, radius, midStations), null);
        } catch (GeometryException e) {
            return new Result(null, e.problem);
        }
    }

    /** Outcome of {@link #build}: exactly one side is non-null. */
    public record Result(@Nullable CableLoop loop, @Nullable Problem problem) {}

    /** Why a loop won't build, with the translation key for player feedback. */
    public enum Problem {
        POSTS_TOO_CLOSE("cablecars.rope.posts_too_close"),
        TURN_TOO_SHARP("cablecars.rope.turn_too_sharp");

        public final String translationKey;

        Problem(String translationKey) {
            this.translationKey = translationKey;
        }
    }

    /** Thrown only inside the builder; the outer {@link #build} turns it into a {@link Result}. */
    private static final class GeometryException extends Exception {
        GeometryException(Problem problem) {
            // With writableStackTrace false no stack trace is captured; the exception only carries
            // its Problem out to build().
            super(problem.name(), null, false, false);
            this.problem = problem;
        }
        private final Problem problem;
    }

    /** Convenience for the two-wheel case; throws if the wheels coincide. */
    public static CableLoop between(BlockPos wheelA, BlockPos wheelB, double radius) {
        // With two nodes no turn checks run, so the only failure is both wheels in the same XZ
        // column, even at different heights.
        var result = build(List.of(wheelA, wheelB), radius);
        var loop = result.loop();
        if (loop == null)
            throw new IllegalArgumentException("Wheels at the same spot");
        return loop;
    }

    /**
     * Every throw happens before the first add() call, so a failed build never leaves pieces,
     * ranges or stations half made.
     */
    private void build() throws GeometryException {
        int n = nodes.size();
        // Flat positions of the node centres, heights kept separately.
        Vec3[] centre = new Vec3[n];
        double[] height = new double[n];
        for (int i = 0; i < n; i++) {
            Vec3 c = Vec3.atCenterOf(nodes.get(i));
            centre[i] = new Vec3(c.x, 0, c.z);
            height[i] = c.y;
        }
        // Turn circles at posts: straight-through posts keep radius 0 at their own centre.
        Vec3[] circle = centre.clone();
        double[] radius = new double[n];
        int[] side = new int[n]; // turn side at each post, 0 when straight
        // Construction works in flat (XZ) space; heights are applied only to the final pieces.
        for (int i = 1; i < n - 1; i++) {
            Vec3 in = flatDirection(centre[i - 1], centre[i]);
            Vec3 out = flatDirection(centre[i], centre[i + 1]);
            // cross is the vertical component of in × out, so its sign gives the turn side;
            // atan2(|cross|, dot) gives the unsigned turn in [0, π]. Example: in (1,0,0), out
            // (0,0,1) gives cross 1, dot 0, turn π/2 and side -1.
            double cross = in.x * out.z - in.z * out.x;
            double turn = Math.atan2(Math.abs(cross), in.dot(out));
            if (turn > MAX_TURN)
                throw new GeometryException(Problem.TURN_TOO_SHARP);
            // Below 1e-4 rad the post keeps radius 0 and its circle stays at the post centre, so
            // tangents pass straight through it.
            if (turn < 1.0e-4)
                continue; // straight through the post: no turn arc
            side[i] = cross < 0 ? 1 : -1;
            radius[i] = turnRadius;
            // The circle centre moves turnRadius along the bisector out − in, to the inside of the
            // turn, so the centreline arc passes through the post centre itself; in the example
            // above it moves 2r along (-1,0,1)/√2.
            circle[i] = centre[i].add(out.subtract(in).normalize().scale(turnRadius));
        }

        int segmentCount = n - 1;
        Vec3[] from = new Vec3[segmentCount];   // circle tangency point at the segment's start post
        Vec3[] to = new Vec3[segmentCount];     //                       ... at its end post
        Vec3[] dir = new Vec3[segmentCount];    // flat direction of travel along the segment
        Vec3[] left = new Vec3[segmentCount];   // flat unit normal of the segment

        for (int i = 0; i < segmentCount; i++) {
            Vec3 d = circle[i + 1].subtract(circle[i]);
            double len = d.length();
            // Signed radii (side × radius) fix which side of each circle the tangent keeps; a
            // tangent with those sides exists only when |radiusDelta| ≤ len, so larger differences
            // fail.
            double radiusDelta = side[i + 1] * radius[i + 1] - side[i] * radius[i];
            if (len < 1.0e-6 || Math.abs(radiusDelta) > len)
                throw new GeometryException(Problem.POSTS_TOO_CLOSE);

            Vec3 dHat = d.scale(1.0 / len);
            Vec3 perp = new Vec3(-dHat.z, 0, dHat.x);           // dHat rotated +90 degrees
            // Common tangent of the two turn circles; pick the normal whose tangent runs forward.
            double cos = radiusDelta / len;
            double sin = Math.sqrt(Math.max(0.0, 1.0 - cos * cos));
            // l is a unit normal with l·d = radiusDelta, so the tangent points set from circle[i]
            // and circle[i+1] below satisfy l·(to − from) = 0 and the chord is perpendicular to l;
            // sin has two roots, and the check below keeps the one whose direction u points from
            // circle i toward circle i+1.
            Vec3 l = dHat.scale(cos).add(perp.scale(sin));
            Vec3 u = new Vec3(-l.z, 0, l.x);
            if (u.dot(d) < 0) {
                l = dHat.scale(cos).subtract(perp.scale(sin));
                u = new Vec3(-l.z, 0, l.x);
            }
            from[i] = circle[i].subtract(l.scale(side[i] * radius[i]));
            to[i] = circle[i + 1].subtract(l.scale(side[i + 1] * radius[i + 1]));
            // The straight between the tangent points must run forward, with some length
            // left when a turn arc meets it.
            double minSeparation = radius[i] > 0 || radius[i + 1] > 0 ? MIN_STRAIGHT : 1.0e-6;
            // The threshold is 0.5 blocks when either end has a turn arc and just above zero
            // otherwise; a negative dot means the straight would run backward.
            if (to[i].subtract(from[i]).dot(u) < minSeparation) // post geometry means "too close"
                throw new GeometryException(Problem.POSTS_TOO_CLOSE);
            dir[i] = u;
            left[i] = l;
        }

        // Turn arcs at posts, on the centreline; each strand offsets its radius.
        Arc[] curve = new Arc[n];
        for (int i = 1; i < n - 1; i++) {
            if (radius[i] == 0) continue;
            // Angle from incoming to outgoing tangent direction in the turn's own sense, wrapped
            // to [0, 2π).
            double sweep = side[i] > 0
                    ? wrapAngle(angle(dir[i - 1]) - angle(dir[i]))
                    : wrapAngle(angle(dir[i]) - angle(dir[i - 1]));
            // Post directions already passed MAX_TURN, but the tangent directions can turn
            // further; 0.2 rad beyond it is allowed before the posts count as too close.
            if (sweep > MAX_TURN + 0.2)
                throw new GeometryException(Problem.POSTS_TOO_CLOSE);
            Vec3 e1 = to[i - 1].subtract(circle[i]).normalize();   // radial at the arc's entry (segment i-1's end)
            // e1 is the entry radial and e2 the entry heading, so point(0) is segment i-1's end;
            // both heights are the post's, so the arc is level.
            curve[i] = new Arc(circle[i], radius[i], e1, dir[i - 1], sweep, height[i], height[i]);
        }

        List<Piece> firstStrand = new ArrayList<>();
        List<Integer> firstNodes = new ArrayList<>();
        for (int i = 0; i < segmentCount; i++) {
            // The first strand sits at −r along each segment normal and the second at +r; at arcs
            // the same split is radius ± side × r, giving one strand r and the other 3r.
            Vec3 offset = left[i].scale(-r);
            // The offset line end meets the offset arc start: the arc's e1 is −side × l, so its
            // entry point centre − l·side·(radius + side·r) equals to[i] − r·l. Heights run from
            // node i to node i+1.
            firstStrand.add(new Line(withY(from[i].add(offset), height[i]), withY(to[i].add(offset), height[i + 1])));
            firstNodes.add(i);
            // i + 1 < n − 1 excludes wheel B, and curve is null at straight-through posts, so no
            // zero-length arc is added.
            if (i + 1 < n - 1 && curve[i + 1] != null) {
                firstStrand.add(curve[i + 1].withRadius(radius[i + 1] + side[i + 1] * r));
                firstNodes.add(i + 1);
            }
        }

        List<Piece> secondStrand = new ArrayList<>();
        List<Integer> secondNodes = new ArrayList<>();
        for (int i = 0; i < segmentCount; i++) {
            Vec3 offset = left[i].scale(r);
            secondStrand.add(new Line(withY(from[i].add(offset), height[i]), withY(to[i].add(offset), height[i + 1])));
            secondNodes.add(i);
            if (i + 1 < n - 1 && curve[i + 1] != null) {
                secondStrand.add(curve[i + 1].withRadius(radius[i + 1] - side[i + 1] * r));
                secondNodes.add(i + 1);
            }
        }

        for (int i = 0; i < firstStrand.size(); i++)
            add(firstStrand.get(i), firstNodes.get(i), firstStrand.get(i) instanceof Line, false);

        Vec3 lastDir = dir[segmentCount - 1];
        Vec3 lastLeft = left[segmentCount - 1];
        // Captured before the add so this wheel's station spans exactly its half circle, with the
        // stop at its middle.
        double wheelB = total;
        // Radius-r half circle round wheel B: it starts at −r·lastLeft, where the first strand
        // ends, heading lastDir, and ends at +r·lastLeft, where the reversed second strand begins.
        add(new Arc(circle[n - 1], r, lastLeft.reverse(), lastDir, Math.PI, height[n - 1], height[n - 1]), n - 1, false, false);
        stations.add(new Station(wheelB, total - wheelB, (wheelB + total) / 2));
        // Pieces are taken in reverse order and each is reversed, so the loop runs from wheel B
        // back toward wheel A without a jump.
        for (int i = secondStrand.size() - 1; i >= 0; i--)
            add(secondStrand.get(i).reversed(), secondNodes.get(i), secondStrand.get(i) instanceof Line, true);
        double wheelA = total;
        // Starts at +r·left[0] heading −dir[0] and ends at −r·left[0], the first strand's start,
        // closing the loop at parameter total.
        add(new Arc(circle[0], r, left[0], dir[0].reverse(), Math.PI, height[0], height[0]), 0, false, false);
        stations.add(new Station(wheelA, total - wheelA, (wheelA + total) / 2));
        // Same values as the running totals add() saw, kept for pieceIndex.
        starts = new double[pieces.size()];
        double t = 0;
        for (int p = 0; p < pieces.size(); p++) {
            starts[p] = t;
            t += pieces.get(p).length();
        }
        // Anchors are read from renderRanges, so they must come after every add call.
        for (int i = 1; i < n - 1; i++)
            postAnchors[i] = new double[]{anchor(i, false), anchor(i, true)};
        // A mid-line post is a station on each strand: centred on the strand's anchor and
        // at least half a circle of r long, or as long as the post's turn arc if that is longer.
        for (BlockPos station : midStations) {
            int node = nodes.indexOf(station);
            for (int strand = 0; strand < 2; strand++) {
                // A half of πr/2 gives a station πr long, as long as a wheel's half circle.
                double half = Math.PI * r / 2;
                // A post's non-straight range on a strand is its turn arc, and a longer arc widens
                // the station to cover it. Example: r = 1, an outer arc of radius 3 sweeping π/2
                // is 4.71 long, so half is 2.36 rather than 1.57.
                for (RenderRange range : renderRanges)
                    if (range.node() == node && range.secondStrand() == (strand == 1) && !range.straight())
                        half = Math.max(half, (range.to() - range.from()) / 2);
                double stop = postAnchors[node][strand];
                // The start is wrapped because stop − half can fall below 0 near the loop's start.
                stations.add(new Station(wrap(stop - half), 2 * half, stop));
            }
        }
    }

    private void add(Piece piece, int node, boolean straight, boolean secondStrand) {
        double start = total;
        pieces.add(piece);
        total += piece.length();
        if (!straight) {
            renderRanges.add(new RenderRange(start, total, node, false, secondStrand));
            return;
        }
        // Example: a straight 10 long starting at 40 for segment 2 on the first strand gives [40,
        // 45] for node 2 and [45, 50] for node 3; reversed on the second strand, node 3 gets the
        // first half.
        double mid = start + piece.length() / 2;
        // Split a straight between its two nodes; the second strand runs backwards.
        int first = secondStrand ? node + 1 : node;
        int second = secondStrand ? node : node + 1;
        renderRanges.add(new RenderRange(start, mid, first, true, secondStrand));
        renderRanges.add(new RenderRange(mid, total, second, true, secondStrand));
    }

    /**
     * Anchor of a post on one strand: the middle of its turn arc, or, for a straight-through
     * post, the end of the first straight half belonging to it.
     */
    private double anchor(int node, boolean secondStrand) {
        // Relies on range order: for a straight-through post, the first straight range found on
        // either strand is the second half of the straight arriving at it, which ends at the post
        // centre.
        RenderRange best = null;
        for (RenderRange range : renderRanges) {
            if (range.node() != node || range.secondStrand() != secondStrand) continue;
            if (!range.straight()) return (range.from() + range.to()) / 2;
            if (best == null) best = range;
        }
        // best is set for every post, since each post has a straight half on each strand; anchor
        // is only called for indices 1 to n-2.
        return best.to();
    }

    private static Vec3 flatDirection(Vec3 from, Vec3 to) throws GeometryException {
        Vec3 d = new Vec3(to.x - from.x, 0, to.z - from.z);
        if (d.lengthSqr() < 1.0e-6)
            throw new GeometryException(Problem.POSTS_TOO_CLOSE); // nodes share the same column
        return d.normalize();
    }

    private static Vec3 withY(Vec3 v, double y) {
        return new Vec3(v.x, y, v.z);
    }

    /** The loop's first node. */
    public BlockPos wheelA() {
        return nodes.get(0);
    }

    public BlockPos wheelB() {
        return nodes.get(nodes.size() - 1);
    }

    /** The full line, wheel to wheel. */
    public List<BlockPos> nodes() {
        return nodes;
    }

    public List<BlockPos> posts() {
        return nodes.subList(1, nodes.size() - 1);
    }

    /** Posts that carry a mid-line station, in node order. */
    public List<BlockPos> midStations() {
        return midStations;
    }

    public boolean isMidStation(int node) {
        // Wheels never count, even if their positions were passed as mid stations.
        return node > 0 && node < nodes.size() - 1 && midStations.contains(nodes.get(node));
    }

    public int nodeIndex(BlockPos pos) {
        return nodes.indexOf(pos);
    }

    /** Offset of each strand from the centreline, and the wheel radius. */
    public double radius() {
        return r;
    }

    /** Turn radius at posts: twice the strand radius. */
    public double turnRadius() {
        return turnRadius;
    }

    /** Whole loop length, both strands included. */
    public double length() {
        return total;
    }

    public double wrap(double s) {
        double w = s % total;
        // Java's % keeps the dividend's sign, so negatives are shifted up: with total 100, −30
        // becomes 70 and 250 becomes 50.
        return w < 0 ? w + total : w;
    }

    /** Signed wrapped delta from {@code from} to {@code to}, in (-length/2, length/2]. */
    public double shortestDelta(double from, double to) {
        double d = wrap(to - from);
        // Example, total 100: from 90 to 10 wraps to 20 and is kept; from 10 to 90 wraps to 80,
        // above 50, and becomes −20.
        return d > total / 2 ? d - total : d;
    }

    /** Forward (+s) wrapped distance from {@code from} to {@code to}, in [0, length). */
    public double forwardDistance(double from, double to) {
        return wrap(to - from);
    }

    public Vec3 pointAt(double s) {
        s = wrap(s);
        int p = pieceIndex(s);
        return pieces.get(p).point(s - starts[p]);
    }

    public Vec3 headingAt(double s) {
        s = wrap(s);
        int p = pieceIndex(s);
        return pieces.get(p).heading(s - starts[p]);
    }

    /** Yaw degrees for entity/block-state kinematics. */
    public float headingDegrees(double s) {
        Vec3 h = headingAt(s);
        // atan2(x, z) gives 0° for heading +z and 90° for +x.
        return (float) Math.toDegrees(Math.atan2(h.x, h.z));
    }

    private int pieceIndex(double s) {
        int idx = Arrays.binarySearch(starts, s);
        // An exact match returns that index; otherwise −idx − 2 is the insertion point minus one,
        // the last piece starting before s. Example: starts {0, 5, 8}, s = 6 returns −3, giving 1.
        if (idx < 0) idx = -idx - 2;
        return Mth.clamp(idx, 0, pieces.size() - 1);
    }

    /** Distance to the nearest station edge, or 0 when inside a station. */
    public double distanceToStation(double s) {
        double best = Double.MAX_VALUE;
        for (Station station : stations) {
            // into is the forward distance from the station's start; beyond its length, the nearer
            // of the distance past its end and the forward distance to its start is kept. Example:
            // total 100, station from 20 length 10, s = 35: into 15, past end 5, ahead 85, so 5.
            double into = wrap(s - station.from());
            if (into <= station.length()) return 0; // inside
            best = Math.min(best, Math.min(into - station.length(), wrap(station.from() - s)));
        }
        return best;
    }

    /** Distance to the nearest station stop in the given direction, excluding one right here. */
    public double distanceToStop(double s, boolean forward) {
        double best = Double.MAX_VALUE;
        for (Station station : stations) {
            double d = forward ? wrap(station.stop() - s) : wrap(s - station.stop());
            // Stops within 1e-6 are skipped so a car standing at one finds the next; every built
            // loop has the two wheel stations, so MAX_VALUE is never returned for a built loop.
            if (d > 1.0e-6 && d < best) best = d;
        }
        return best;
    }

    /** The closest loop position above {@code point} within the given horizontal distance, or null. */
    @Nullable
    public Projection project(Vec3 point, double maxHorizontalDistance) {
        Projection best = null;
        for (int p = 0; p < pieces.size(); p++) {
            // hit[0] is the piece's local parameter and hit[1] the horizontal distance; the strict
            // < keeps the earlier piece on ties.
            double[] hit = pieces.get(p).project(point);
            if (hit == null || hit[1] > maxHorizontalDistance)
                continue;
            if (best == null || hit[1] < best.horizontalDistance())
                best = new Projection(wrap(starts[p] + hit[0]), hit[1]);
        }
        return best;
    }

    /** All render ranges drawn for one node. */
    public List<RenderRange> renderRanges(int node) {
        // Both strands' ranges for the node, arcs and straight halves, in loop order.
        List<RenderRange> result = new ArrayList<>();
        for (RenderRange range : renderRanges)
            if (range.node() == node)
                result.add(range);
        return result;
    }

    /** A post's anchors {@code [first strand, second strand]}, or null for wheels and out-of-range nodes. */
    @Nullable
    public double[] postAnchors(int node) {
        return node > 0 && node < postAnchors.length ? postAnchors[node] : null;
    }

    /** A point's position along the loop and its horizontal distance from the rope. */
    public record Projection(double t, double horizontalDistance) {}

    /** Same nodes, radius and mid stations. */
    public boolean sameGeometry(CableLoop other) {
        // Compares inputs rather than pieces; build is deterministic, and midStations are in node
        // order, so this decides equal geometry.
        return nodes.equals(other.nodes)
                && r == other.r
                && midStations.equals(other.midStations);
    }

    public CompoundTag write() {
        CompoundTag tag = new CompoundTag();
        tag.put("Nodes", new LongArrayTag(nodes.stream().mapToLong(BlockPos::asLong).toArray()));
        tag.putDouble("Radius", r);
        // The key is omitted when empty; read then gets an empty array for the missing key and
        // builds with no mid stations.
        if (!midStations.isEmpty())
            tag.put("MidStations", new LongArrayTag(midStations.stream().mapToLong(BlockPos::asLong).toArray()));
        return tag;
    }

    /**
     * Reads the current {@code Nodes}+{@code Radius} format or the legacy {@code A}+{@code B}
     * wheel pair (radius 1.5); {@code null} for anything else or when the loop won't build.
     */
    @Nullable
    public static CableLoop read(CompoundTag tag) {
        // The legacy two-wheel form is checked before the current one.
        if (tag.contains("A") && tag.contains("B")) {
            Optional<BlockPos> a = NbtUtils.readBlockPos(tag, "A"), b = NbtUtils.readBlockPos(tag, "B");
            return a.isPresent() && b.isPresent() ? build(List.of(a.get(), b.get()), 1.5).loop() : null;
        }
        long[] packed = tag.getLongArray("Nodes");
        // Too few nodes or a missing radius return null without building.
        if (packed.length < 2 || !tag.contains("Radius"))
            return null;
        List<BlockPos> nodes = new ArrayList<>();
        for (long l : packed) nodes.add(BlockPos.of(l));
        List<BlockPos> midStations = new ArrayList<>();
        for (long l : tag.getLongArray("MidStations")) midStations.add(BlockPos.of(l));
        // Mid stations that are not posts of this node list are dropped by the constructor.
        return build(nodes, tag.getDouble("Radius"), midStations).loop();
    }

    /**
     * Field order must match read(FriendlyByteBuf): node count, nodes, radius, station count,
     * stations.
     */
    public void write(FriendlyByteBuf buf) {
        buf.writeVarInt(nodes.size());
        nodes.forEach(buf::writeBlockPos);
        buf.writeDouble(r);
        buf.writeVarInt(midStations.size());
        midStations.forEach(buf::writeBlockPos);
    }

    @Nullable
    public static CableLoop read(FriendlyByteBuf buf) {
        int count = buf.readVarInt();
        List<BlockPos> nodes = new ArrayList<>(count);
        for (int i = 0; i < count; i++) nodes.add(buf.readBlockPos());
        double radius = buf.readDouble();
        int stationCount = buf.readVarInt();
        List<BlockPos> midStations = new ArrayList<>(stationCount);
        for (int i = 0; i < stationCount; i++) midStations.add(buf.readBlockPos());
        // A list that fails to build gives null.
        return build(nodes, radius, midStations).loop();
    }

    /** Rope speed in blocks per tick for a wheel of the given radius turning at {@code rpm}. */
    public static double ropeSpeed(float rpm, double radius) {
        // 1200 ticks per minute at 20 ticks per second; example: 60 rpm at radius 1.5 gives
        // 60·2π·1.5/1200 ≈ 0.471 blocks per tick.
        return rpm * 2 * Math.PI * radius / 1200.0;
    }

    /**
     * Pieces take a local parameter from 0 at their start to length() at their end.
     */
    private sealed interface Piece permits Line, Arc {
        double length();
        Vec3 point(double localS);
        Vec3 heading(double localS);
        Piece reversed();
        /**
         * The distance along the piece and the horizontal distance of a point above it,
         * or {@code null} when the point is not above the piece at all.
         */
        @Nullable
        double[] project(Vec3 point);
    }

    /** A straight piece; {@code flatDir} and {@code flatLength} are its plan direction and plan length. */
    private record Line(Vec3 a, Vec3 b, double length, Vec3 flatDir, double flatLength) implements Piece {
        Line(Vec3 a, Vec3 b) {
            // length is the sloped 3D length and flatLength the plan length, so a line climbing
            // between posts is longer than its plan.
            this(a, b, b.subtract(a).length(), flat(a, b).normalize(), flat(a, b).length());
        }

        private static Vec3 flat(Vec3 a, Vec3 b) {
            return new Vec3(b.x - a.x, 0, b.z - a.z);
        }

        @Override public Vec3 point(double s) {
            // Linear along the 3D segment; a zero-length line always returns a.
            return a.add(b.subtract(a).scale(length == 0 ? 0 : s / length));
        }

        @Override public Vec3 heading(double s) {
            // Constant and horizontal: the slope never shows in the heading.
            return flatDir;
        }

        @Override public Piece reversed() {
            return new Line(b, a);
        }

        @Override public double[] project(Vec3 point) {
            Vec3 rel = new Vec3(point.x - a.x, 0, point.z - a.z);
            double along = rel.dot(flatDir);
            if (along < 0 || along > flatLength)
                return null; // past an end
            // Plan distance perpendicular to the line; heights are ignored.
            double off = rel.subtract(flatDir.scale(along)).length();
            // along-the-FLAT-line → along-the-piece: a sloped straight is LONGER than its plan,
            // and the two parameters must share units before they can be compared.
            return new double[]{along / flatLength * length, off};
        }
    }

    private record Arc(Vec3 centre, double radius, Vec3 e1, Vec3 e2, double sweep, double y0, double y1) implements Piece {
        /**
         * Keeps the centre and the unit e1/e2, so the new arc starts on the same radial and its
         * length radius × sweep scales with the new radius.
         */
        Arc withRadius(double newRadius) {
            return new Arc(centre, newRadius, e1, e2, sweep, y0, y1);
        }

        @Override public double length() {
            return radius * sweep;
        }

        @Override public Vec3 point(double s) {
            // alpha is the angle travelled; height moves linearly from y0 to y1 over the arc's
            // length.
            double alpha = radius == 0 ? 0 : s / radius;
            Vec3 p = centre.add(e1.scale(radius * Math.cos(alpha))).add(e2.scale(radius * Math.sin(alpha)));
            double f = length() == 0 ? 0 : s / length();
            return new Vec3(p.x, Mth.lerp(f, y0, y1), p.z);
        }

        @Override public Vec3 heading(double s) {
            double alpha = radius == 0 ? 0 : s / radius;
            // Derivative of point with respect to alpha, unit length because e1 and e2 are
            // perpendicular unit vectors.
            return e2.scale(Math.cos(alpha)).subtract(e1.scale(Math.sin(alpha)));
        }

        @Override public Piece reversed() {
            // Entry and exit swap at either end of the same centre/radius.
            Vec3 radial = e1.scale(Math.cos(sweep)).add(e2.scale(Math.sin(sweep)));
            Vec3 travel = e2.scale(Math.cos(sweep)).subtract(e1.scale(Math.sin(sweep)));
            // Starting at the old exit with the old exit heading reversed and heights swapped
            // traces the same arc backward.
            return new Arc(centre, radius, radial, travel.reverse(), sweep, y1, y0);
        }

        @Override public double[] project(Vec3 point) {
            Vec3 rel = new Vec3(point.x - centre.x, 0, point.z - centre.z);
            double len = rel.length();
            if (len < 1.0e-6)
                return null; // at the centre: no bearing
            // Angle of the point measured from e1 toward e2, in [0, 2π); anything beyond sweep
            // lies outside this arc.
            double alpha = wrapAngle(Math.atan2(rel.dot(e2), rel.dot(e1)));
            if (alpha > sweep)
                return null; // outside the swept wedge
            // Arc length is alpha times radius.
            return new double[]{alpha * radius, Math.abs(len - radius)};
        }
    }

    private static double angle(Vec3 v) {
        // Plan angle in the XZ plane, measured from +x toward +z.
        return Math.atan2(v.z, v.x);
    }

    private static double wrapAngle(double a) {
        double w = a % (2 * Math.PI);
        return w < 0 ? w + 2 * Math.PI : w;
    }

    /**
     * from is the station's start parameter, length its forward extent (it may run across 0), and
     * stop the parameter where cars halt.
     */
    private record Station(double from, double length, double stop) {}

    /** A contiguous range of the loop drawn for one node. */
    public record RenderRange(double from, double to, int node, boolean straight, boolean secondStrand) {}
}
