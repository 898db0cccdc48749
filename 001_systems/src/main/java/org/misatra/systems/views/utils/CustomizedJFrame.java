package org.misatra.systems.views.utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.LineBorder;

/**
 * Highly customizable Jframe
 */
public abstract class CustomizedJFrame extends JFrame {
    private String title;
    private String iconPath;      //path of the icon image file
    private Color titleBackgroundColor;
    private Color titleForegroundColor;
    private String titleFontType;
    private int titleBarHeight;
    private String jsonFilePath;

    /**
     * Constructor for the CustomizedJFrame.
     * It initializes the frame properties and components.
     *
     * @param title The title of the frame.
     */
    public CustomizedJFrame(String title) {
        // This runs before any field is set, so subclasses must set iconPath here; it is read just
        // below. Overridden fields set by the subclass constructor are not in place yet.
        setFrameProperties();
        this.titleForegroundColor = Color.WHITE;
        this.titleBackgroundColor = new Color(0x17578F);
        this.titleFontType = "Segoe UI";
        this.titleBarHeight = 30;

        // With a null iconPath, ImageIcon(String) throws before the try block, so the frame fails
        // to construct.
        ImageIcon icon = new ImageIcon(this.iconPath);
        this.setIconImage(icon.getImage());
        try {
            this.title = title;
            // setUndecorated must come before the frame is displayable. initComponents, which
            // calls setVisible, runs after it for that reason.
            this.setUndecorated(true);
            this.setLayout(new BorderLayout());
            this.setResizable(false);
            // This makes the frame visible before any subclass constructor body has run, so
            // subclasses add their content to a frame that is already showing.
            initComponents();
        } catch (Exception e) {
            String message = ClientUtils.getFormattedMessage(e);
            System.out.println("ERROR: Initializing Customized JFrame: " + message);
        }
    }

    /**
     * Initializes the main components of the frame.
     * Sets the frame to be visible and centered.
     */
    private void initComponents() {
        this.setLocationRelativeTo(null);
        this.setVisible(true);
    }

