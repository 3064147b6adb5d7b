// Stand-in for the host class com.vicmatskiv.pointblank.client.GunClientState (not served by any registry).
package com.vicmatskiv.pointblank.client;

public class GunClientState {
}
