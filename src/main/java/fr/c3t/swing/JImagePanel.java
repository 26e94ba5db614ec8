/*
 * A panel that paints an optional icon image, centred, over its normal background. The image is
 * pinned to the top or left edge when it is larger than the panel in that dimension. Setting a new
 * icon triggers a repaint.
 */
package fr.c3t.swing;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

@SuppressWarnings("serial")
public class JImagePanel extends JPanel {

  //////////////////////
  // Members

  private ImageIcon imageIcon;

  //////////////////////
  // Constructors

  public JImagePanel() {}

  public JImagePanel(final ImageIcon imageIcon) {
    super();
    this.imageIcon = imageIcon;
  }

  // ---------------------------------------------------------------------------
  // Other methods
  // ---------------------------------------------------------------------------

  @Override
  public void paintComponent(final Graphics graphics) {

    super.paintComponent(graphics);

    // Adjust image position if necessary
    if (imageIcon != null) {

      // Size is read on each paint, so the image stays centred when the panel is resized.
      final int width = getWidth();
      final int height = getHeight();

      // Store graphics state
      final Color color = graphics.getColor();

      // Clear previous background if opaque
      if (isOpaque()) {
        graphics.setColor(getBackground());
        graphics.fillRect(0, 0, width, height);
      }

      // Draw image center
      int xi = Math.max(0, (width - imageIcon.getIconWidth()) / 2);
      // For example, a 100-pixel-wide panel with a 40-pixel icon gives x = 30, while a 140-pixel
      // icon gives -20, clamped to 0.
      int yi = Math.max(0, (height - imageIcon.getIconHeight()) / 2);
      // The panel is the ImageObserver, so it is repainted when an image that is still loading
      // arrives.
      graphics.drawImage(imageIcon.getImage(), xi, yi, this);

      // Restore graphics state
      graphics.setColor(color);

    }

  }

  public void setImageIcon(final ImageIcon imageIcon) {
    this.imageIcon = imageIcon;
    repaint();
  }
  public ImageIcon getImageIcon() {
    return imageIcon;
  }

}
