// Stand-in for the host class traben.entity_model_features.models.parts.EMFModelPartRoot (not served by any registry).
package traben.entity_model_features.models.parts;

import java.util.HashMap;
import java.util.Map;

public class EMFModelPartRoot {
    private final Map<String, EMFModelPartVanilla> vanillaParts = new HashMap<>();

    public Map<String, EMFModelPartVanilla> getAllVanillaPartsByNameEMF() { return vanillaParts; }
}
