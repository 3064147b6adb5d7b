// Stand-in for the host class net.minecraft.client.model.geom.builders.LayerDefinition (not served by any registry): bakes a mesh into a part tree.
package net.minecraft.client.model.geom.builders;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;

public class LayerDefinition {
    private final MeshDefinition mesh;

    private LayerDefinition(MeshDefinition mesh) { this.mesh = mesh; }
    public static LayerDefinition create(MeshDefinition mesh, int texWidth, int texHeight) { return new LayerDefinition(mesh); }
    public ModelPart bakeRoot() {
        Map<String, ModelPart> children = new LinkedHashMap<>();
        for (String name : mesh.parts) children.put(name, new ModelPart(List.of(), Map.of()));
        return new ModelPart(List.of(), children);
    }
}
