// Stand-in for the host class net.geforcemods.securitycraft.api.IOwnable (not served by any registry).
package net.geforcemods.securitycraft.api;

public interface IOwnable {
    Owner getOwner();
}
