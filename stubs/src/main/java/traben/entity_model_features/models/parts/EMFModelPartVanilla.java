// Stand-in for the host class traben.entity_model_features.models.parts.EMFModelPartVanilla (not served by any registry).
package traben.entity_model_features.models.parts;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import net.minecraft.client.model.geom.ModelPart;

public class EMFModelPartVanilla extends EMFModelPartWithState {
    public final List<EMFModelState> allKnownStateVariants = new ArrayList<>();
    private final List<ModelPart> customChildren = new ArrayList<>();

    public EMFModelPartVanilla(List<Cube> cubes, Map<String, ModelPart> children) { super(cubes, children); allKnownStateVariants.add(new EMFModelState(cubes, children)); }
    public List<ModelPart> getAllEMFCustomChildren() { return customChildren; }
}
