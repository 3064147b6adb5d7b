// Stand-in for the host class io.redspace.irons_artifice.data.ComponentType (not served by any registry).
package io.redspace.irons_artifice.data;

public class ComponentType<T> {
    public final String name;

    public ComponentType(String name) { this.name = name; }
}
