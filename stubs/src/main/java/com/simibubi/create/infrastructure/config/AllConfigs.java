// Stand-in for the host class com.simibubi.create.infrastructure.config.AllConfigs (not served by any registry).
package com.simibubi.create.infrastructure.config;

public class AllConfigs {
    private static final CClient CLIENT = new CClient();

    public static CClient client() { return CLIENT; }
}
