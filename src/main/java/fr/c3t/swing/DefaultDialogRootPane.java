package fr.c3t.swing;

import java.awt.Container;
import java.awt.Dimension;

import javax.swing.JRootPane;

/**
 * Définit une JRootPane utilisée par défaut dans les boîtes de dialogue de ce package.
 */
public class DefaultDialogRootPane extends JRootPane {
	private Container container;

	/**
	 * Créer une nouvelle JRootPane.
	 *
	 * @param container composant dans lequel la JRootPane est placée.
	 */
	public DefaultDialogRootPane(Container container) {
		// This container is resized when the root pane is asked to shrink below its minimum size.
		// It must not be null whenever that can happen.
		this.container = container;
	}

	/**
	 * Redimensionne ce composant et son conteneur parent s'il dispose d'une JRootPane.
	 * <p>Si la nouvelle taille demandée est inférieur à la taille minimale de la JRoolPane, cette fonction
	 * redimensionne le conteneur parent "container" de cette JRootPane, avec la différence en plus.</p>
	 *
	 * @param x      Nouvelle coordonnée X du composant demandée
	 * @param y      Nouvelle coordonnée Y du composant demandée
	 * @param width  Nouvelle largeur du composant demandée
	 * @param height Nouvelle hauteur du composant demandée
	 */
	@Override
	public void reshape(int x, int y, int width, int height) {
		Dimension minimumSize = getMinimumSize();
		// Only a request below the minimum changes anything. Larger sizes go straight to the
		// parent class.
		if (width < minimumSize.width || height < minimumSize.height) {
			Dimension dimension = container.getSize();
			if (width < minimumSize.width) {
				// The container grows by the shortfall. For example, with a minimum of 300, a
				// request of 250 and a container 260 wide, the container becomes 310 and the pane
				// 300.
				dimension.width = dimension.width - width + minimumSize.width;
				width = minimumSize.width;
			}
			if (height < minimumSize.height) {
				dimension.height = dimension.height - height + minimumSize.height;
				height = minimumSize.height;
			}
			container.setSize(dimension);
		}
		super.reshape(x, y, width, height);
	}


}
