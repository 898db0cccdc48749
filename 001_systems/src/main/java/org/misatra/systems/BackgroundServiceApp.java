/*
 * Starts the desktop program by building the home frame and showing it on the Swing event thread.
 */
package org.misatra.systems;

import javax.swing.SwingUtilities;

import org.misatra.systems.views.BackgroundServiceHome;

public class BackgroundServiceApp {
    public static void main(String[] args) {
        SwingUtilities.invokeLater(() -> new BackgroundServiceHome().setVisible(true));
    }
}
