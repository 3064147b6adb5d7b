// Stand-in for the host class com.nukateam.ntgl.common.foundation.item.interfaces.IWeapon (not served by any registry).
package com.nukateam.ntgl.common.foundation.item.interfaces;

public interface IWeapon {
}
