// Stand-in for the host class net.minecraft.advancements.AdvancementProgress: a player's progress on one advancement.
package net.minecraft.advancements;

public class AdvancementProgress {
    private boolean done;
    public boolean isDone() { return done; }
    public boolean grantProgress(String criterion) { boolean was = done; done = true; return !was; }
}