    /**
     * Creates and configures the title panel with an icon, title label, and close button.
     * It also adds draggable functionality to the title panel.
     *
     * @return The configured title panel.
     */
    protected JPanel createTitlePanel() {
        JPanel titlePanel = new JPanel();
        titlePanel.setBorder(SwingUiUtils.createOutlineBorder(1, 1, 0, 1));
        titlePanel.setLayout(new BorderLayout());
        // getWidth is 0 until the frame is sized; BorderLayout stretches NORTH and SOUTH panels
        // horizontally anyway, so only the height matters.
        titlePanel.setPreferredSize(new Dimension(this.getWidth(), this.titleBarHeight));

        JLabel titleLabel = getTitleLabel();
        ImageIcon icon = new ImageIcon(iconPath);
        // The icon is scaled to a width of 35 and the title bar height, for example 35x30 with the
        // default height.
        Image scaledImage = icon.getImage().getScaledInstance(35, titleBarHeight, Image.SCALE_SMOOTH); // Adjust size
        ImageIcon scaledIcon = new ImageIcon(scaledImage);
        JLabel iconLabel = new JLabel(scaledIcon);
        JButton closeButton = getCloseBtn();
        closeButton.setFocusPainted(false);
        closeButton.setBorder(new LineBorder(null, 0, false));
        closeButton.setPreferredSize(new Dimension(40, 40));
        closeButton.addActionListener(e -> this.dispose());
        titlePanel.add(iconLabel, BorderLayout.WEST);
        titlePanel.add(titleLabel, BorderLayout.CENTER);
        titlePanel.add(closeButton, BorderLayout.EAST);

        // Holds the press point inside the panel. While dragging, the window's top-left is set to
        // the screen point minus this offset, so the grab point stays under the cursor.
        Point dragOffset = new Point();
        //Adds a MouseListener to the title panel.
        titlePanel.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                dragOffset.setLocation(e.getPoint());
            }
        });

        //Adds a MouseMotionListener to the title panel.
        //This listener makes the frame draggable.
        titlePanel.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent e) {
                Point current = e.getLocationOnScreen();
                // This assumes the panel starts at the frame's top-left. Otherwise the frame jumps
                // by the panel's offset on the first drag.
                CustomizedJFrame.this.setLocation(current.x - dragOffset.x, current.y - dragOffset.y);
            }
        });
        return titlePanel;
    }

    /**
     * Creates the title label with a gradient background.
     * The gradient is created using the `titleBackgroundColor` and its lighter/darker variants.
     * 
     * This method override's the `paintComponent` method of the JLabel to draw
     * the gradient background and a semi-transparent highlight effect.
     *
     * @return The configured title label.
     */
    private JLabel getTitleLabel() {
        // The leading spaces pad the text away from the icon.
        JLabel titleLabel = new JLabel("   " + this.title) {
            @Override
            protected void paintComponent(Graphics g) {
                // Painting is done on a copy of the Graphics, so changing the paint does not leak
                // into super.paintComponent, which draws the text on top.
                Graphics2D g2 = (Graphics2D) g.create();
                Color brighter = titleBackgroundColor.brighter();
                Color darker = titleBackgroundColor.darker();
                GradientPaint gradient = new GradientPaint(
                        0, 0, darker,
                        0, getHeight(), brighter
                );
                g2.setPaint(gradient);
                g2.fillRect(0, 0, getWidth(), getHeight());

                GradientPaint highlight = new GradientPaint(
                        0, 0, new Color(255, 255, 255, 80),  // Semi-transparent white
                        0, getHeight() / 2f, new Color(255, 255, 255, 0)  // Transparent
                );
                g2.setPaint(highlight);
                // The white highlight fades from alpha 80 to 0 over the top half only, giving a
                // glossy look.
                g2.fillRect(0, 0, getWidth(), getHeight() / 2);
                g2.dispose();
                super.paintComponent(g);
                }
            };
        titleLabel.setForeground(this.titleForegroundColor);
        titleLabel.setFont(new Font(this.titleFontType, Font.BOLD, 20));
        return titleLabel;
    }

    /**
     * Creates the close button with a gradient background.
     * The gradient is created using the button's background color and its lighter/darker variants.
     * 
     * This method overrides the `paintComponent` method of the GradientButton to draw
     * the gradient background and a semi-transparent highlight effect.
     *
     * @return The configured close button.
     */
    private GradientButton getCloseBtn() {
        GradientButton closeButton = new GradientButton("X", new Color(204, 0, 0)) {
            @Override
            protected void paintComponent(Graphics g) {
                Graphics2D g2 = (Graphics2D) g.create();

                Color baseColor = this.getBackground();
                Color brighter = baseColor.brighter();
                Color darker = baseColor.darker();
                GradientPaint gradient = new GradientPaint(
                        0, 0, darker,
                        0, getHeight(), brighter
                );
                g2.setPaint(gradient);
                g2.fillRect(0, 0, getWidth(), getHeight());

                GradientPaint highlight = new GradientPaint(
                        0, 0, new Color(255, 255, 255, 80),
                        0, getHeight() / 2f, new Color(255, 255, 255, 0)
                );
                g2.setPaint(highlight);
                g2.fillRect(0, 0, getWidth(), getHeight() / 2);
                g2.dispose();
                super.paintComponent(g);
            }
        };
        closeButton.setFont(new Font(this.titleFontType, Font.PLAIN, 20));
        return closeButton;
    }

    /**
     * Gets the title of the frame.
     *
     * @return The frame title.
     */
    @Override
    public String getTitle() {
        return title;
    }

    /**
     * Sets the title of the frame.
     *
     * @param title The frame title.
     */
    @Override
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Gets the icon path of the frame.
     *
     * @return The icon path.
     */
    public String getIconPath() {
        return iconPath;
    }

    /**
     * Sets the icon path of the frame.
     *
     * @param iconPath The icon path.
     */
    public void setIconPath(String iconPath) {
        this.iconPath = iconPath;
    }

    /**
     * Gets the color for the background of the title bar of the frame.
     *
     * @return The color for the background of the title bar of the frame.
     */
    public Color getTitleBackgroundColor() {
        return titleBackgroundColor;
    }

    /**
     * Sets the color for the background of the title bar of the frame.
     *
     * @param titleBackgroundColor The color for the background of the title bar of the frame.
     */
    public void setTitleBackgroundColor(Color titleBackgroundColor) {
        this.titleBackgroundColor = titleBackgroundColor;
    }

    /**
     * Gets the color for the foreground of the title bar of the frame.
     *
     * @return The color for the foreground of the title bar of the frame.
     */
    public Color getTitleForegroundColor() {
        return titleForegroundColor;
    }

    /**
     * Sets the color for the foreground of the title bar of the frame.
     *
     * @param titleForegroundColor The color for the foreground of the title bar of the frame.
     */
    public void setTitleForegroundColor(Color titleForegroundColor) {
        this.titleForegroundColor = titleForegroundColor;
    }

    /**
     * Gets the font type of the title bar of the frame.
     *
     * @return The font type of the title bar of the frame.
     */
    public String getTitleFontType() {
        return titleFontType;
    }

    /**
     * Sets the font type of the title bar of the frame.
     *
     * @param titleFontType The font type of the title bar of the frame.
     */
    public void setTitleFontType(String titleFontType) {
        this.titleFontType = titleFontType;
    }

    /**
     * Gets the height of the title bar of the frame.
     *
     * @return The height of the title bar of the frame.
     */
    public int getTitleBarHeight() {
        return titleBarHeight;
    }

    /**
     * Sets the height of the title bar of the frame.
     *
     * @param titleBarHeight The height of the title bar of the frame.
     */
    public void setTitleBarHeight(int titleBarHeight) {
        this.titleBarHeight = titleBarHeight;
    }

    /**
     * Gets the path of the jsonFile.
     *
     * @return The path of the jsonFile.
     */
    public String getJsonFilePath() {
        return jsonFilePath;
    }

    /**
     * Sets the path of the jsonFile.
     *
     * @param jsonFilePath The path of the jsonFile.
     */
    public void setJsonFilePath(String jsonFilePath) {
        this.jsonFilePath = jsonFilePath;
    }

    /**
     * Sets essential frame properties that must be implemented by every class that extends CustomizedJFrame.
     */
    public abstract void setFrameProperties();
}
