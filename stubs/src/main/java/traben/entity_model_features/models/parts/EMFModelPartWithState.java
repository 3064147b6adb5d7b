// Stand-in for the host class traben.entity_model_features.models.parts.EMFModelPartWithState (not served by any registry).
package traben.entity_model_features.models.parts;

import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;

public class EMFModelPartWithState extends ModelPart {
    public EMFModelPartWithState(List<Cube> cubes, Map<String, ModelPart> children) { super(cubes, children); }

    public record EMFModelState(List<Cube> cuboids, Map<String, ModelPart> variantChildren) {}
}
