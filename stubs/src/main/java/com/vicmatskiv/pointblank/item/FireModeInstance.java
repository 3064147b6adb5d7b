// Stand-in for the host class com.vicmatskiv.pointblank.item.FireModeInstance (not served by any registry).
package com.vicmatskiv.pointblank.item;

public class FireModeInstance {
}
