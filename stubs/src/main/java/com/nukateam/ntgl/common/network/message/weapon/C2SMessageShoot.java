// Stand-in for the host class com.nukateam.ntgl.common.network.message.weapon.C2SMessageShoot (not served by any registry).
package com.nukateam.ntgl.common.network.message.weapon;

public class C2SMessageShoot {
}
