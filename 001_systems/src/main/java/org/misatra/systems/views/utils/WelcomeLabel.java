/*
 * Builds the welcome banner as a single HTML JLabel: a heading plus internet and service status
 * lines, each value coloured green when true and red when false. The HTML is fixed at creation, so
 * showing a changed status needs a new label from createStyledLabel.
 */
package org.misatra.systems.views.utils;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.JLabel;
import javax.swing.SwingConstants;

public class WelcomeLabel {
    /**
     * @param internetConnected The status of internet connectivity
     * @param serviceRunning    Whether the service is running
     */
    public static JLabel createStyledLabel(boolean internetConnected, boolean serviceRunning) {
        // Change color based on status
        String internetStatus = internetConnected ?
                "<span style='color: #28a745; font-weight: bold;'>Connected</span>" :
                "<span style='color: #dc3545; font-weight: bold;'>Disconnected</span>";

        // Uses the same green and red scheme as the internet status, with Running or Stopped as
        // the text.
        String serviceStatus = serviceRunning ?
                "<span style='color: #28a745; font-weight: bold;'>Running</span>" :
                "<span style='color: #dc3545; font-weight: bold;'>Stopped</span>";

        // HTML styling
        String htmlText = "<html>" +
                "<div style='text-align: center; font-family: Segoe UI, Arial, sans-serif;'>" +
                "<h2 style='margin: 0; font-size: 16px; color: #1a1a1a;'>Welcome to <span style='color: #007bff;'>Northwind HIK Client</span></h2>" +
                "<p style='font-size: 9px; margin-top: 10px; color: #555;'>Internet Status: " + internetStatus + "</p>" +
                "<p style='font-size: 9px; margin-top: 10px; color: #555;'>Service Status: " + serviceStatus + "</p>" +
                "</div>" +
                "</html>";

        JLabel label = new JLabel(htmlText, SwingConstants.CENTER);
        // Opaque must be set, or the white background would not be painted.
        label.setOpaque(true);
        label.setBackground(Color.WHITE);
        // Fixes the preferred size at 400 by 100 pixels regardless of text length.
        label.setPreferredSize(new Dimension(400, 100));
        return label;
    }
}
