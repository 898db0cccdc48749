/*
 * Starts a local HTTP server that answers every request with status 200, points the saved
 * settings' middleware URL at it, then runs the app's main and takes the shown home frame. The
 * tests share that one window and the settings and prompts JSON files, and they run in their given
 * order. Each test starts from the state the previous one left: the first save returns to the home
 * view, the fourth stops the server for good, and the last disposes the window.
 */
package org.misatra.systems.views;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.misatra.systems.views.SwingTestSupport.button;
import static org.misatra.systems.views.SwingTestSupport.clickAndClosePopup;
import static org.misatra.systems.views.SwingTestSupport.findAll;
import static org.misatra.systems.views.SwingTestSupport.onEdt;

import com.sun.net.httpserver.HttpServer;

import java.awt.Point;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.List;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.misatra.systems.BackgroundServiceApp;
import org.misatra.systems.dto.HikApiAuthDTO;
import org.misatra.systems.dto.UserPromptsDTO;
import org.misatra.systems.views.utils.ClientUtils;

/**
 * Drives the client's window as BackgroundServiceApp builds it, under the ProgramData folder that
 * the build sets for the test JVM.
 */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class BackgroundServiceHomeTest {
    private static HttpServer middleware;
    private static String middlewareUrl;
    private static BackgroundServiceHome home;

    @BeforeAll
    static void openWindow() throws Exception {
        // Port 0 lets the system pick a free port, which is read back on the next lines to build
        // the URL.
        middleware = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        middleware.createContext("/", exchange -> {
            // A length of -1 sends the status with no body, since any answer counts as connected.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        middleware.start();
        middlewareUrl = "http://127.0.0.1:" + middleware.getAddress().getPort();
        // Written before main runs, so the client starts with a middleware URL that answers.
        ClientUtils.writeToJsonFile(new HikApiAuthDTO("key", "secret", "http://127.0.0.1:9016", middlewareUrl,
                "Head Office", "admin@example.com"), ClientUtils.HIK_SETTINGS_JSON);

        BackgroundServiceApp.main(new String[0]);
        // Running and waiting for an empty event-thread task lets any event-thread work queued by
        // main finish before the frames are searched.
        onEdt(() -> { });
        // The displayable frame of this type is taken, and orElseThrow fails the whole class if
        // none was shown.
        home = (BackgroundServiceHome) java.util.Arrays.stream(java.awt.Frame.getFrames())
                .filter(f -> f instanceof BackgroundServiceHome && f.isDisplayable()).findFirst().orElseThrow();
    }

    @AfterAll
    static void stopServer() throws Exception {
        middleware.stop(0);
        // Leaves no service running should a test stop half-way.
        new ProcessBuilder("../stubs/windows/stop_service.bat").start().waitFor();
    }

    /**
     * Opens the settings form and returns its text fields in component order, which is the order
     * fill relies on.
     */
    private static List<JTextField> settingsFields() throws Exception {
        onEdt(() -> button(home.getContentPane(), "Service Settings").doClick());
        return findAll(home.getContentPane(), JTextField.class);
    }

    /**
     * Keeps the middleware URL on the local server, so the checks after a save still reach it.
     */
    private static void fill(List<JTextField> fields, String email) throws Exception {
        // Rows: App Key, App Secret, Organization Name, Email, Artemis Base URL, Middleware URL.
        String[] values = {"new-key", "new-secret", "Branch", email, "http://127.0.0.1:9017", middlewareUrl};
        onEdt(() -> {
            for (int i = 0; i < values.length; i++) {
                fields.get(i).setText(values[i]);
            }
        });
    }

    @Test
    @Order(1)
    void saveWritesTheSettingsAndGoesHome() throws Exception {
        fill(settingsFields(), "branch@example.com");

        // Waits up to ten seconds for the popup the save opens, then returns its message after
        // closing it.
        String message = clickAndClosePopup(button(home.getContentPane(), "Save"), 10000);

        assertEquals("Settings saved successfully!", message);
        // Reads the file back to check where each row lands; for instance, Organization Name goes
        // into microLanName and the base URL row into basePath.
        HikApiAuthDTO saved = ClientUtils.readFromJsonFile(ClientUtils.HIK_SETTINGS_JSON, HikApiAuthDTO.class);
        assertEquals("new-key", saved.getAppKey());
        assertEquals("new-secret", saved.getAppSecret());
        assertEquals("Branch", saved.getMicroLanName());
        assertEquals("branch@example.com", saved.getEmail());
        assertEquals("http://127.0.0.1:9017", saved.getBasePath());
        assertEquals(middlewareUrl, saved.getMiddlewareUrl());
        // The home view is recognised by its visible Refresh button.
        assertTrue(button(home.getContentPane(), "Refresh").isShowing());
    }

    @Test
    @Order(2)
    void saveWithABadEmailShowsTheFailureAndKeepsTheFile() throws Exception {
        // These are the bytes left by the first test's save, and a rejected save must leave them
        // identical.
        byte[] before = Files.readAllBytes(new File(ClientUtils.HIK_SETTINGS_JSON).toPath());
        // A blank email fails, and so does text with no @.
        for (String email : new String[] {"", "not-an-email"}) {
            fill(settingsFields(), email);

            String message = clickAndClosePopup(button(home.getContentPane(), "Save"), 10000);

            assertTrue(message.startsWith("Action Failed: "), message);
            assertArrayEquals(before, Files.readAllBytes(new File(ClientUtils.HIK_SETTINGS_JSON).toPath()));
            // Cancel leaves the form, so Service Settings is showing again for the next round and
            // for the next test.
            onEdt(() -> button(home.getContentPane(), "Cancel").doClick());
        }
    }

    @Test
    @Order(3)
    void syncButtonsEachSetTheirOwnFlag() throws Exception {
        // Both flags start cleared and are rewritten before each click, so each button's flag
        // shows on its own.
        UserPromptsDTO cleared = new UserPromptsDTO();
        cleared.setUpdateHikPersons(false);
        cleared.setUpdateHikOrgs(false);

        ClientUtils.writeToJsonFile(cleared, ClientUtils.USER_PROMPTS_JSON);
        assertEquals("Persons updated successfully!",
                clickAndClosePopup(button(home.getContentPane(), "Sync Persons"), 10000));
        UserPromptsDTO prompts = ClientUtils.readFromJsonFile(ClientUtils.USER_PROMPTS_JSON, UserPromptsDTO.class);
        assertTrue(prompts.isUpdateHikPersons());
        assertFalse(prompts.isUpdateHikOrgs());

        ClientUtils.writeToJsonFile(cleared, ClientUtils.USER_PROMPTS_JSON);
        assertEquals("Departments updated successfully!",
                clickAndClosePopup(button(home.getContentPane(), "Sync Departments"), 10000));
        prompts = ClientUtils.readFromJsonFile(ClientUtils.USER_PROMPTS_JSON, UserPromptsDTO.class);
        assertTrue(prompts.isUpdateHikOrgs());
        assertFalse(prompts.isUpdateHikPersons());
    }

    /**
     * Statuses are matched as >Connected< and the like, so the label holds markup with each status
     * between tags.
     */
    private static String welcomeText() {
        return findAll(home.getContentPane(), JLabel.class).stream().map(JLabel::getText)
                .filter(t -> t != null && t.contains("Internet Status")).findFirst().orElseThrow();
    }

    @Test
    @Order(4)
    void internetStatusFollowsTheSavedMiddleware() throws Exception {
        // Refresh checks the saved middleware URL, which the first test kept on the running
        // server.
        onEdt(() -> button(home.getContentPane(), "Refresh").doClick());
        assertTrue(welcomeText().contains(">Connected<"), welcomeText());

        // The server stays stopped for the rest of the class, so the same check now fails to
        // connect.
        middleware.stop(0);
        onEdt(() -> button(home.getContentPane(), "Refresh").doClick());
        assertTrue(welcomeText().contains(">Disconnected<"), welcomeText());
    }

    @Test
    @Order(5)
    void startAndStopServiceRunTheScriptsBesideTheJar() throws Exception {
        // Copies both scripts into target, replacing earlier copies, for the Start and Stop
        // buttons to run.
        File installDir = new File("target");
        for (String script : new String[] {"launch_service.bat", "stop_service.bat"}) {
            Files.copy(new File("../stubs/windows", script).toPath(), new File(installDir, script).toPath(),
                    StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
        }
        assertTrue(welcomeText().contains(">Stopped<"), welcomeText());

        // Thirty seconds leaves room for the script to run before its popup shows.
        assertEquals("Service Started successfully!",
                clickAndClosePopup(button(home.getContentPane(), "Start Service"), 30000));
        assertTrue(welcomeText().contains(">Running<"), welcomeText());

        assertEquals("Service Stopped successfully!",
                clickAndClosePopup(button(home.getContentPane(), "Stop Service"), 30000));
        assertTrue(welcomeText().contains(">Stopped<"), welcomeText());

        // The script is rewritten to print a line and exit with 3, and the popup must carry that
        // code while the Start button stays visible.
        File failing = new File(installDir, "launch_service.bat");
        Files.write(failing.toPath(), "#!/bin/sh\necho cannot start\nexit 3\n".getBytes(StandardCharsets.UTF_8));
        assertEquals("Failed to start service (Error code 3)",
                clickAndClosePopup(button(home.getContentPane(), "Start Service"), 30000));
        assertTrue(button(home.getContentPane(), "Start Service").isShowing());
    }

    /**
     * Order 10 puts this after every other test, since X disposes the shared window.
     */
    @Test
    @Order(10)
    void titleBarDragsTheWindowAndXClosesIt() throws Exception {
        JPanel titlePanel = (JPanel) button(home.getContentPane(), "X").getParent();
        Point before = home.getLocation();
        // The press is at x 10 and the drag ends at x 40 in panel coordinates, so the window's x
        // must grow by 40 - 10 = 30.
        onEdt(() -> {
            titlePanel.dispatchEvent(new MouseEvent(titlePanel, MouseEvent.MOUSE_PRESSED,
                    System.currentTimeMillis(), 0, 10, 10, 1, false, MouseEvent.BUTTON1));
            Point onScreen = titlePanel.getLocationOnScreen();
            titlePanel.dispatchEvent(new MouseEvent(titlePanel, MouseEvent.MOUSE_DRAGGED,
                    System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, 40, 30,
                    onScreen.x + 40, onScreen.y + 30, 1, false, MouseEvent.NOBUTTON));
        });
        assertNotEquals(before, home.getLocation());
        assertEquals(before.x + 30, home.getLocation().x);

        onEdt(() -> button(home.getContentPane(), "X").doClick());
        assertFalse(home.isDisplayable());
    }
}
