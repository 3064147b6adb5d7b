// Stand-in for the host class net.minecraft.client.model.geom.builders.CubeDeformation (not served by any registry): cube growth.
package net.minecraft.client.model.geom.builders;

public record CubeDeformation(float grow) {
    public static final CubeDeformation NONE = new CubeDeformation(0.0F);
}
