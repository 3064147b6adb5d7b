// Stand-in for the host class de.maxhenkel.corpse.corelib.death.Death (not served by any registry).
package de.maxhenkel.corpse.corelib.death;

public class Death {
}
