/*
 * Checks that addField, run on the event thread, puts a text field in the frame and returns what
 * is typed once the field's action fires.
 */
package org.misatra.systems.views;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.misatra.systems.views.SwingTestSupport.findAll;
import static org.misatra.systems.views.SwingTestSupport.onEdt;

import java.awt.FlowLayout;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.misatra.systems.views.utils.SwingUiUtils;

class SwingUiUtilsTest {

    @Test
    void addFieldReturnsWhatTheUserEnters() throws Exception {
        JFrame frame = new JFrame();
        frame.setLayout(new FlowLayout());
        CompletableFuture<String> entry = new CompletableFuture<>();
        // invokeLater leaves the test thread free to fill the field while addField waits for
        // input.
        SwingUtilities.invokeLater(() -> entry.complete(SwingUiUtils.addField(frame, "City")));

        List<JTextField> fields = new CopyOnWriteArrayList<>();
        // Polls up to 100 times at 50 ms each, about five seconds, for the field to appear.
        for (int i = 0; i < 100 && fields.isEmpty(); i++) {
            Thread.sleep(50);
            onEdt(() -> fields.addAll(findAll(frame.getContentPane(), JTextField.class)));
        }
        assertFalse(fields.isEmpty(), "No field added");
        onEdt(() -> {
            fields.get(0).setText("Gulu");
            // postActionEvent fires the field's action as Enter would.
            fields.get(0).postActionEvent();
        });
        assertEquals("Gulu", entry.get(10, TimeUnit.SECONDS));
        onEdt(frame::dispose);
    }
}
