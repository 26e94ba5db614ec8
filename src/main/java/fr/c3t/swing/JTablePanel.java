/*
 * Wraps a JTable in a scroll pane with a bottom bar showing the row count and buttons to export,
 * filter and print. The count follows the view row count: a listener on the table's model property
 * hooks each newly set model, a listener on the rowSorter property moves the shared
 * rowSorterListener from the old sorter to the new one, and the filter toggle attaches it as well.
 * Filtering is done by a TableFilterHeader bound to the table only while the toggle is selected,
 * and its choice editors reuse the column renderers.
 */
package fr.c3t.swing;

import fr.c3t.icon.IconDatabase;
import fr.c3t.swing.table.ExcelAdapter;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.RowSorter;
import javax.swing.event.RowSorterEvent;
import javax.swing.event.RowSorterListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

import net.coderazzi.filters.gui.AutoChoices;
import net.coderazzi.filters.gui.IFilterEditor;
import net.coderazzi.filters.gui.TableFilterHeader;

import org.apache.log4j.Logger;

/**
 * A Panel that contain a JTable and some actions on this table (print, filter,
 * export)<br>
 * 
 * You could set the cout on the left down side via the method
 * {@link #setCountDescription(String)} <br>
 */
public class JTablePanel extends JPanel {

  private static final long serialVersionUID = 1L;

  private static Logger logger = Logger.getLogger(JTablePanel.class);

  BorderLayout borderLayout1 = new BorderLayout();

  JScrollPane jScrollPane1 = new JScrollPane();

  ExtendedTable table = new ExtendedTable();

  JPanel jPanel1 = new JPanel();

  JLabel countDescriptionLabel = new JLabel();

  JLabel countLabel = new JLabel();

  GridBagLayout gridBagLayout1 = new GridBagLayout();

  JButton printButton = new JButton();

  private JToggleButton filterToggleButton = null;

  /**
   * Built from the table field, which is already set because field initializers run in textual
   * order.
   */
  ExcelAdapter excelAdapter = new ExcelAdapter(table);

  /**
   * Created detached; it is bound to the table only when the filter toggle is selected.
   */
  TableFilterHeader filterHeader = new TableFilterHeader();

  private JButton exportButton = null;

