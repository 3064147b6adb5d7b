// Stand-in for the host class com.mrcrayfish.guns.network.message.C2SMessageShoot (not served by any registry).
package com.mrcrayfish.guns.network.message;

public class C2SMessageShoot {
}
