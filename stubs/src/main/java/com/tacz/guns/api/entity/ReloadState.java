// Stand-in for the host class com.tacz.guns.api.entity.ReloadState (not served by any registry).
package com.tacz.guns.api.entity;

public class ReloadState {
    public enum StateType {
        NOT_RELOADING, EMPTY_RELOADING, TACTICAL_RELOADING;

        public boolean isReloadingEmpty() { return this == EMPTY_RELOADING; }
    }
}
