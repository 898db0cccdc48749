/*
 * Builds the main window of a desktop control panel for a Windows background process and handles
 * its buttons. The frame holds a card layout with a "home" card built here and a "settings" card
 * added by a shared settings form. refreshFrame rebuilds both cards and the content pane, so
 * labels and button colors pick up the current state. Start and stop run batch scripts found next
 * to the running jar, the running state comes from tasklist, and the two sync buttons set flags in
 * the JSON prompt file.
 */
package org.misatra.systems.views;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;

import org.misatra.systems.BackgroundServiceApp;
import org.misatra.systems.dto.UserPromptsDTO;
import org.misatra.systems.views.hik.HikSettingsForm;
import org.misatra.systems.views.utils.ClientUtils;
import org.misatra.systems.views.utils.CustomizedJFrame;
import org.misatra.systems.views.utils.GradientButton;
import org.misatra.systems.views.utils.InternetConnectivityUtils;
import org.misatra.systems.views.utils.SwingUiUtils;
import org.misatra.systems.views.utils.WelcomeLabel;

public class BackgroundServiceHome extends CustomizedJFrame {

    /**
     * Static, so every frame shares one settings form; each initComponents call adds its settings
     * card to the newly built main panel.
     */
    private static final HikSettingsForm settingsForm = new HikSettingsForm();
    /**
     * Stays null if the jar location cannot be resolved; a File built from a null parent and a
     * child name is just the bare name, so the scripts would then be looked up relative to the
     * working directory.
     */
    private File installDir;

