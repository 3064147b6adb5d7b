// Stand-in for the host class com.zigythebird.playeranimcore.enums.PlayState (not served by any registry).
package com.zigythebird.playeranimcore.enums;

public enum PlayState { CONTINUE }
