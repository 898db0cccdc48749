/*
 * Helpers that search a window's component tree and click buttons whose actions end in a modal
 * popup, then read and close that popup so the test thread can go on.
 */
package org.misatra.systems.views;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/**
 * Finds components in the client's windows and answers the modal popups that its actions open.
 */
class SwingTestSupport {

    /**
     * Searches depth-first in component order, and a matching container comes before its own
     * matches.
     */
    static <T extends Component> List<T> findAll(Container root, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : root.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(findAll((Container) child, type));
            }
        }
        return found;
    }

    /**
     * Only a showing button with exactly this text counts, so controls on hidden views are
     * skipped.
     */
    static AbstractButton button(Container root, String text) {
        return findAll(root, AbstractButton.class).stream()
                .filter(b -> text.equals(b.getText()) && b.isShowing())
                .findFirst().orElseThrow(() -> new AssertionError("No visible button " + text));
    }

    /**
     * invokeAndWait throws an Error when called on the event thread, so only the test thread may
     * call this.
     */
    static void onEdt(Runnable runnable) throws Exception {
        SwingUtilities.invokeAndWait(runnable);
    }

    /**
     * Clicks the button on the event thread, waits for the modal popup it opens, closes it and
     * returns its message once the action has finished.
     */
    static String clickAndClosePopup(AbstractButton button, long timeoutMillis) throws Exception {
        // Uses invokeLater because a modal popup blocks doClick until it is closed, and waiting
        // for it here would never return.
        SwingUtilities.invokeLater(button::doClick);
        long end = System.currentTimeMillis() + timeoutMillis;
        while (System.currentTimeMillis() < end) {
            // Any showing JDialog counts, checked every 50 ms until the deadline.
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing()) {
                    String message = messageOf((JDialog) window);
                    onEdt(window::dispose);
                    // Lets the action, freed by the dispose, finish its event-thread work before
                    // the caller checks its results.
                    onEdt(() -> { });
                    return message;
                }
            }
            Thread.sleep(50);
        }
        fail("No popup after clicking " + button.getText());
        return null;
    }

    /**
     * A JOptionPane gives its message, while other dialogs give their label texts joined without
     * separators.
     */
    private static String messageOf(JDialog dialog) {
        List<JOptionPane> panes = findAll(dialog.getContentPane(), JOptionPane.class);
        if (!panes.isEmpty()) {
            return String.valueOf(panes.get(0).getMessage());
        }
        StringBuilder text = new StringBuilder();
        for (JLabel label : findAll(dialog.getContentPane(), JLabel.class)) {
            text.append(label.getText());
        }
        return text.toString();
    }
}
