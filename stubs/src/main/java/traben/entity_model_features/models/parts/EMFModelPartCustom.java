// Stand-in for the host class traben.entity_model_features.models.parts.EMFModelPartCustom (not served by any registry).
package traben.entity_model_features.models.parts;

import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;

public class EMFModelPartCustom extends EMFModelPartWithState {
    public boolean attach;

    public EMFModelPartCustom(List<Cube> cubes, Map<String, ModelPart> children) { super(cubes, children); }
}
