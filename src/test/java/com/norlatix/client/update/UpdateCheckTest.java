/*
 * Runs the update checker against a local HTTP server and checks which update screen, if any, the
 * client offers. The server answers the Modrinth, CFWidget and CurseForge changelog paths from
 * ANSWERS. The config directory points at a temporary folder for the whole class, so the
 * ignored-version file is written there. fresh clears the answers, the hang-up switch and that
 * file before each test. check sets the host property, reruns registration, waits for the result,
 * then ticks the client first with its world and then without one, which is when an offer can
 * appear.
 */
package com.norlatix.client.update;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import com.norlatix.Booted;
import com.norlatix.update.MissedReleases;
import com.norlatix.update.UpdatePrompt;
import com.sun.net.httpserver.HttpServer;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.common.NeoForge;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The update check against a stand-in Modrinth/CFWidget/CurseForge server on loopback; the installed version is 1.0.0. */
class UpdateCheckTest {

    private static final Minecraft MC = Minecraft.getInstance();
    /**
     * Request paths the server answers; CHANGELOG takes a CurseForge file id.
     */
    private static final String MODRINTH = "/v2/project/cyberpunk2077mod/version", CFWIDGET = "/1755743",
            CHANGELOG = "/api/v1/mods/1755743/files/%d/change-log";
    /**
     * Maps a request path to its response body; a concurrent map because the server's handler
     * thread reads it while tests write it.
     */
    private static final Map<String, String> ANSWERS = new ConcurrentHashMap<>();
    private static HttpServer server;
    /**
     * Volatile so the handler thread sees a change made by a test.
     */
    private static volatile boolean hangUp;
    private static Path configBefore;
    @TempDir
    static Path config;

    @BeforeAll
    static void serve() throws Exception {
        Booted.HOST.login("UpdateWatcher");
        // Port 0 lets the system pick a free loopback port, which url reads back.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // Closing with no response at all makes the server silent.
            if (hangUp) {
                exchange.close();
                return;
            }
            String body = ANSWERS.get(exchange.getRequestURI().getPath());
            byte[] bytes = body == null ? new byte[0] : body.getBytes(UTF_8);
            // A missing path gets 404, and a length of -1 tells HttpServer that no body follows,
            // used whenever the body is empty.
            exchange.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        configBefore = FMLPaths.CONFIGDIR.get();
        // Kept so stop can restore the real config directory.
        FMLPaths.CONFIGDIR.set(config);
    }

    @AfterAll
    static void stop() {
        server.stop(0);
        FMLPaths.CONFIGDIR.set(configBefore);
        // Leaves the host property naming a fixed loopback address instead of the stopped server.
        System.setProperty("norlatix.update.host", "http://127.0.0.1:9");
        MC.setScreen(null);
    }

    @BeforeEach
    void fresh() throws Exception {
        ANSWERS.clear();
        hangUp = false;
        // No version stays ignored from an earlier test.
        Files.deleteIfExists(config.resolve("norlatix-ignored-update.txt"));
    }

    /**
     * One Modrinth version entry; loader, game version and status are the fields the checker
     * filters on.
     */
    private static String modrinth(String version, String loader, String game, String status, String changelog) {
        return "{\"version_number\":\"%s\",\"loaders\":[\"%s\"],\"game_versions\":[\"%s\"],\"status\":\"%s\",\"changelog\":\"%s\"}"
                .formatted(version, loader, game, status, changelog);
    }

    private static String curse(long id, String name, String game) {
        // A CurseForge file entry whose versions list the game version next to NeoForge.
        return "{\"id\":%d,\"name\":\"%s\",\"versions\":[\"%s\",\"NeoForge\"]}".formatted(id, name, game);
    }

    /** Modrinth has 1.1.0 with a markdown changelog; CurseForge has 1.2.0 (and its sources jar) with an HTML one. */
    private static void newer(String newest) {
        // 0.9.0 is older than the installed 1.0.0 and is not offered. The \\n in the source
        // becomes a JSON newline escape.
        ANSWERS.put(MODRINTH, "[" + modrinth("1.1.0", "neoforge", "1.21.1", "listed", "# Chrome\\n- faster arms") + ","
                + modrinth("0.9.0", "neoforge", "1.21.1", "listed", "") + "]");
        // The sources jar has the same version and must not count as a second release; only file
        // 77 has a changelog.
        ANSWERS.put(CFWIDGET, "{\"files\":[" + curse(77, "chromeware-" + newest + ".jar", "1.21.1") + ","
                + curse(78, "chromeware-" + newest + "-sources.jar", "1.21.1") + "]}");
        ANSWERS.put(CHANGELOG.formatted(77), "{\"changelogBody\":\"<h1>Big one</h1><ul><li>New <a href=\\\"https://example.com/x\\\">arm</a></li></ul>\"}");
    }

