// Stand-in for the host class net.mehvahdjukaar.vista.client.ViewFinderController (not served by any registry).
package net.mehvahdjukaar.vista.client;

import net.mehvahdjukaar.vista.common.view_finder.ViewFinderBlockEntity;

public class ViewFinderController {
    private static ViewFinderBlockEntity controlled;

    public static boolean isActive() { return controlled != null; }
    public static void startControlling(ViewFinderBlockEntity finder) { controlled = finder; }
    public static void stopControlling() { controlled = null; }
}
