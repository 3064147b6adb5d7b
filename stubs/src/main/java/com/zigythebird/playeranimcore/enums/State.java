// Stand-in for the host class com.zigythebird.playeranimcore.enums.State (not served by any registry).
package com.zigythebird.playeranimcore.enums;

public enum State { RUNNING, PAUSED, STOPPED }
