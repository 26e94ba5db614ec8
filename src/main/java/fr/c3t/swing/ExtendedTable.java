package fr.c3t.swing;

import javax.swing.JTable;

/**
 * JTable dont les lignes peuvent être triées : un nouveau trieur est créé à chaque changement de modèle.
 */
public class ExtendedTable extends JTable {
    private static final long serialVersionUID = 1L;

    /**
     * Créer une table vide, triable.
     */
    public ExtendedTable() {
        // This also applies to every later setModel call, which installs a fresh sorter and drops
        // the current sort order.
        setAutoCreateRowSorter(true);
    }
}