    public BackgroundServiceHome() {
        super("Northwind Middleware Service");
        setSize(535, 400);
        setDefaultCloseOperation(EXIT_ON_CLOSE);
        setLocationRelativeTo(null);
        // The connectivity check is triggered before the components are built, which read the
        // connection state for the welcome label.
        InternetConnectivityUtils.triggerInternetConnCheck();
        initComponents();

        // Set initial installation directory (where jar is located)
        try {
            // Turns the code source location into a URI and then a Path; its parent is the folder
            // holding the jar, where the batch scripts are expected.
            Path jarPath = Paths.get(BackgroundServiceApp.class.getProtectionDomain()
                    .getCodeSource().getLocation().toURI());
            this.installDir = jarPath.getParent().toFile();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh card layout, main panel and title panel on every call and replaces the
     * content pane, so refreshFrame can call it again to redraw the whole window from the current
     * state.
     */
    private void initComponents() {
        CardLayout cardLayout = new CardLayout();
        JPanel titlePanel = super.createTitlePanel();
        JPanel mainPanel = new JPanel(cardLayout);
        mainPanel.setBorder(SwingUiUtils.createOutlineBorder(1, 1, 1, 1));

        addHomePanel(cardLayout, mainPanel, titlePanel);
        settingsForm.addSettingsPanel(cardLayout, mainPanel);

        JPanel rootPanel = new JPanel(new BorderLayout());
        rootPanel.add(titlePanel, BorderLayout.NORTH);
        rootPanel.add(mainPanel, BorderLayout.CENTER);
        setContentPane(rootPanel);
        // The home card is shown first; the settings card is only reached through the settings
        // button.
        cardLayout.show(mainPanel, "home");
    }

    private JPanel addHomePanel(CardLayout cardLayout, JPanel mainPanel, JPanel titlePanel) {
        // The process state is read once here, so the button label and color show the state at
        // build time and change only after a rebuild.
        final boolean serviceIsRunning = serviceIsRunning();

        JPanel homePanel = new JPanel(new BorderLayout());
        homePanel.setBackground(Color.WHITE);

        JPanel updateButtonsPanel = new JPanel();
        updateButtonsPanel.setBackground(homePanel.getBackground());

        JButton updateOrgsBtn = new GradientButton("Sync Departments", new Color(0x17578F));
        JButton updatePersonsBtn = new GradientButton("Sync Persons", new Color(0x318F17));

        updateButtonsPanel.add(updatePersonsBtn, BorderLayout.WEST);
        updateButtonsPanel.add(updateOrgsBtn, BorderLayout.EAST);

        JLabel welcomeLabel = getWelcomeLabel();

        JButton refreshButton = new GradientButton("Refresh", new Color(0x676B6C));
        // Example: if the process is running, the button reads "Stop Service" in red (204, 0, 0);
        // otherwise it reads "Start Service" in green 0x318F17.
        JButton startOrStopServiceBtn = new GradientButton((serviceIsRunning ? "Stop" : "Start") + " Service",
                serviceIsRunning ? new Color(204, 0, 0) : new Color(0x318F17));
        JButton settingsButton = new GradientButton("Service Settings", new Color(0x17578F));

        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.setBackground(homePanel.getBackground());

        JPanel leftButtonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 10, 5));
        leftButtonPanel.setBackground(homePanel.getBackground());
        leftButtonPanel.add(startOrStopServiceBtn);
        leftButtonPanel.add(refreshButton);

        JPanel rightButtonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT, 10, 5));
        rightButtonPanel.setBackground(homePanel.getBackground());
        rightButtonPanel.add(settingsButton);

        buttonPanel.add(leftButtonPanel, BorderLayout.WEST);
        buttonPanel.add(rightButtonPanel, BorderLayout.EAST);

        homePanel.add(updateButtonsPanel, BorderLayout.NORTH);
        homePanel.add(welcomeLabel, BorderLayout.CENTER);
        homePanel.add(buttonPanel, BorderLayout.SOUTH);

        mainPanel.add(homePanel, "home");

        // openHikSettingsForm runs now, while the panel is built, so its title change and
        // connectivity check happen at build time; only the returned lambda runs on click.
        settingsButton.addActionListener(openHikSettingsForm(cardLayout, mainPanel, titlePanel));
        refreshButton.addActionListener(e -> refreshFrame());
        updateOrgsBtn.addActionListener(e -> updateHikOrgs());
        updatePersonsBtn.addActionListener(e -> updateHikPersons());
        startOrStopServiceBtn.addActionListener(e -> startOrStopService());

        return homePanel;
    }

    /**
     * Loads the stored flags, sets the persons flag, and saves the whole object back, so the
     * departments flag keeps its stored value; any failure while reading or writing shows an error
     * dialog instead of the success dialog.
     */
    private void updateHikPersons() {
        try {
            // Read existing userPrompts from JSON file
            UserPromptsDTO userPrompts = ClientUtils.readFromJsonFile(ClientUtils.USER_PROMPTS_JSON, UserPromptsDTO.class);

            // Update updateHikPersons property
            userPrompts.setUpdateHikPersons(true);

            // Write back to JSON file
            ClientUtils.writeToJsonFile(userPrompts, ClientUtils.USER_PROMPTS_JSON);

            JOptionPane.showMessageDialog(this,
                    "Persons updated successfully!",
                    "Success",
                    JOptionPane.INFORMATION_MESSAGE);

            // Refresh UI
            refreshFrame();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "Failed to update persons: " + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Same read, set and write sequence as updateHikPersons, but it sets only the departments
     * flag.
     */
    private void updateHikOrgs() {
        try {
            // Read existing userPrompts from JSON file
            UserPromptsDTO userPrompts = ClientUtils.readFromJsonFile(ClientUtils.USER_PROMPTS_JSON, UserPromptsDTO.class);

            // Update updateHikOrgs property
            userPrompts.setUpdateHikOrgs(true);

            // Write back to JSON file
            ClientUtils.writeToJsonFile(userPrompts, ClientUtils.USER_PROMPTS_JSON);

            JOptionPane.showMessageDialog(this,
                    "Departments updated successfully!",
                    "Success",
                    JOptionPane.INFORMATION_MESSAGE);

            // Refresh UI
            refreshFrame();

        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "Failed to update departments: " + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    private void startOrStopService() {
        // The state is checked again at click time rather than taken from the button label, which
        // may be out of date since the last rebuild.
        final boolean serviceIsRunning = serviceIsRunning();
        if (serviceIsRunning) {
            stopService();
        } else {
            startService();
        }
    }

    /**
     * Runs stop_service.bat with its own folder as the working directory, so relative paths inside
     * the script resolve there; waitFor blocks the event thread until the script exits.
     */
    private void stopService() {
        try {
            // Execute stop_service.bat
            File batchFile = new File(installDir, "stop_service.bat");
            ProcessBuilder pb = new ProcessBuilder(batchFile.getAbsolutePath());
            pb.directory(batchFile.getParentFile());

            Process process = pb.start();
            int exitCode = process.waitFor();

            // Exit code 0 shows success and rebuilds the window so the button flips to "Start";
            // any other code is shown in a warning and the window is left as it was.
            if (exitCode == 0) {
                JOptionPane.showMessageDialog(this,
                        "Service Stopped successfully!",
                        "Success",
                        JOptionPane.INFORMATION_MESSAGE);

                // Refresh UI
                refreshFrame();
            } else {
                JOptionPane.showMessageDialog(this,
                        "Failed to stop service (Error code " + exitCode + ")",
                        "Warning",
                        JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "Failed to stop service: " + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs launch_service.bat from the install folder with that folder as the working directory,
     * echoes its output to the console, then waits for it to end; the window stays frozen until
     * the script finishes.
     */
    private void startService() {
        try {
            // Execute launch_service.bat
            File batchFile = new File(installDir, "launch_service.bat");
            ProcessBuilder pb = new ProcessBuilder(batchFile.getAbsolutePath());
            pb.directory(batchFile.getParentFile());

            // Start the process
            Process process = pb.start();

            // Echo the script's output until it ends
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    System.out.println(line);
                }
            }

            int exitCode = process.waitFor();

            if (exitCode == 0) {
                JOptionPane.showMessageDialog(this,
                        "Service Started successfully!",
                        "Success",
                        JOptionPane.INFORMATION_MESSAGE);

                // Refresh UI
                refreshFrame();
            } else {
                JOptionPane.showMessageDialog(this,
                        "Failed to start service (Error code " + exitCode + ")",
                        "Warning",
                        JOptionPane.WARNING_MESSAGE);
            }
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this,
                    "Failed to start service: " + e.getMessage(),
                    "Error",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Runs the Windows tasklist command filtered to one image name and reports whether that name
     * appears in its output; any exception counts as not running.
     */
    private static boolean serviceIsRunning() {
        // Checks if the service is running using tasklist
        try {
            // Error output is merged into standard output, so a message written to either stream
            // ends up in the same text that is searched below.
            Process process = new ProcessBuilder("tasklist", "/FI", "IMAGENAME eq PLanS.exe")
                    .redirectErrorStream(true)
                    .start();
            // The "\\A" delimiter makes the whole stream one token, so next() returns all the
            // output at once; if there is no output, the empty string is used and the check gives
            // false.
            java.util.Scanner s = new java.util.Scanner(process.getInputStream()).useDelimiter("\\A");
            String output = s.hasNext() ? s.next() : "";
            s.close();
            return output.contains("PLanS.exe");
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private static JLabel getWelcomeLabel() {
        InternetConnectivityUtils.triggerInternetConnCheck();
        // The label is styled from both the connection state and a fresh process check, so it can
        // differ from the start/stop button if the state changes in between.
        return WelcomeLabel.createStyledLabel(InternetConnectivityUtils.isInternetConnected(), serviceIsRunning());
    }

    private ActionListener openHikSettingsForm(CardLayout cardLayout, JPanel mainPanel, JPanel titlePanel) {
        // These calls change the frame title and create a new title panel as soon as this method
        // is called, not when the settings button is clicked.
        super.setTitle("Background Service Settings");
        titlePanel = super.createTitlePanel();

        InternetConnectivityUtils.triggerInternetConnCheck();
        return e -> cardLayout.show(mainPanel, "settings");
    }

    @Override
    public void setFrameProperties() {
        // Gives the frame its icon file name.
        super.setIconPath("misatra-logo.png");
    }

    /**
     * After initComponents swaps in a new content pane, revalidate lays it out again and repaint
     * draws it.
     */
    private void refreshFrame() {
        initComponents();
        revalidate();
        repaint();
    }
}
