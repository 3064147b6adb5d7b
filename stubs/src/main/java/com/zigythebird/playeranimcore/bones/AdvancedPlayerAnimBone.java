// Stand-in for the host class com.zigythebird.playeranimcore.bones.AdvancedPlayerAnimBone (not served by any registry).
package com.zigythebird.playeranimcore.bones;

public class AdvancedPlayerAnimBone extends PlayerAnimBone {
    public AdvancedPlayerAnimBone(String name) { super(name); }
}
