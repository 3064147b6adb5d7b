// Stand-in for the host class io.redspace.irons_artifice.data.ReloadResult (not served by any registry).
package io.redspace.irons_artifice.data;

public class ReloadResult {
}
