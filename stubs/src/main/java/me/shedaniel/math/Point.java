// Stand-in for the host class me.shedaniel.math.Point (not served by any registry).
package me.shedaniel.math;

public class Point {
    public int x, y;

    public Point(int x, int y) { this.x = x; this.y = y; }
}
