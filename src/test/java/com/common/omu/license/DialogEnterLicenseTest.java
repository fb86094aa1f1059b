/*
 * Tests the dialogs for entering a new licence through their real Swing components.
 * performEnterNewLicense runs on a pool thread, while the test thread finds each dialog by title,
 * fills in the key field and presses buttons on the event thread. Both tests set the
 * license.server property. One points it at the stub server, which refuses every key. The other
 * points it at a loopback port that was just freed, so nothing answers there.
 */
package com.common.omu.license;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import licenseserver.LicenseServerStub;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Drives the real dialogs through their components; needs a display (xvfb-run where there is none). */
class DialogEnterLicenseTest {
    @TempDir
    Path dir;

    /**
     * Polls every 50 ms, up to 200 times (about ten seconds), for a showing JDialog whose title
     * matches exactly. The title is what tells the prompt, the error box and the question apart
     * among all open windows.
     */
    private static JDialog waitFor(String title) throws InterruptedException
    {
        for(int i = 0; i < 200; i++)
        {
            for(Window w : Window.getWindows())
            {
                if(w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle()))
                {
                    return (JDialog) w;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("No dialog titled " + title);
    }

    /**
     * Lists every descendant depth first, recursing into each child that is a Container; a
     * component with no children adds nothing.
     */
    private static List<Component> components(Container container)
    {
        List<Component> all = new ArrayList<>();
        for(Component c : container.getComponents())
        {
            all.add(c);
            if(c instanceof Container)
            {
                all.addAll(components((Container) c));
            }
        }
        return all;
    }

    private static <T> T find(Window window, Class<T> type)
    {
        // Takes the first match in that depth-first order and fails the test with
        // NoSuchElementException when there is none.
        return components(window).stream().filter(type::isInstance).map(type::cast).findFirst().orElseThrow();
    }

    private static void click(Window window, String text)
    {
        JButton button = components(window).stream().filter(c -> c instanceof JButton && text.equals(((JButton) c).getText()))
                .map(JButton.class::cast).findFirst().orElseThrow();
        // Uses invokeLater rather than invokeAndWait because the click can open a modal dialog,
        // and waiting for the click to finish would then block the test thread until that dialog
        // closed.
        SwingUtilities.invokeLater(button::doClick);
    }

    private static String message(Window box)
    {
        // String.valueOf lets a message that is not a String still be compared as text.
        return String.valueOf(find(box, JOptionPane.class).getMessage());
    }

    @Test
    void refusedKeyAsksToTryAgainAndNoEndsWithoutSaving() throws Exception
    {
        // Port 0 lets the stub take any free port.
        HttpServer server = LicenseServerStub.start(0);
        try
        {
            System.setProperty("license.server", "http://127.0.0.1:" + server.getAddress().getPort());
            Path file = dir.resolve("license.dat");
            LicenseHelper helper = new LicenseHelper(null, file.toString());
            // The call blocks while its modal dialogs are open, so it runs off the test thread and
            // gives its result through the future.
            CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(helper::performEnterNewLicense);

            JDialog prompt = waitFor("Validate User");
            // OK with an empty field is refused with an error box, and the prompt stays open
            // behind it.
            click(prompt, "OK");
            JDialog error = waitFor("Error");
            assertTrue(message(error).startsWith("License field is empty"));
            click(error, "OK");
            assertTrue(prompt.isShowing());

            // invokeAndWait makes sure the key is in the field before OK is clicked.
            SwingUtilities.invokeAndWait(() -> find(prompt, JTextField.class).setText("TEST-KEY-1"));
            click(prompt, "OK");
            JDialog question = waitFor("Invalid License");
            assertTrue(message(question).contains("Try again?"));
            // The stub refuses every key, so the helper asks whether to try again; answering No
            // ends with false and no licence file.
            click(question, "No");

            // The bounded wait makes a dialog left open fail the test instead of hanging it.
            assertFalse(result.get(10, TimeUnit.SECONDS));
            assertFalse(Files.exists(file));
        }
        finally
        {
            server.stop(0);
        }
    }

    @Test
    void noServerShowsCannotConnectThenPromptsAgain() throws Exception
    {
        // Binds a free loopback port and closes it straight away, so connecting to that address
        // fails.
        try(ServerSocket socket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress()))
        {
            System.setProperty("license.server", "http://127.0.0.1:" + socket.getLocalPort());
        }
        LicenseHelper helper = new LicenseHelper(null, dir.resolve("license.dat").toString());
        CompletableFuture<Boolean> result = CompletableFuture.supplyAsync(helper::performEnterNewLicense);

        JDialog prompt = waitFor("Validate User");
        SwingUtilities.invokeAndWait(() -> find(prompt, JTextField.class).setText("TEST-KEY-2"));
        click(prompt, "OK");
        JDialog error = waitFor("Error");
        assertTrue(message(error).startsWith("Cannot connect"));
        click(error, "OK");

        // After the connection error the prompt opens again, and Cancel ends the call with false.
        click(waitFor("Validate User"), "Cancel");
        assertFalse(result.get(10, TimeUnit.SECONDS));
    }
}
