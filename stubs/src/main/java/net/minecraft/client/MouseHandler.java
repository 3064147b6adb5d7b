// Stand-in for the host class net.minecraft.client.MouseHandler (not served by any registry): the cursor position.
package net.minecraft.client;

public class MouseHandler {
    private double x, y;

    public double xpos() { return x; }
    public double ypos() { return y; }
    public void setPos(double x, double y) { this.x = x; this.y = y; }
}
