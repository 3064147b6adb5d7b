// Stand-in for the host class dev.ryanhcode.sable.platform.SableEventPublishPlatform (not served by any registry).
package dev.ryanhcode.sable.platform;

public interface SableEventPublishPlatform {
}
