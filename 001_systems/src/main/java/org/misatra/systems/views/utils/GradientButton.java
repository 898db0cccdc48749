package org.misatra.systems.views.utils;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.BorderFactory;
import javax.swing.JButton;

/**
 * A flat button painted with a vertical gradient of its background colour and a glossy white
 * highlight over the top half; the text is white.
 */
public class GradientButton extends JButton {

    /**
     * The text is white on every background colour, and the hand cursor marks the button as
     * clickable.
     */
    public GradientButton(String text, Color color) {
        super(text);
        setBackground(color);
        setForeground(Color.WHITE);
        setFont(new Font("Segoe UI", Font.BOLD, 13));
        setFocusPainted(false);
        // The gradient is painted by paintComponent, so the look and feel must not fill the area.
        setContentAreaFilled(false);
        setBorder(BorderFactory.createEmptyBorder(6, 14, 6, 14));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Painting on a copy keeps the paint settings from leaking into g, which
        // super.paintComponent then uses to draw the text.
        Graphics2D g2 = (Graphics2D) g.create();
        Color baseColor = this.getBackground();
        // The gradient runs from darker at the top to brighter at the bottom of the background
        // colour.
        GradientPaint gradient = new GradientPaint(
                0, 0, baseColor.darker(),
                0, getHeight(), baseColor.brighter()
        );
        g2.setPaint(gradient);
        g2.fillRect(0, 0, getWidth(), getHeight());

        // White at alpha 80 of 255 fades to clear at mid-height. For a height of 31 the gradient
        // ends at 15.5 and the fill covers 15 rows.
        GradientPaint highlight = new GradientPaint(
                0, 0, new Color(255, 255, 255, 80),
                0, getHeight() / 2f, new Color(255, 255, 255, 0)
        );
        g2.setPaint(highlight);
        g2.fillRect(0, 0, getWidth(), getHeight() / 2);
        g2.dispose();
        // This is drawn last so the text lies over the gradient; with the content area unfilled,
        // no background is painted over it.
        super.paintComponent(g);
    }
}
