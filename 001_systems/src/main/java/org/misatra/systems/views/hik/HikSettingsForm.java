/*
 * Builds the settings card where a user edits the credentials and URLs kept in the settings JSON
 * file, and saves them back. addSettingsPanel reads the file through ClientUtils, fills six fields
 * laid out by SwingUiUtils.addFieldToFrame, and wires Save and Cancel. Save runs
 * saveSettingsToFile, which validates, writes the file and then returns to the "home" card. The
 * gridX and gridY counters are shared with SwingUiUtils, which advances gridY by one row per
 * field, so the buttons land on the row after the last field.
 */
package org.misatra.systems.views.hik;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.misatra.systems.dto.HikApiAuthDTO;
import org.misatra.systems.views.BackgroundServiceHome;
import org.misatra.systems.views.utils.ClientUtils;
import org.misatra.systems.views.utils.GradientButton;
import org.misatra.systems.views.utils.SwingUiUtils;

public class HikSettingsForm {
    private JTextField appKeyField;
    private JTextField appSecretField;
    private JTextField artemisBaseUrlField;
    private JTextField middlewareUrlField;
    private JTextField organizationNameField;
    private JTextField emailField;
    private JButton saveButton;
    private Font labelFont;
    private Font fieldFont;
    /**
     * Row cursor shared with SwingUiUtils.addFieldToFrame, which pre-increments it before each
     * label and field pair; starting at 0, the six fields take rows 1 to 6 and the buttons take
     * row 7.
     */
    public int gridY = 0;
    /**
     * Column of each label; its field goes one column to the right.
     */
    public int gridX = 0;
    /**
     * Owner for the popups shown by saveSettingsToFile; it stays null until setMainFrame is
     * called.
     */
    private JFrame mainFrame;

    public HikSettingsForm() {
        this.labelFont = new Font("Segoe UI", Font.PLAIN, 22);
        this.fieldFont = new Font("Segoe UI", Font.PLAIN, 22);
        initComponents();
    }

    private void initComponents() {

    }

    public JPanel addSettingsPanel(CardLayout cardLayout, JPanel mainPanel) {
        try {
            JPanel panel = new JPanel(new GridBagLayout());
            panel.setBackground(Color.WHITE);
            GridBagConstraints gbc = new GridBagConstraints();
            // Leaves a 10-pixel gap above and below each row and none at the sides.
            gbc.insets = new Insets(10, 0, 10, 0);
            gbc.anchor = GridBagConstraints.WEST;

            // Returns null when the file is new or empty, and a file that can't be read is taken
            // the same way, so a blank DTO is used and every field shows the "Required" placeholder.
            HikApiAuthDTO existingSettings = null;
            try {
                existingSettings = ClientUtils.readFromJsonFile(ClientUtils.HIK_SETTINGS_JSON, HikApiAuthDTO.class);
            } catch (IOException e) {
                System.out.println("ERROR: Failure while reading settings: " + ClientUtils.getFormattedMessage(e));
            }
            if(existingSettings == null) {
                existingSettings = new HikApiAuthDTO();
            }
            // The order of these calls fixes the on-screen row order, since each call takes the
            // next gridY row.
            this.appKeyField = SwingUiUtils.addFieldToFrame(this, "App Key", existingSettings.getAppKey(), panel, gbc);
            this.appSecretField = SwingUiUtils.addFieldToFrame(this, "App Secret", existingSettings.getAppSecret(), panel, gbc);
            this.organizationNameField = SwingUiUtils.addFieldToFrame(this, "Organization Name", existingSettings.getMicroLanName(), panel, gbc);
            this.emailField = SwingUiUtils.addFieldToFrame(this, "Email", existingSettings.getEmail(), panel, gbc);
            this.artemisBaseUrlField = SwingUiUtils.addFieldToFrame(this, "Artemis Base URL", existingSettings.getBasePath(), panel, gbc);
            this.middlewareUrlField = SwingUiUtils.addFieldToFrame(this, "Middleware URL", existingSettings.getMiddlewareUrl(), panel, gbc);

            JButton saveButton = new GradientButton("Save",new Color(0x17578F));
            gbc.gridx = 1;
            // Pre-incremented so the buttons sit below the last field; Cancel reuses this same row
            // in column 0.
            gbc.gridy = ++gridY;
            gbc.anchor = GridBagConstraints.EAST;
            panel.add(saveButton, gbc);

            JButton cancelBtn = new GradientButton("Cancel",new Color(0xcc0000));
            gbc.gridx = 0;
            gbc.gridy = gridY;
            gbc.anchor = GridBagConstraints.LAST_LINE_START;
            panel.add(cancelBtn, gbc);

            // Registered under the name "settings" so the card layout can show it; Cancel switches
            // back to the card named "home" without saving anything.
            mainPanel.add(panel, "settings");
            cancelBtn.addActionListener(e -> cardLayout.show(mainPanel, "home"));
            saveButton.addActionListener(e -> saveSettingsToFile(cardLayout, mainPanel));
            return panel;
        } catch (Exception e) {
            String message = ClientUtils.getFormattedMessage(e);
            System.out.println("ERROR: Failure while adding settings panel: " + message);
            // This fallback panel is not added to mainPanel, so no "settings" card exists in that
            // case.
            return new JPanel();
        }
    }

