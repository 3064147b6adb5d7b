// Stand-in for the host class net.minecraft.client.model.geom.builders.MeshDefinition (not served by any registry): the named parts of a model (no cubes).
package net.minecraft.client.model.geom.builders;

import java.util.List;

public class MeshDefinition {
    final List<String> parts;

    public MeshDefinition(List<String> parts) { this.parts = parts; }
}
