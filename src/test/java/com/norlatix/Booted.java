package com.norlatix;

import com.norlatix.example.ExampleHost;
import net.neoforged.api.distmarker.Dist;

/** The one host the tests share: the mod started once per run through the example host, as a client with its server. */
public final class Booted {

    public static final ExampleHost HOST = ExampleHost.start(Dist.CLIENT);

    private Booted() {
    }
}
