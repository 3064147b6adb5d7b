// Stand-in for the host class io.redspace.irons_artifice.data.Value (not served by any registry).
package io.redspace.irons_artifice.data;

public class Value {
}
