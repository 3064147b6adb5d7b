// Stand-in for the host class net.createmod.catnip.animation.LerpedFloat (not served by any registry).
package net.createmod.catnip.animation;

public class LerpedFloat {
    private float value, previousValue, chaseTarget, chaseSpeed;
    private Chaser chaser = Chaser.IDLE;

    public static LerpedFloat linear() { return new LerpedFloat(); }
    public LerpedFloat startWithValue(double value) { this.value = previousValue = chaseTarget = (float) value; return this; }
    public LerpedFloat chase(double target, double speed, Chaser chaser) { chaseTarget = (float) target; chaseSpeed = (float) speed; this.chaser = chaser; return this; }
    public void updateChaseTarget(float target) { chaseTarget = target; }
    public void tickChaser() { previousValue = value; value = chaser.chase(value, chaseSpeed, chaseTarget); }
    public float getValue() { return value; }
    public float getValue(float partialTicks) { return previousValue + (value - previousValue) * partialTicks; }

    public interface Chaser {
        Chaser IDLE = (current, speed, target) -> current;
        Chaser EXP = (current, speed, target) -> Math.abs(target - current) < 1e-3f ? target : current + (target - current) * speed;

        float chase(float current, float speed, float target);
    }
}
