package fr.c3t.swing.table;

import fr.c3t.util.SmartLoadable;
import fr.c3t.util.SmartLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.TableModel;

import org.apache.log4j.Logger;

/**
 * Met en cache les lignes d'une table dans un SmartLoader (une List<Object> par ligne).
 * Les lignes à charger sont mises en file par addLine(Integer) ; un thread les lit une à une
 * dans la table source, les stocke dans le SmartLoader et notifie la table si la ligne avait été modifiée.
 * Le thread s'arrête après 10 secondes sans ligne à traiter.
 */
public class CachedTableModel extends TableModelDecorator implements SmartLoadable<Integer, List<Object>> {

  private static Logger logger = Logger.getLogger(CachedTableModel.class);

  private SmartLoader<Integer, List<Object>> smartLoader = new SmartLoader<Integer, List<Object>>(this);
  private Runnable runnable;
  private List<Integer> lines = new LinkedList<Integer>();
  private int priority = Thread.NORM_PRIORITY;

  public CachedTableModel(TableModel source) {
    super(source);
  }

  @Override
  public Object getValueAt(int row, int column) {
    // Null while the row has not yet been read by the loading thread.
    List<Object> r = smartLoader.get(row);
    try {
      return r == null ? null : r.get(column);
    }
    catch (IndexOutOfBoundsException exception) {
      logger.error("cannot get value at " + row + " : " + column + " ?!", exception);
      return null;
    }
  }

  @Override
  public void tableChanged(TableModelEvent e) {
    switch (e.getType()) {
      case TableModelEvent.INSERT:
        // les lignes suivantes sont décalées : tout est rechargé à la demande
        smartLoader.clear();
        break;

      case TableModelEvent.UPDATE:
        if (e.getFirstRow() == 0 && e.getLastRow() == Integer.MAX_VALUE && e.getColumn() == TableModelEvent.ALL_COLUMNS) {
          // toute la table a changé : on invalide tout d'un coup plutôt que ligne par ligne
          smartLoader.setAllDirty();
        } else {
          // Both bounds are inclusive, from firstRow to lastRow.
          for (int i = e.getFirstRow(); i < e.getLastRow() + 1; i++) {
            smartLoader.setDirty(i);
          }
        }
        break;

      case TableModelEvent.DELETE:
        smartLoader.clear();
        break;
    }
    smartLoader.clearModifiedKeys();
    super.tableChanged(e);
  }

  @Override
  public boolean load(Integer key, Map<Integer, List<Object>> r) {
    // le chargement est asynchrone : la ligne est mise en file pour le thread de chargement
    addLine(key);
    return false;
  }

  private void addLine(final Integer r) {
    synchronized (lines) {
      // A row already in the queue is not queued twice.
      if (!lines.contains(r)) {
        lines.add(r);

        // si le thread est déjà instancié, on le réveille, sinon on le lance
        if (runnable != null) {
          // Wakes the thread if it is waiting. If it is busy, the queue is checked again on its
          // next loop anyway.
          lines.notify();
        } else {
          runnable = new Runnable() {
            public void run() {
              while (true) {
                int row;
                synchronized (lines) {
                  // il y a quelque chose
                  if (!lines.isEmpty()) {
                    // The row stays at the head of the queue until it is processed, so addLine for
                    // the same row meanwhile is ignored.
                    row = lines.get(0);
                  } else {
                    // s'il n'y a rien, on attend 10 secondes, si on est pas débloqué, on quitte la boucle
                    try {
                      // After a timeout or an interrupt, the queue is checked again before
                      // exiting.
                      lines.wait(10000L);
                    }
                    catch (InterruptedException e) {
                    }
                    if (lines.isEmpty()) {
                      // plus rien à traiter : le thread s'arrête
                      runnable = null;
                      break;
                    }
                    row = lines.get(0);
                  }
                }
                // The source is read outside the lock, so callers of addLine are not blocked while
                // a row loads.
                int columnCount = getColumnCount();
                List<Object> rowValues;
                rowValues = new ArrayList<Object>(columnCount);
                try {
                  for (int column = 0; column < columnCount; column++) {
                    // super.getValueAt reads the source model and bypasses the cache.
                    rowValues.add(CachedTableModel.super.getValueAt(row, column));
                  }
                }
                catch (IndexOutOfBoundsException exception) {
                  // la ligne n'existe plus dans la table source : on passe à la suivante
                  synchronized (lines) {
                    lines.remove(0);
                  }
                  continue;
                }

                smartLoader.set(row, rowValues);
                if (smartLoader.keyModified(row)) {
                  smartLoader.removeFromModifiedKeys(row);

                  // la ligne a changé : on prévient les écouteurs de la table
                  final int changedRow = row;
                  // Listeners are notified on the event dispatch thread.
                  SwingUtilities.invokeLater(new Runnable() {
                    public void run() {
                      CachedTableModel.super.fireTableChanged(new TableModelEvent(CachedTableModel.this, changedRow, changedRow, TableModelEvent.ALL_COLUMNS, TableModelEvent.UPDATE));
                    }
                  });
                }
                synchronized (lines) {
                  // la ligne est traitée, on la retire de la file
                  lines.remove(0);
                }
              }
            }
          };
          Thread t = new Thread(runnable, "Cached " + getTableModel());
          t.setPriority(priority);
          t.start();
        }
      }
    }
  }
}
