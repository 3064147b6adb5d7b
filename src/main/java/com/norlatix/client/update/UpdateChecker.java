/*
 * Runs a one-time background check on the client for newer releases of the installed mod, and
 * offers any it finds on the title screen. register reads the installed version, the saved ignored
 * version and the game version. It then queries Modrinth and CurseForge in parallel; newer
 * CurseForge files also get a second request for their changelog. The two candidate lists are
 * merged, reduced to the newest release above the installed one, filtered against the ignored
 * version and wrapped in an UpdatePrompt. A client tick listener polls that prompt while the title
 * screen is showing, and ignore records a version that later runs will skip.
 */
package com.norlatix.client.update;

import com.norlatix.Norlatix;
import com.norlatix.update.MissedReleases;
import com.norlatix.update.ModVersion;
import com.norlatix.update.UpdatePrompt;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CompletableFuture;
import java.util.function.Function;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.TitleScreen;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;

public final class UpdateChecker {
	/** Set, the system property {@code norlatix.update.host} stands in for every update API's host. */
	private static final String HOST = "norlatix.update.host";
	private static final String CURSEFORGE_API = "/1755743";
	private static final String CURSEFORGE_CHANGELOG = "/api/v1/mods/1755743/files/%d/change-log";
	/**
	 * Assigned once by register before the tick listener is added, so tick never sees it null.
	 */
	private static UpdatePrompt prompt;
	/**
	 * Set before any early return, so a run that bails out (no container, unparsable version) is
	 * not retried on a later call.
	 */
	private static boolean registered;

	public static void register() {
		if (registered) {
			return;
		}
		registered = true;
		// Without the container no check runs and no tick listener is added.
		Optional<? extends ModContainer> metadata = ModList.get().getModContainerById("norlatix");
		if (metadata.isEmpty()) {
			return;
		}
		String installedText = metadata.get().getModInfo().getVersion().toString();
		ModVersion installed;
		// A version that parseSemantic rejects skips the whole check, including the listener.
		try {
			installed = ModVersion.parseSemantic(installedText);
		} catch (ModVersion.ParseException exception) {
			Norlatix.LOGGER.debug("Skipping update check for non-release Norlatix version {}", installedText);
			return;
		}
		// Read once per run, so calling ignore later does not change this run's filter.
		ModVersion ignored = ignored();
		String gameVersion = SharedConstants.getCurrentVersion().getName();
		HttpClient http = HttpClient.newBuilder()
				.connectTimeout(Duration.ofSeconds(5))
				.followRedirects(HttpClient.Redirect.NORMAL)
				.build();
		// The query is limited to the running game version, and the HOST property replaces only
		// the base URL.
		URI modrinthApi = URI.create(
				System.getProperty(HOST, "https://api.modrinth.com") + "/v2/project/cyberpunk2077mod/version?include_changelog=true&loaders=%5B%22neoforge%22%5D&game_versions=%5B%22"
						+ gameVersion + "%22%5D");
		CompletableFuture<List<MissedReleases.Candidate>> modrinth = fetch(http, modrinthApi, installedText,
				json -> MissedReleases.parseModrinth(json, gameVersion), "Modrinth");
		CompletableFuture<List<MissedReleases.Candidate>> curseforge = fetch(http, URI.create(System.getProperty(HOST, "https://api.cfwidget.com") + CURSEFORGE_API), installedText,
				json -> MissedReleases.parseCurseForge(json, gameVersion), "CurseForge/CFWidget")
				.thenCompose(files -> {
					// Only files newer than the installed version with a positive file id get a
					// changelog request; the rest pass through unchanged. For example, with 1.2.0
					// installed, a 1.3.0 file whose id is 0 is kept without a changelog.
					List<CompletableFuture<MissedReleases.Candidate>> withChangelogs = files.stream()
							.map(file -> file.version().compareTo(installed) > 0 && file.file() > 0
									? changelog(http, file, installedText)
									: CompletableFuture.completedFuture(file))
							.toList();
					// By the time join runs every future is done, and each changelog future
					// already falls back to its original candidate, so one failed changelog does
					// not fail the list.
					return CompletableFuture.allOf(withChangelogs.toArray(CompletableFuture[]::new))
							.thenApply(done -> withChangelogs.stream().map(CompletableFuture::join).toList());
				});
		// Both inputs already recover to empty lists on failure, so one unreachable source still
		// lets the other's results through.
		prompt = new UpdatePrompt(modrinth.thenCombine(curseforge, (a, b) -> {
			ArrayList<MissedReleases.Candidate> candidates = new ArrayList<>(a);
			candidates.addAll(b);
			// An update is dropped unless its newest version is above the ignored one. With 1.4.0
			// ignored, a newest release of 1.4.0 gives no prompt and 1.5.0 does.
			return MissedReleases.newestAbove(installed, candidates)
					.filter(update -> ignored == null || update.newestVersion().compareTo(ignored) > 0);
		}).exceptionally(error -> {
			Norlatix.LOGGER.debug("Could not complete the Norlatix update check", error);
			return Optional.empty();
		}));
		NeoForge.EVENT_BUS.addListener(UpdateChecker::tick);
	}

