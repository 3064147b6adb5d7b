// Stand-in for the host class yesman.epicfight.config.ClientConfig (not served by any registry).
package yesman.epicfight.config;

public class ClientConfig {
    public static boolean enableAnimatedFirstPersonModel = true;
}
