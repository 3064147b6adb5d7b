package com.norlatix.update;

import java.util.Optional;
import java.util.concurrent.CompletableFuture;

/**
 * Holds the update check result until it has finished and the title screen is ready, then
 * yields it exactly once.
 */
public final class UpdatePrompt {

    private final CompletableFuture<Optional<MissedReleases.Result>> result;
    private boolean handled;

    public UpdatePrompt(CompletableFuture<Optional<MissedReleases.Result>> result) {
        this.result = result;
    }

    /** @return the result the first time it is both finished and {@code titleReady}, otherwise empty. */
    public Optional<MissedReleases.Result> poll(boolean titleReady) {
        // Until the check finishes and the title screen is ready, the prompt stays pending and can
        // still fire later.
        if (handled || !titleReady || !result.isDone()) return Optional.empty();
        handled = true;
        // A check that completed exceptionally throws from getNow here, after handled is already
        // set.
        return result.getNow(Optional.empty());
    }
}