	/**
	 * Overwrites any earlier choice with the friendly string, which ignored() parses back on the
	 * next launch; a write failure is only logged.
	 */
	static void ignore(ModVersion version) {
		try {
			Files.writeString(ignoredFile(), version.getFriendlyString());
		} catch (IOException exception) {
			Norlatix.LOGGER.debug("Could not save the ignored Norlatix update", exception);
		}
	}

	/**
	 * Returns null when the file is absent, unreadable or unparsable, and null disables the ignore
	 * filter.
	 */
	private static ModVersion ignored() {
		try {
			Path file = ignoredFile();
			return Files.exists(file) ? ModVersion.parseSemantic(Files.readString(file).trim()) : null;
		} catch (IOException | ModVersion.ParseException exception) {
			return null;
		}
	}

	private static Path ignoredFile() {
		return FMLPaths.CONFIGDIR.get().resolve("norlatix-ignored-update.txt");
	}

	/**
	 * Treats 404 and 202 as no releases. Any other non-200 status throws, and that error, like a
	 * parser exception, becomes an empty list with a debug log. host is used only in those
	 * messages.
	 */
	static CompletableFuture<List<MissedReleases.Candidate>> fetch(HttpClient http,
	                                                               URI uri,
	                                                               String installed,
	                                                               Function<String, List<MissedReleases.Candidate>> parser,
	                                                               String host) {
		return http.sendAsync(request(uri, installed), HttpResponse.BodyHandlers.ofString())
				.thenApply(response -> {
					if (response.statusCode() == 404 || response.statusCode() == 202) {
						return List.<MissedReleases.Candidate>of();
					}
					if (response.statusCode() != 200) {
						throw new IllegalStateException(host + " returned HTTP " + response.statusCode());
					}
					return parser.apply(response.body());
				})
				.exceptionally(error -> {
					Norlatix.LOGGER.debug("Could not check {} for Norlatix updates: {}", host, error.toString());
					return List.of();
				});
	}

	/**
	 * Returns the original candidate on a non-200 status, on a missing or non-primitive
	 * changelogBody, or on any exception. Otherwise it returns a copy whose changelog is
	 * MarkdownText.fromHtml of that body.
	 */
	private static CompletableFuture<MissedReleases.Candidate> changelog(HttpClient http, MissedReleases.Candidate file, String installed) {
		return http.sendAsync(request(URI.create(System.getProperty(HOST, "https://www.curseforge.com")
				+ CURSEFORGE_CHANGELOG.formatted(file.file())), installed), HttpResponse.BodyHandlers.ofString())
				.thenApply(response -> {
					if (response.statusCode() != 200) {
						return file;
					}
					// getAsJsonObject throws on a non-object body; the exceptionally stage below
					// catches it.
					JsonElement body = JsonParser.parseString(response.body()).getAsJsonObject().get("changelogBody");
					return body == null || !body.isJsonPrimitive()
							? file
							: new MissedReleases.Candidate(file.version(), file.source(),
							MarkdownText.fromHtml(body.getAsString()), file.file());
				})
				.exceptionally(error -> {
					Norlatix.LOGGER.debug("Could not fetch the CurseForge changelog for {}: {}",
							file.version(), error.toString());
					return file;
				});
	}

	/**
	 * The 8-second timeout covers the whole request, on top of the client's 5-second connect
	 * timeout.
	 */
	private static HttpRequest request(URI uri, String installed) {
		return HttpRequest.newBuilder(uri)
				.timeout(Duration.ofSeconds(8))
				.header("Accept", "application/json")
				.header("User-Agent", "Create-Norlatix/" + installed
						+ " (https://modrinth.com/project/cyberpunk2077mod)")
				.GET()
				.build();
	}

	private static void tick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		// Polls only on the title screen with no world loaded and no overlay, and uses that screen
		// as the parent of the update screen.
		if (mc.level == null && mc.getOverlay() == null && mc.screen instanceof TitleScreen title) {
			prompt.poll(true).ifPresent(update -> mc.setScreen(new UpdateAvailableScreen(title, update)));
		}
	}
}
