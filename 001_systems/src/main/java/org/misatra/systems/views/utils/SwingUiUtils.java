package org.misatra.systems.views.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.SecondaryLoop;
import java.awt.Toolkit;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

import org.misatra.systems.views.hik.HikSettingsForm;

/**
 * Layout and widget helpers for the Swing forms.
 */
public class SwingUiUtils {

    public static JTextField addFieldToFrame(JFrame frame, String labelText) {
        JLabel label = new JLabel(labelText + ": ");
        JTextField field = new JTextField(15);
        frame.add(label);
        frame.add(field);
        return field;
    }

    /**
     * Waits, with the window still answering, until the user presses Enter in the new field, then
     * returns what they typed.
     */
    public static String addField(JFrame frame, String labelText) {
        JTextField textField = addFieldToFrame(frame, labelText);
        frame.revalidate();
        SecondaryLoop entered = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        textField.addActionListener(e -> entered.exit());
        entered.enter();
        return textField.getText();
    }

    /**
     * Adds a label and a text field on a new row, incrementing the form's gridY, at columns gridX
     * and gridX+1. The shared gbc is changed and left in that state.
     */
    public static JTextField addFieldToFrame(HikSettingsForm hikSettingsForm, String labelText, String fieldValue, JPanel panel, GridBagConstraints gbc) {
        // Label
        JLabel label = new JLabel(labelText + ":        ");
        label.setFont(new Font("Segoe UI", Font.BOLD, 13));
        label.setForeground(new Color(60, 63, 65));

        // Text Field
        JTextField field = new JTextField(20);
        field.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        field.setForeground(new Color(33, 33, 33));
        field.setBackground(Color.WHITE);


        //Field borders
        Border innerPadding = BorderFactory.createEmptyBorder(4, 6, 4, 6); // top, left, bottom, right
        Border outerNormal = BorderFactory.createLineBorder(new Color(190, 196, 204), 1, true);
        Border outerHover = BorderFactory.createLineBorder(new Color(100, 149, 237), 1, true);
        Border normalBorder = BorderFactory.createCompoundBorder(outerNormal, innerPadding);
        Border hoverBorder = BorderFactory.createCompoundBorder(outerHover, innerPadding);

        // Apply initial border
        field.setBorder(normalBorder);
        field.setHorizontalAlignment(JTextField.LEFT);

        // Placeholder setup
        if (fieldValue != null && !fieldValue.isEmpty()) {
            field.setText(fieldValue);
        } else {
            field.setForeground(Color.GRAY);
            field.setText("Required");
        }

        // Hover effect
        field.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseEntered(MouseEvent e) {
                // While the field has focus it keeps the highlight border, so mouse movement must
                // not reset it.
                if (!field.isFocusOwner()) {
                    field.setBorder(hoverBorder);
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                if (!field.isFocusOwner()) {
                    field.setBorder(normalBorder);
                }
            }
        });

        // Focus listener for placeholder effect
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Only exactly "Required" is cleared, so a real value equal to that word is also
                // wiped on focus.
                if (field.getText().equals("Required")) {
                    field.setText("");
                    field.setForeground(Color.BLACK);
                }
                field.setBorder(hoverBorder);
            }

            @Override
            public void focusLost(FocusEvent e) {
                // Whitespace-only input is turned back into the placeholder when focus leaves.
                if (field.getText() == null || field.getText().trim().isEmpty()) {
                    field.setText("Required");
                    field.setForeground(Color.GRAY);
                }
                field.setBorder(normalBorder);
            }
        });

        // Layout
        gbc.gridx = hikSettingsForm.gridX;
        gbc.gridy = ++hikSettingsForm.gridY;
        gbc.anchor = GridBagConstraints.LINE_END;
        panel.add(label, gbc);

        gbc.gridx = hikSettingsForm.gridX + 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        panel.add(field, gbc);

        return field;
    }

    /**
     * Returns null only for a null field; otherwise the text with surrounding whitespace removed.
     */
    public static String trimmedJField(JTextField jTextField) {
        if (jTextField != null) {
            return jTextField.getText().trim();
        } else {
            return null;
        }
    }

    /**
     * Shows a modal popup dialog with a message
     *
     * @param parentComponent the frame the dialog belongs to
     * @param title           the dialog title
     * @param message         the message to display
     */
    public static void launchPopUp(JFrame parentComponent, String title, String message) {
        // Modal: setVisible below blocks the caller until the dialog is closed.
        JDialog dialog = new JDialog(parentComponent, title, true);
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(parentComponent);
        dialog.setLayout(new BorderLayout());

        // Message label
        JLabel messageLabel = new JLabel(message, SwingConstants.CENTER);
        dialog.add(messageLabel, BorderLayout.CENTER);

        // Position relative to parent
        dialog.setLocationRelativeTo(parentComponent);
        dialog.setResizable(false);
        dialog.setUndecorated(false); // Allow minimize/close buttons
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        // Show dialog
        dialog.setVisible(true);
    }

    /**
     * Creates a styled outline border with individual thicknesses per side.
     *
     * @param top    thickness of top border in pixels
     * @param left   thickness of left border in pixels
     * @param bottom thickness of bottom border in pixels
     * @param right  thickness of right border in pixels
     * @return a {@code Border} object representing the custom outline
     */
    public static Border createOutlineBorder(int top, int left, int bottom, int right) {
        Border outline = BorderFactory.createMatteBorder(top, left, bottom, right, new Color(190, 196, 204));

        // Inner padding for text
        Border inner = BorderFactory.createEmptyBorder(0, 0, 0, 0); // top, left, bottom, right

        // Final compound border
        return BorderFactory.createCompoundBorder(outline, inner);
    }
}
