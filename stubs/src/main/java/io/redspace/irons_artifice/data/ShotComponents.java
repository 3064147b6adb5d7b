// Stand-in for the host class io.redspace.irons_artifice.data.ShotComponents (not served by any registry).
package io.redspace.irons_artifice.data;

public class ShotComponents {
    public static final ComponentType<Value> CAMERA_RECOIL_MULTIPLIER = new ComponentType<>("camera_recoil_multiplier"), SPREAD = new ComponentType<>("spread");
}
