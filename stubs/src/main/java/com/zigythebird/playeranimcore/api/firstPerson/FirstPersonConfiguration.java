// Stand-in for the host class com.zigythebird.playeranimcore.api.firstPerson.FirstPersonConfiguration (not served by any registry).
package com.zigythebird.playeranimcore.api.firstPerson;

public class FirstPersonConfiguration {
    private boolean showRightArm, showLeftArm, showRightItem = true, showLeftItem = true;

    public FirstPersonConfiguration setShowRightArm(boolean v) { showRightArm = v; return this; }
    public FirstPersonConfiguration setShowLeftArm(boolean v) { showLeftArm = v; return this; }
    public FirstPersonConfiguration setShowRightItem(boolean v) { showRightItem = v; return this; }
    public FirstPersonConfiguration setShowLeftItem(boolean v) { showLeftItem = v; return this; }
    public boolean isShowRightArm() { return showRightArm; }
    public boolean isShowLeftArm() { return showLeftArm; }
}
