// Stand-in for Minecraft: a vertex buffer that keeps every vertex it is given, with its attributes, for reading back instead of drawing.
package com.mojang.blaze3d.vertex;

import java.util.ArrayList;
import java.util.List;

public class BufferBuilder implements VertexConsumer {
    private final List<Vertex> vertices = new ArrayList<>();

    /** Every vertex added so far, in order (a quad is four consecutive vertices). */
    public List<Vertex> vertices() {
        return vertices;
    }

    @Override
    public VertexConsumer addVertex(float x, float y, float z) {
        Vertex v = new Vertex();
        v.x = x;
        v.y = y;
        v.z = z;
        vertices.add(v);
        return this;
    }

    /** The attribute setters fill in the vertex added last. */
    private Vertex last() {
        return vertices.getLast();
    }

    @Override
    public VertexConsumer setColor(int red, int green, int blue, int alpha) {
        last().color = alpha << 24 | red << 16 | green << 8 | blue;
        return this;
    }

    @Override
    public VertexConsumer setUv(float u, float v) {
        last().u = u;
        last().v = v;
        return this;
    }

    @Override
    public VertexConsumer setUv1(int u, int v) {
        last().overlay = v << 16 | u;
        return this;
    }

    @Override
    public VertexConsumer setUv2(int u, int v) {
        last().light = v << 16 | u;
        return this;
    }

    @Override
    public VertexConsumer setNormal(float x, float y, float z) {
        last().normalX = x;
        last().normalY = y;
        last().normalZ = z;
        return this;
    }

    /** One kept vertex: position, ARGB colour, texture coordinates, packed overlay and light, normal. */
    public static final class Vertex {
        public float x, y, z, u, v, normalX, normalY, normalZ;
        public int color, overlay, light;
    }
}