    private void saveSettingsToFile(CardLayout cardLayout, JPanel mainPanel) {
        try {
            // Text is read raw and trimmed, so a field still showing the grey placeholder yields
            // the literal string "Required".
            String appKey = SwingUiUtils.trimmedJField(this.appKeyField);
            String appSecret = SwingUiUtils.trimmedJField(this.appSecretField);
            String artemisBaseUrl = SwingUiUtils.trimmedJField(this.artemisBaseUrlField);
            String organizationName = SwingUiUtils.trimmedJField(this.organizationNameField);
            String email = SwingUiUtils.trimmedJField(this.emailField);
            String middlewareUrl = SwingUiUtils.trimmedJField(this.middlewareUrlField);

            // Arguments are positional and follow a different order from the screen: both URLs
            // come before organization name and email.
            HikApiAuthDTO hikSettings = new HikApiAuthDTO(appKey, appSecret, artemisBaseUrl, middlewareUrl, organizationName, email);
            // Throws on the first missing or bad value, so nothing is written unless every check
            // passes.
            ClientUtils.validateHikApiAuthDTO(hikSettings);
            ClientUtils.writeToJsonFile(hikSettings, ClientUtils.HIK_SETTINGS_JSON);

            // The popup is modal, so the switch to the home card happens only after the user
            // closes it.
            SwingUiUtils.launchPopUp(this.mainFrame, "Message", "Settings saved successfully!");
            cardLayout.show(mainPanel, "home");
        } catch (IOException ex) {
            // Unlike the branch below, this message is neither cut to 100 characters nor logged.
            SwingUiUtils.launchPopUp(this.mainFrame, "Failure", "Failed to save hikSettings: " + ex.getMessage());
        } catch (Exception ex) {
            String message = ClientUtils.getFormattedMessage(ex);
            SwingUiUtils.launchPopUp(this.mainFrame, "Failure", "Action Failed: " + message);
            System.out.println("ERROR: Failed to save hikSettings: " + message);
        }
    }

    private void backToHomePage(ActionEvent e) {
        SwingUtilities.invokeLater(() -> new BackgroundServiceHome().setVisible(true));
    }

    public Font getLabelFont() {
        return labelFont;
    }

    public void setLabelFont(Font labelFont) {
        this.labelFont = labelFont;
    }

    public Font getFieldFont() {
        return fieldFont;
    }

    public void setFieldFont(Font fieldFont) {
        this.fieldFont = fieldFont;
    }

    public JFrame getMainFrame() {
        return mainFrame;
    }

    public void setMainFrame(JFrame mainFrame) {
        this.mainFrame = mainFrame;
    }
}
