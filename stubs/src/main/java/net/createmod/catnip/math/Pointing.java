// Stand-in for Catnip: the four directions an on-screen pointer can point.
package net.createmod.catnip.math;

public enum Pointing {
    UP, LEFT, DOWN, RIGHT
}
