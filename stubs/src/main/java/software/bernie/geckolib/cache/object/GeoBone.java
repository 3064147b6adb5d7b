// Stand-in for the host class software.bernie.geckolib.cache.object.GeoBone (not served by any registry).
package software.bernie.geckolib.cache.object;

public class GeoBone {
}
