package fr.c3t.swingx;

import fr.c3t.swing.SwingUtil;

import java.awt.Font;
import java.util.List;

import javax.swing.GroupLayout;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import org.jdesktop.swingx.JXHeader;

/**
 * Classe utilitaire sur SwingX
 */
public abstract class SwingXUtil {

	/**
	 * These two client property keys link the wrapper panel and the wrapped component in both
	 * directions, and encloseWithHeader relies on them so repeated calls never stack headers.
	 */
	private static final String ENCLOSED_COMPONENT = "fr.c3t.swingx.enclosedComponent";
	private static final String ENCLOSING_COMPONENT = "fr.c3t.swingx.enclosingComponent";

	/**
	 * Renvoie le composant component inclu dans un JXHeader (si possible).
	 * Si component est déjà inclus dans un JXHeader, le composant getEnclosingComponent() est renvoyé.
	 * Si component inclut déjà un composant, component est renvoyé tel quel.
	 * Sinon, la méthode construit le composant JXHeader + component et le renvoie.
	 * Si la méthode n'arrive pas à construire le composant inclut dans le JXHeader
	 * (aucun panneau titré trouvé), elle renvoie component.
	 * @param component le composant à inclure dans le JXHeader
	 * @return le composant inclut dans le JXHeader (si un panneau titré est trouvé) ou component sinon.
	 */
	public static JComponent encloseWithHeader(JComponent component) {
		if (component == null) {
			return null;
		}
		// If component was already wrapped, the existing wrapper is returned, so a second call
		// builds no new header.
		JComponent enclosing = getEnclosingComponent(component);
		if (enclosing != null) {
			return enclosing;
		}
		// A component holding ENCLOSED_COMPONENT is itself a wrapper and is returned unchanged.
		JComponent enclosed = getEnclosedComponent(component);
		if (enclosed != null) {
			return component;
		}

		JComponent result = component;
		// Title, description and icon come from the first titled panel found; with none, component
		// is returned as is and no client property is set.
		JComponent found = SwingUtil.getFirstTitledPanel(component);
		if (found != null) {
			result = new JPanel();
			// Both links are set before the layout is built, so any later call sees the pairing.
			result.putClientProperty(ENCLOSED_COMPONENT, component);
			component.putClientProperty(ENCLOSING_COMPONENT, result);
			JXHeader header = new JXHeader();
			setHeaderProperties(header, found);
			setHeaderFonts(header, component.getFont());
			GroupLayout layout = new GroupLayout(result);
			result.setLayout(layout);
			// The header's preferred width is 598 px, and both rows stretch to the panel width.
			layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(header, GroupLayout.DEFAULT_SIZE, 598, Short.MAX_VALUE)
					.addComponent(component, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			);
			// The header stays at its preferred height; only component grows vertically.
			layout.setVerticalGroup(
				layout.createSequentialGroup()
					.addComponent(header, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE) // JXHeader
					.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED) // espace
					.addComponent(component, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
			);
		}
		return result;
	}

	/**
	 * @return true si un TitledPanel est trouvé dans component.
	 */
	public static boolean canBeEnclosed(JComponent component) {
		// This is the same lookup as encloseWithHeader, so true means a header can be built.
		return SwingUtil.getFirstTitledPanel(component) != null;
	}

	/**
	 * Retourne le composant encadré par un JXHeader (s'il existe), et null sinon.
	 * @return le composant encadré par un JXHeader (s'il existe), et null sinon.
	 */
	public static JComponent getEnclosedComponent(JComponent component) {
		return component != null ? (JComponent) component.getClientProperty(ENCLOSED_COMPONENT) : null;
	}
	/**
	 * Retourne le composant incluant component avec un JXHeader (s'il existe), et null sinon.
	 * @return le composant incluant component avec un JXHeader (s'il existe), et null sinon.
	 */
	public static JComponent getEnclosingComponent(JComponent component) {
		return component != null ? (JComponent) component.getClientProperty(ENCLOSING_COMPONENT) : null;
	}

	/**
	 * The title is derived from the component font in bold; with no font, Tahoma bold 14 is used.
	 */
	public static void setHeaderFonts(JXHeader header, Font originalFont) {
		if (originalFont != null) {
			header.setTitleFont(SwingUtil.deriveFont(originalFont, Font.BOLD, 2f));
		} else {
			header.setTitleFont(new Font("Tahoma", Font.BOLD, 14));
		}
	}

	/**
	 * Does nothing if either argument is null. The client properties are cast unchecked, so a
	 * value of another type throws ClassCastException.
	 */
	public static void setHeaderProperties(JXHeader header, JComponent component) {
		if (header != null && component != null) {
			String title = (String) component.getClientProperty(SwingUtil.TITLE_KEY);
			String description = (String) component.getClientProperty(SwingUtil.DESCRIPTION_KEY);
			List<Icon> icons = (List<Icon>) component.getClientProperty(SwingUtil.ICONS_KEY);
			header.setTitle(title);
			header.setDescription(description);
			header.setIcon(SwingUtil.findIcon(icons, 64));
		}
	}
}
