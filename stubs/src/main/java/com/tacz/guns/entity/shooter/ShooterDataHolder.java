// Stand-in for the host class com.tacz.guns.entity.shooter.ShooterDataHolder (not served by any registry).
package com.tacz.guns.entity.shooter;

import com.tacz.guns.api.entity.ReloadState;

public class ShooterDataHolder {
    public ReloadState.StateType reloadStateType = ReloadState.StateType.NOT_RELOADING;
}
