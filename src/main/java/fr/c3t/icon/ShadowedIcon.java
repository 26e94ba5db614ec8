package fr.c3t.icon;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.Icon;

/**
 * An icon painted over its grey drop shadow (shifted down and right).
 */
public class ShadowedIcon implements Icon {

    /**
     * Shadow shift (in pixels)
     */
    private static final int SHIFT = 2;

    /**
     * The icon
     */
    private final Icon icon;

    /**
     * Creates a shadowed icon
     *
     * @param icon
     *          The icon (null paints nothing)
     */
    public ShadowedIcon(Icon icon) {
        this.icon = icon;
    }

    /**
     * @see Icon#getIconWidth()
     */
    public int getIconWidth() {
        return (icon != null) ? icon.getIconWidth() + SHIFT : 0;
    }

    /**
     * @see Icon#getIconHeight()
     */
    public int getIconHeight() {
        return (icon != null) ? icon.getIconHeight() + SHIFT : 0;
    }

    /**
     * @see Icon#paintIcon(Component, Graphics, int, int)
     */
    public void paintIcon(Component c, Graphics g, int x, int y) {
        if ((icon == null) || (icon.getIconWidth() <= 0) || (icon.getIconHeight() <= 0)) {
            return;
        }
        BufferedImage image = new BufferedImage(icon.getIconWidth(), icon.getIconHeight(),
                BufferedImage.TYPE_INT_ARGB);
        Graphics2D graphics = image.createGraphics();
        icon.paintIcon(c, graphics, 0, 0);
        graphics.dispose();
        BufferedImage shadow = new BufferedImage(image.getWidth(), image.getHeight(),
                BufferedImage.TYPE_INT_ARGB);
        for (int j = 0; j < image.getHeight(); j++) {
            for (int i = 0; i < image.getWidth(); i++) {
                // grey, half as opaque as the icon
                shadow.setRGB(i, j, ((image.getRGB(i, j) >>> 25) << 24) | 0x808080);
            }
        }
        g.drawImage(shadow, x + SHIFT, y + SHIFT, null);
        g.drawImage(image, x, y, null);
    }
}
