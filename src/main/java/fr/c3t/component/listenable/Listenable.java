package fr.c3t.component.listenable;

/**
 * The <code>Listenable</code> interface allows or not to adding or removing a component listener.
 *
 * @see ComponentListener
 */
public interface Listenable {
	/**
	 * Adding a fr.c3t.component.listenable.ComponentEvent listener.
	 * 
	 * @param l A component listener.
	 * @see ComponentListener
	 */
	public void addComponentListener(ComponentListener l);
	
	/**
	 * Remove a fr.c3t.component.listenable.ComponentEvent listener.
	 * 
	 * @param l A component listener.
	 * @see ComponentListener
	 */
	public void removeComponentListener(ComponentListener l);
}
