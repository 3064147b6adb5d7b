// Stand-in for the host class com.zigythebird.playeranimcore.api.firstPerson.FirstPersonMode (not served by any registry).
package com.zigythebird.playeranimcore.api.firstPerson;

public enum FirstPersonMode {
    NONE, THIRD_PERSON_MODEL;

    private static boolean firstPersonPass;

    public static boolean isFirstPersonPass() { return firstPersonPass; }
    public static void setFirstPersonPass(boolean pass) { firstPersonPass = pass; }
}
