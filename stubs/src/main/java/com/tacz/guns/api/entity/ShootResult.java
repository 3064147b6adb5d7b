// Stand-in for the host class com.tacz.guns.api.entity.ShootResult (not served by any registry).
package com.tacz.guns.api.entity;

public enum ShootResult { FORGE_EVENT_CANCEL }
