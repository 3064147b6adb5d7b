// Stand-in for the host class traben.entity_model_features.models.animation.state.EMFEntityRenderState (not served by any registry).
package traben.entity_model_features.models.animation.state;

public interface EMFEntityRenderState {
    boolean isFirstPersonHand();
}
