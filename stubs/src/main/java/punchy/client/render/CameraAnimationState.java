// Stand-in for the host class punchy.client.render.CameraAnimationState (not served by any registry).
package punchy.client.render;

public class CameraAnimationState {
    public static void clear() {}
}