  public JTablePanel() {
    try {
      // A failure here is only logged, so the constructor still returns a panel that may be partly
      // built.
      jbInit();
    } catch (Exception e) {
      logger.error("cannot initialize gui components ?!", e);
    }

    // -- mise a jour du compteur de lignes lors des changements du modele
    table.addPropertyChangeListener("model", new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent event) {
        // Each newly set model gets its own listener so row inserts and deletes update the count.
        TableModel tableModel = (TableModel) event.getNewValue();
        if (tableModel != null)
          tableModel.addTableModelListener(new TableModelListener() {
            public void tableChanged(TableModelEvent e) {
              refreshCount();
            }
          });
        refreshCount();
        // Re-applied because a new model may bring new columns and column classes.
        setFilterRenderers();
      }
    });

    table.addPropertyChangeListener("rowSorter", new PropertyChangeListener() {
      public void propertyChange(final PropertyChangeEvent event) {

        RowSorter sorter = (RowSorter) event.getNewValue();
        RowSorter oldSorter = (RowSorter) event.getOldValue();
        if (sorter != null)
          sorter.addRowSorterListener(rowSorterListener);
        // The old sorter loses the listener so it no longer updates the count once replaced.
        if (oldSorter != null)
          oldSorter.removeRowSorterListener(rowSorterListener);
        refreshCount();
      }
    });

    filterHeader.setAutoChoices(AutoChoices.ENABLED);
    // Filtering starts off, matching the unselected toggle button.
    filterHeader.setEnabled(false);
  }

  public JTablePanel(TableModel tableModel) {
    this();
    // Setting the model fires the model property listener above, which hooks the model and
    // refreshes the count.
    setTableModel(tableModel);
  }

  private void jbInit() throws Exception {
    GridBagConstraints gridBagConstraints3 = new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.WEST,
        GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0);
    gridBagConstraints3.insets = new Insets(0, 6, 0, 0);
    GridBagConstraints gridBagConstraints12 = new GridBagConstraints();
    gridBagConstraints12.gridx = 2;
    gridBagConstraints12.anchor = GridBagConstraints.EAST;
    gridBagConstraints12.insets = new Insets(0, 0, 0, 5);
    // Only this cell, the export button at x = 2, has weight 1, so it takes all spare width and,
    // anchored east, pushes export, filter (x = 3) and print (x = 4) to the right end.
    gridBagConstraints12.weightx = 1.0D;
    gridBagConstraints12.gridy = 0;
    GridBagConstraints gridBagConstraints11 = new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0,
        GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(0, 6, 0, 0), 0, 0);
    gridBagConstraints11.insets = new Insets(0, 6, 0, 11);
    GridBagConstraints gridBagConstraints1 = new GridBagConstraints(2, 0, 1, 1, 1.0, 0.0, GridBagConstraints.EAST,
        GridBagConstraints.NONE, new Insets(1, 0, 1, 0), 0, 0);
    // Overrides the constructor's x = 2 and weight 1, placing the print button last with no extra
    // width.
    gridBagConstraints1.gridx = 4;
    gridBagConstraints1.insets = new Insets(0, 0, 0, 0);
    gridBagConstraints1.weightx = 0.0D;
    GridBagConstraints gridBagConstraints = new GridBagConstraints();
    gridBagConstraints.gridx = 3;
    gridBagConstraints.ipadx = 0;
    gridBagConstraints.insets = new Insets(0, 0, 0, 5);
    gridBagConstraints.anchor = GridBagConstraints.EAST;
    gridBagConstraints.gridy = 0;
    this.setLayout(borderLayout1);
    this.jPanel1.setBorder(BorderFactory.createLoweredBevelBorder());
    this.jPanel1.setLayout(gridBagLayout1);
    this.countDescriptionLabel.setText("Nombre de lignes :");
    countLabel.setText("0");
    printButton.setIcon(IconDatabase.PRINT_16);
    printButton.setToolTipText("Imprimer la table");
    printButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        printButton_actionPerformed(e);
      }
    });
    jScrollPane1.getViewport().add(table);
    jScrollPane1.setMinimumSize(new Dimension(50, 50));
    jPanel1.add(countDescriptionLabel, gridBagConstraints3);
    jPanel1.add(countLabel, gridBagConstraints11);
    jPanel1.add(printButton, gridBagConstraints1);
    jPanel1.add(getFilterToggleButton(), gridBagConstraints);
    jPanel1.add(getExportButton(), gridBagConstraints12);
    this.add(jScrollPane1, java.awt.BorderLayout.CENTER);
    this.add(jPanel1, java.awt.BorderLayout.SOUTH);
  }

  /**
   * Permet de modifier la description du nombre de ligne du tableau ("Nombre de
   * lignes" par défaut)
   * 
   * @param countDescription
   */
  public void setCountDescription(String countDescription) {
    this.countDescriptionLabel.setText(countDescription);
  }

  public String getCountDescription() {
    return this.countDescriptionLabel.getText();
  }

  public void setCountVisible(boolean visible) {
    this.countDescriptionLabel.setVisible(visible);
    this.countLabel.setVisible(visible);
  }

  public void setTableModel(TableModel tableModel) {
    // Null is ignored, so the current model stays.
    if (tableModel != null)
      table.setModel(tableModel);

  }

  public TableModel getTableModel() {
    return table.getModel();
  }

  // --- methode accessant directement le tableau (tooltips, justification des
  // colonnes, renderers ...)
  public JTable getTable() {
    return table;
  }

  private void refreshCount() {
    // JTable.getRowCount counts view rows, so with an active filter it shows the visible rows, not
    // the model size.
    countLabel.setText(String.valueOf(table.getRowCount()));
  }

  // --- Gestionnaires
  void printButton_actionPerformed(ActionEvent ev) {
    try {
      // Printing errors are logged and reported in an error dialog rather than thrown out of the
      // button handler.
      table.print();
    } catch (Exception e) {
      logger.error("cannot print ?!", e);
      SwingUtil.showErrorDialog(this, "Erreur d'impression", "Impression non effectu\u00e9e.", e);
    }
  }

  /**
   * This method initializes filterToggle
   * 
   * @return javax.swing.JToggleButton
   */
  private JToggleButton getFilterToggleButton() {
    if (filterToggleButton == null) {
      filterToggleButton = new JToggleButton();
      filterToggleButton.setIcon(IconDatabase.FILTER_16);
      filterToggleButton.setToolTipText("Filtrer la table");
      filterToggleButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          filterButtonActionPerformed();
        }
      });
    }
    return filterToggleButton;
  }

  /**
   * Action sur le bouton filtrer
   */
  private void filterButtonActionPerformed() {
    if (this.filterToggleButton.isSelected()) {
      filterHeader.setEnabled(true);
      filterHeader.setTable(table);
      // Requires the table to have a row sorter at this point; the listener makes filter changes
      // refresh the count.
      table.getRowSorter().addRowSorterListener(rowSorterListener);
      setFilterRenderers();
    } else {
      filterHeader.setEnabled(false);
      filterHeader.setTable(null);
      table.getRowSorter().removeRowSorterListener(rowSorterListener);
    }
  }

  /**
   * Recherche de tous les editeurs choice dans l'entete de filtre et leur
   * affecte le renderer de la colonne (ou le renderer par defaut du type de la
   * colonne, sauf pour les booleens)
   */
  private void setFilterRenderers() {
    TableColumnModel columnModel = table.getColumnModel();
    int count = columnModel.getColumnCount();
    for (int c = 0; c < count; c++) {
      IFilterEditor editor = filterHeader.getFilterEditor(c);
      if (editor != null) {
        TableColumn column = columnModel.getColumn(c);
        // Columns without their own renderer fall back to the table default for the column class,
        // e.g. a Date column gets the default Date renderer; a Boolean column keeps a null
        // renderer and its editor is left unchanged.
        TableCellRenderer renderer = column.getCellRenderer();
        if (renderer == null) {
          Class type = table.getColumnClass(c);
          if (!type.equals(Boolean.class)) {
            renderer = table.getDefaultRenderer(type);
          }
        }
        if (renderer != null) {
          final TableCellRenderer r = renderer;
          final int col = c;
          // The editor draws each choice with the column renderer as an unfocused cell at row 0 of
          // this column, passing the choice value and its selection state.
          editor.setRenderer((ed, v, sel) -> r.getTableCellRendererComponent(table, v, sel, false, 0, col));
        }
      }
    }
  }

  /**
   * Initialized with the other fields before any constructor body runs, so the constructor's
   * listeners can already attach it.
   */
  private RowSorterListener rowSorterListener = new RowSorterListener() {
    public void sorterChanged(RowSorterEvent e) {
      refreshCount();
    }
  };

  /**
   * Action sur le bouton export
   */
  private void exportButtonActionPerformed() {
    // Export is handed entirely to the ExcelAdapter built on this table.
    excelAdapter.exportToCSV();
  }

  /**
   * This method initializes exportButton
   * 
   * @return javax.swing.JButton
   */
  private JButton getExportButton() {
    // Lazy creation, so every call returns the same button.
    if (exportButton == null) {
      exportButton = new JButton();
      exportButton.setIcon(IconDatabase.EXPORT_16);
      exportButton.setToolTipText("Exporter la table");
      exportButton.addActionListener(new java.awt.event.ActionListener() {
        public void actionPerformed(ActionEvent e) {
          exportButtonActionPerformed();

        }
      });
    }
    return exportButton;
  }

}
