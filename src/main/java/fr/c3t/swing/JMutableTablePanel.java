/*
 * Adapts the mutable list panel to a table: a JTablePanel is handed to the superclass and its
 * JTable shows an ObjectsTableModel that holds the items, so item operations delegate to that
 * model while index selection goes through JTableUtil on the table. Double-clicks trigger the
 * inherited edit button handler and settled selection changes trigger selectionChanged. Columns
 * come either from a whole ObjectsTableModel set with setObjectsTableModel or, through the
 * deprecated setModel, from the small Model interface wrapped column by column.
 */
package fr.c3t.swing;

import fr.c3t.swing.table.ObjectsTableModel;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.List;

import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * A ergonomic Mutable Panel Table<br>
 * -----------------------<br>
 * Read Only<br>
 * <br>
 * How use it ?
 * 
 * <pre>
 *      JMutableTablePanel p = new JMutableTablePanel();
 *      p.setModel(new MyModel());
 *      frame.add(p);
 *      ...
 *      frame.pack();
 *      
 *      List&lt;Person&gt; persons;
 *      p.setItems(persons);
 *      ...
 *      Person selectedPerson = p.getSelectedItem();
 * </pre> 
 * @param <E>
 */
public class JMutableTablePanel<E> extends AbstractMutableListPanel<E> {

  /**
   * Initialized after the superclass constructor returns but before this constructor's body, so it
   * already exists when installed on the table below.
   */
  private ObjectsTableModel<E> objectsTableModel = new ObjectsTableModel<E>();
  
  public JMutableTablePanel() {
    super(new JTablePanel());
    
    getTable().addMouseListener(new MouseAdapter() {
      public void mouseClicked(MouseEvent e) {
        // The handler receives null as its event.
        if (e.getClickCount() == 2)
          editButton_actionPerformed(null);
      }
    });

    getTable().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
        if (!event.getValueIsAdjusting())
          selectionChanged();
      }
    });
    
    objectsTableModel.setAutoInstall(true);
    getTable().setModel(objectsTableModel);
  }

  public void addItem(int index, E item) {
    objectsTableModel.addObject(item, index);
  }

  public boolean containsItem(E item) {
    return objectsTableModel.getPosition(item) != -1;
  }

  public List<E> getItems() {
    return objectsTableModel.getObjects();
  }

  public int getItemsCount() {
    return objectsTableModel.getRowCount();
  }

  public int getSelectedIndex() {
    return JTableUtil.getSelectedRow(getTable());
  }

  public E getSelectedItem() {
    return objectsTableModel.getSelectedObject();
  }

  public int[] getSelectedIndices() {
    return JTableUtil.getSelectedRows(getTable());
  }

  public List<E> getSelectedItems() {
    return objectsTableModel.getSelectedObjects();
  }

  public int removeItem(E item) {
    return objectsTableModel.removeObject(item);
  }

  public E removeIndex(int index) {
    return objectsTableModel.remove(index);
  }

  public void setItems(Collection<? extends E> items) {
    // A null collection leaves the current rows in place.
    if (items != null)
      objectsTableModel.setObjects(items);
  }

  public void setSelectedIndex(int index) {
    JTableUtil.setSelectedRow(getTable(), index);
  }

  public void setSelectedIndices(int[] indices) {
    JTableUtil.setSelectedRows(getTable(), indices);
  }
  
  @Deprecated
  /**
   * @param model
   * @see ObjectsTableModel 
   */
  public void setModel(Model<E> model) {
    // Appends one column per model column, indices 0 to getColumnCount() - 1, after any columns
    // already present.
    for (int i=0; i < model.getColumnCount(); i++)
      objectsTableModel.addColumn(new MyColumn<E>(model, i));
  }
  
  public void setObjectsTableModel(ObjectsTableModel<E> objectsTableModel){
    // The field is replaced first so every item method uses the new model, which is then put on
    // the table and given the table back.
    this.objectsTableModel = objectsTableModel;
    getTable().setModel(this.objectsTableModel);
    this.objectsTableModel.setTable(getTable());
  }
  
  public ObjectsTableModel<E> getTableModel(){
    return objectsTableModel;
  }

  public JTable getTable() {
    // The cast holds because the constructor hands the superclass a JTablePanel.
    return ((JTablePanel)list).getTable();
  }

  // -- emulation "a la ObjectsTableModel"
  public static interface Model<E> {
    String getColumnName(int columnIndex);

    int getColumnCount();

    Class getColumnClass(int columnIndex);

    Object getValueAt(E object, int columnIndex);
  }

  private static class MyColumn<T> extends ObjectsTableModel.Column<T> {
    private Model<T> model;

    private int column;

    public MyColumn(Model<T> model, int column) {
      super(model.getColumnName(column), model.getColumnClass(column), false);
      this.model = model;
      this.column = column;
    }

    public Object getValue(T object) throws Exception {
      // Delegates with the column index fixed at construction, so each column asks the same Model
      // for its own cell.
      return model.getValueAt(object, column);
    }

  }
}
