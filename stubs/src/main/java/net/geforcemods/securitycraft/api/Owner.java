// Stand-in for the host class net.geforcemods.securitycraft.api.Owner (not served by any registry).
package net.geforcemods.securitycraft.api;

public class Owner {
    private final String name, uuid;

    public Owner(String name, String uuid) { this.name = name; this.uuid = uuid; }
    public boolean isDefaultOwner() { return name.isEmpty() && uuid.isEmpty(); }
}
