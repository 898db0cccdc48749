/*
 * Builds Swing form pieces: plain label-and-field pairs added to a frame, a styled settings field
 * with a gray "Required" placeholder and border feedback, a modal message dialog and a matte
 * outline border. The styled field takes its GridBagLayout row from the counter on the
 * ServiceSettingsForm it is given, so successive calls on one form stack rows downward. addField
 * blocks the caller until Enter is pressed, and launchPopUp until the dialog is closed.
 */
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

import org.misatra.systems.views.settings.ServiceSettingsForm;

public class SwingUiUtils {

    /**
     * Where the label and field end up depends on the frame's own layout manager.
     */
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
    public static String addField(JFrame frame, String labelText){
        JTextField textField = SwingUiUtils.addFieldToFrame(frame, labelText);
        // Lays out the new components so they show before the wait starts.
        frame.revalidate();
        SecondaryLoop entered = Toolkit.getDefaultToolkit().getSystemEventQueue().createSecondaryLoop();
        // Attached before enter so that Enter, which fires a JTextField's action, ends the loop.
        textField.addActionListener(e -> entered.exit());
        // Blocks here while events keep being dispatched, so the window stays responsive; each
        // call adds another field.
        entered.enter();
        return textField.getText();
    }

    /**
     * A null or empty fieldValue shows the gray placeholder "Required", and a caller reading the
     * field must treat that text as empty.
     */
    public static JTextField addFieldToFrame(ServiceSettingsForm serviceSettingsForm, String labelText, String fieldValue, JPanel panel, GridBagConstraints gbc) {
        // Label
        JLabel label = new JLabel(labelText + ":        ");
        label.setFont(new Font("Segoe UI", Font.BOLD, 13));
        label.setForeground(new Color(60, 63, 65));

        // TextField
        JTextField field = new JTextField(20);
        field.setFont(new Font("Segoe UI", Font.PLAIN, 13));
        field.setForeground(new Color(33, 33, 33));
        field.setBackground(Color.WHITE);

        // Inner padding
        Border innerPadding = BorderFactory.createEmptyBorder(4, 6, 4, 6);

        // Outer borders (normal and hover)
        Border outerNormal = BorderFactory.createLineBorder(new Color(190, 196, 204), 1, true);
        Border outerHover = BorderFactory.createLineBorder(new Color(100, 149, 237), 1, true); // Light blue hover

        // Combine outer and inner
        Border normalBorder = BorderFactory.createCompoundBorder(outerNormal, innerPadding);
        Border hoverBorder = BorderFactory.createCompoundBorder(outerHover, innerPadding);

        // Apply initial border
        field.setBorder(normalBorder);
        field.setHorizontalAlignment(SwingConstants.LEFT); // left

        // Initial value or placeholder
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
                // Focus takes priority, so hovering only changes the border of a field that is not
                // focused.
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

        // Focus effect
        field.addFocusListener(new FocusAdapter() {
            @Override
            public void focusGained(FocusEvent e) {
                // Any text equal to the placeholder is treated as the placeholder and cleared,
                // even if the user typed that word.
                if (field.getText().equals("Required")) {
                    field.setText("");
                    field.setForeground(Color.BLACK);
                }
                field.setBorder(hoverBorder);
            }
            @Override
            public void focusLost(FocusEvent e) {
                // Blank or whitespace-only text brings the placeholder back when focus leaves.
                if (field.getText() == null || field.getText().trim().isEmpty()) {
                    field.setText("Required");
                    field.setForeground(Color.GRAY);
                }
                field.setBorder(normalBorder);
            }
        });

        // Layout label and field
        gbc.gridx = serviceSettingsForm.gridX;
        // Pre-increment gives each call the next row: with gridY at 0, label and field land on row
        // 1 and gridY stays 1. The shared gbc is left with gridx at gridX + 1 and a LINE_START
        // anchor.
        gbc.gridy = ++ serviceSettingsForm.gridY;
        gbc.anchor = GridBagConstraints.LINE_END; // Right-aligned
        panel.add(label, gbc);

        gbc.gridx =   serviceSettingsForm.gridX + 1;
        gbc.anchor = GridBagConstraints.LINE_START;
        panel.add(field, gbc);

        return field;
    }

    /**
     * A null field gives null; an untouched styled field gives "Required", not an empty string.
     */
    public static String trimmedJField(JTextField jTextField){
        if(jTextField != null){
            return jTextField.getText().trim();
        }
        return null;
    }

    public static void launchPopUp(JFrame frame, String title, String message) {
        // Modal, so setVisible(true) below returns only once the dialog is closed.
        JDialog dialog = new JDialog(frame, title, true);
        dialog.setSize(300, 150);
        dialog.setLocationRelativeTo(frame);
        dialog.setLayout(new BorderLayout());

        JLabel label = new JLabel(message, SwingConstants.CENTER);
        dialog.add(label, BorderLayout.CENTER);

        dialog.setLocationRelativeTo(frame);
        dialog.setResizable(false);
        dialog.setUndecorated(false); // Set to true if you want no title bar
        dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);

        dialog.setVisible(true);
    }

    public static Border createOutlineBorder(int top, int left, int bottom, int right){
        // Only sides with a nonzero width are drawn, so (0, 0, 1, 0) gives a single bottom line;
        // the zero empty border adds no padding.
        Border outline = BorderFactory.createMatteBorder(top, left, bottom, right, new Color(190, 196, 204));
        Border inner = BorderFactory.createEmptyBorder(0, 0, 0, 0);
        return BorderFactory.createCompoundBorder(outline, inner);
    }



}