    /** Runs the check as the client's start does (its once-a-run latch reset), waits for the answers, then ticks the client. */
    private static Screen check(String host) throws Exception {
        // The checker sends its requests to this host.
        System.setProperty("norlatix.update.host", host);
        TitleScreen title = new TitleScreen();
        MC.setScreen(title);
        Field registered = UpdateChecker.class.getDeclaredField("registered"), prompt = UpdateChecker.class.getDeclaredField("prompt"),
                result = UpdatePrompt.class.getDeclaredField("result");
        for (Field f : List.of(registered, prompt, result)) f.setAccessible(true);
        // Resets the once-per-run latch so register starts a new check.
        registered.set(null, false);
        UpdateChecker.register();
        ((CompletableFuture<?>) result.get(prompt.get(null))).get(20, TimeUnit.SECONDS);
        // The first tick runs with the client's level as it is.
        NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
        assertSame(title, MC.screen, "nothing is offered while a world is open");
        ClientLevel level = MC.level;
        // With no level, the tick may replace the title screen with an offer; the level is put
        // back even if that throws.
        MC.level = null;
        try {
            NeoForge.EVENT_BUS.post(new ClientTickEvent.Post());
            return MC.screen;
        } finally {
            MC.level = level;
        }
    }

    private static MissedReleases.Result offered(Screen screen) throws Exception {
        Field update = UpdateAvailableScreen.class.getDeclaredField("update");
        update.setAccessible(true);
        // Fails unless the screen is the update screen, then returns the update it holds.
        return (MissedReleases.Result) update.get(assertInstanceOf(UpdateAvailableScreen.class, screen));
    }

    private static String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Test
    void newerListingOffersTheUpdateScreenWithItsChangelog() throws Exception {
        newer("1.2.0");
        MissedReleases.Result update = offered(check(url()));
        assertEquals("1.0.0", update.installedVersion().getFriendlyString());
        // CurseForge's 1.2.0 is newer than Modrinth's 1.1.0 and becomes the newest version.
        assertEquals("1.2.0", update.newestVersion().getFriendlyString());
        assertEquals(List.of("Chrome", "Big one"), update.releases().stream().map(MissedReleases.Release::title).toList());
        assertEquals("# Chrome\n- faster arms", update.releases().get(0).changelog());
        // The HTML changelog arrives converted to markdown.
        assertEquals("# Big one\n\n- New [arm](https://example.com/x)", update.releases().get(1).changelog());
        assertEquals(java.util.Set.of(MissedReleases.Source.CURSEFORGE), update.releases().get(1).sources());
    }

    @Test
    void onlyInstalledOlderOrForeignVersionsOfferNothing() throws Exception {
        // Each entry fails one rule: the installed version itself, an archived older one, a Fabric
        // build, another game version, and a draft.
        ANSWERS.put(MODRINTH, "[" + modrinth("1.0.0", "neoforge", "1.21.1", "listed", "") + ","
                + modrinth("0.9.0", "neoforge", "1.21.1", "archived", "") + ","
                + modrinth("2.0.0", "fabric", "1.21.1", "listed", "") + ","
                + modrinth("2.0.0", "neoforge", "1.20.1", "listed", "") + ","
                + modrinth("2.0.0", "neoforge", "1.21.1", "draft", "") + "]");
        // The CurseForge files are the installed version, its sources jar, and a build for another
        // game version.
        ANSWERS.put(CFWIDGET, "{\"files\":[" + curse(1, "chromeware-1.0.0.jar", "1.21.1") + ","
                + curse(2, "chromeware-1.0.0-sources.jar", "1.21.1") + "," + curse(3, "chromeware-2.0.0.jar", "1.20.1") + "]}");
        assertInstanceOf(TitleScreen.class, check(url()));
    }

    @Test
    void ignoredVersionIsNotOfferedAgain() throws Exception {
        newer("1.2.0");
        Screen screen = check(url());
        assertInstanceOf(UpdateAvailableScreen.class, screen);
        for (int i = 0; i < 3; i++) screen.tick();
        // Buttons "CurseForge" and "Ignore", 110 wide with a gap of 10, centred: click the right end of the last.
        screen.mouseClicked((screen.width + 230) / 2.0 - 2, screen.height - 30, 0);
        // Ignoring writes only the version number to the file.
        assertEquals("1.2.0", Files.readString(config.resolve("norlatix-ignored-update.txt")));
        // After twelve ticks the update screen has given way to the title screen.
        for (int i = 0; i < 12; i++) screen.tick();
        assertInstanceOf(TitleScreen.class, MC.screen);
        // The same 1.2.0 is not offered again.
        assertInstanceOf(TitleScreen.class, check(url()));
        newer("1.3.0");
        // A release newer than the ignored one is offered.
        assertEquals("1.3.0", offered(check(url())).newestVersion().getFriendlyString());
    }

    @Test
    void silentServerLeavesTheGameAsItWas() throws Exception {
        newer("1.2.0");
        hangUp = true;
        // With every connection closed unanswered, the title screen stays.
        assertInstanceOf(TitleScreen.class, check(url()));
    }
}
