// Stand-in for the host class top.ribs.scguns.network.message.C2SMessageShoot (not served by any registry).
package top.ribs.scguns.network.message;

public class C2SMessageShoot {
}
