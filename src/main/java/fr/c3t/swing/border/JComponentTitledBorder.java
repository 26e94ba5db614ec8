package fr.c3t.swing.border;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A TitledBorder with any JComponent as your title.
 */
public class JComponentTitledBorder extends TitledBorder
{
  private Component parentComponent;
  private JComponent component;
  private CellRendererPane cellRendererPane = new CellRendererPane();
  private Rectangle componentLastRectangle;

	public JComponentTitledBorder(JComponent component)
	{
		this(null, component);
	}
	
	public JComponentTitledBorder(Border border, JComponent component)
	{
		this(border, component, TitledBorder.LEFT, TitledBorder.TOP);
	}

	public JComponentTitledBorder(Border border, JComponent component, int titleJustification, int titlePosition)
	{
		super(border, null, titleJustification, titlePosition, null, null);
		if (component == null) {
			throw new NullPointerException("component is null ?!");
		}
		this.component = component;
		if (border == null) {
			this.border = super.getBorder();
		}
	}

    @Override
    public void paintBorder(Component c, Graphics g, int x, int y, int width, int height)
    {
      if (parentComponent != c) {
    	parentComponent = c;
    	MouseEventForwarder forwarder = new MouseEventForwarder();
    	parentComponent.addMouseListener(forwarder);
    	parentComponent.addMouseMotionListener(forwarder);
      }
      Rectangle borderR = new Rectangle(x + 2, y + 2, width - 4, height - 4);
      Insets borderInsets;
      if (border != null) {
        borderInsets = border.getBorderInsets(c);
      } else {
        borderInsets = new Insets(0, 0, 0, 0);
      }
      Insets insets = getBorderInsets(c);
      componentLastRectangle = getComponentRect(new Rectangle(x, y, width, height), insets);
      int diff;
      switch (titlePosition) {
      case DEFAULT_POSITION :
      case TOP :
        diff = insets.top / 2 - borderInsets.top - 2;
        borderR.y += diff;
        borderR.height -= diff;
        break;
      case ABOVE_TOP :
        diff = componentLastRectangle.height + 2;
        borderR.y += diff;
        borderR.height -= diff;
        break;
      case BOTTOM :
        diff = insets.bottom / 2 - borderInsets.bottom - 2;
        borderR.height -= diff;
        break;
      case BELOW_BOTTOM :
        diff = componentLastRectangle.height + 2;
        borderR.height -= diff;
        break;
      default :
        break;
      }
      border.paintBorder(c, g, borderR.x, borderR.y, borderR.width, borderR.height);
      Color col = g.getColor();
      g.setColor(c.getBackground());
      g.fillRect(componentLastRectangle.x, componentLastRectangle.y, componentLastRectangle.width, componentLastRectangle.height);
      g.setColor(col);
      cellRendererPane.paintComponent(g, component, null, componentLastRectangle);
      // a trick to forward events to component
      component.setBounds(componentLastRectangle);
    }

	@Override
	public Insets getBorderInsets(Component c, Insets insets)
	{
		Insets borderInsets;
        if (border != null) {
          borderInsets = border.getBorderInsets(c);
        } else {
          borderInsets = new Insets(0, 0, 0, 0);
        }
		insets.top = 4 + borderInsets.top;
		insets.right = 4 + borderInsets.right;
		insets.bottom = 4 + borderInsets.bottom;
		insets.left = 4 + borderInsets.left;
		if (c == null || component == null) {
			return insets;
        }
        int compHeight = component.getPreferredSize().height;
        switch (titlePosition)
        {
        case ABOVE_TOP :
          insets.top += compHeight + 2;
          break;
        case DEFAULT_POSITION :
        case TOP :
          insets.top += Math.max(compHeight, borderInsets.top) - borderInsets.top;
          break;
        case BELOW_TOP :
          insets.top += compHeight + 2;
          break;
        case ABOVE_BOTTOM :
          insets.bottom += compHeight + 2;
          break;
        case BOTTOM :
          insets.bottom += Math.max(compHeight, borderInsets.bottom) - borderInsets.bottom;
          break;
        case BELOW_BOTTOM :
          insets.bottom += compHeight + 2;
          break;
        default :
          break;
        }

		return insets;
	}

	public JComponent getTitleComponent()
	{
		return component;
	}

	public Rectangle getComponentRect(Rectangle rect, Insets borderInsets)
	{
	  Dimension preferredSize = component.getPreferredSize();
      Rectangle componentRect = new Rectangle(0, 0, preferredSize.width, preferredSize.height);
	  switch (titlePosition)
	  {
	  case ABOVE_TOP :
	    componentRect.y = 2;
		break;
	  case DEFAULT_POSITION :
	  case TOP :
        componentRect.y = (2 + borderInsets.top - 2 - preferredSize.height) / 2;
		break;
	  case BELOW_TOP :
        componentRect.y = borderInsets.top - preferredSize.height - 2;
		break;
	  case ABOVE_BOTTOM :
        componentRect.y = rect.height - borderInsets.bottom + 2;
		break;
	  case BOTTOM :
        componentRect.y = rect.height + (2 - borderInsets.bottom - 2 - preferredSize.height) / 2;
		break;
	  case BELOW_BOTTOM :
        componentRect.y = rect.height - preferredSize.height - 2;
		break;
	  default :
		break;
	  }
	  switch (titleJustification)
	  {
	  case DEFAULT_JUSTIFICATION :
      case LEFT :
        componentRect.x = 5 + borderInsets.left;
	    break;
	  case CENTER :
        componentRect.x = (rect.width - componentRect.width) / 2;
	    break;
      case RIGHT :
        componentRect.x = rect.width - borderInsets.right - 5 - componentRect.width;
	    break;
	  default :
	    break;
	  }
      return componentRect;
	}
	
	protected void repaintBorder() {
	  if ((componentLastRectangle != null) && (parentComponent != null)) {
		parentComponent.repaint(componentLastRectangle.x, componentLastRectangle.y, componentLastRectangle.width, componentLastRectangle.height);
	  }
	}

	/**
	 * Forwards mouse events hitting the title area to the title component.
	 */
	private class MouseEventForwarder implements MouseListener, MouseMotionListener {
		public MouseEventForwarder() {
		}

		@Override
		public void mouseClicked(MouseEvent e) {
			dispatch(e);
		}

		@Override
		public void mousePressed(MouseEvent e) {
			dispatch(e);
		}

		@Override
		public void mouseReleased(MouseEvent e) {
			dispatch(e);
		}

		@Override
		public void mouseEntered(MouseEvent e) {
			dispatch(e);
		}

		@Override
		public void mouseExited(MouseEvent e) {
			dispatch(e);
		}

		@Override
		public void mouseDragged(MouseEvent e) {
			dispatch(e);
		}

		@Override
		public void mouseMoved(MouseEvent e) {
			dispatch(e);
		}

		private void dispatch(MouseEvent e) {
			if (componentLastRectangle.contains(e.getPoint())) {
			  component.dispatchEvent(new MouseEvent(component, e.getID(), e.getWhen(), e.getModifiers(), e.getPoint().x - componentLastRectangle.x, e.getPoint().y - componentLastRectangle.y, e.getClickCount(), e.isPopupTrigger()));
			  repaintBorder();
			}
		}
	}
}
