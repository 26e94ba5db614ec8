package fr.c3t.swing;

import fr.c3t.util.Strings;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.util.EventObject;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractCellEditor;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.JXLabel;

/**
 * A tree where leaf elements are associated to a checkbox. This checkbox is checked upon selection to build a
 * cumulative list of checked leaves.
 */
@SuppressWarnings("serial")
public class JCheckBoxTreePanel extends JPanel {

  //////////////////////
  // Fields

  // Components
  private JTree tree;
  /**
   * Checked leaves in the order they were checked, compared with equals.
   */
  private List<Object> selectedLeaves = new LinkedList<Object>();
  private JXLabel selectionLabel = new JXLabel();

  //////////////////////
  // Constructors

  /**
   * Creates a panel with a new default tree.
   */
  public JCheckBoxTreePanel() {
    this(new JTree());
  }

  /**
   * Creates a panel with an already existing tree.
   * <p> Results are undefined if the tree model is changed afterwards.
   * @param tree The tree to use.
   */
  public JCheckBoxTreePanel(final JTree tree) {

    // Tree
    this.tree = tree;
    // Leaves are drawn as checkboxes; other nodes use the standard renderer.
    this.tree.setCellRenderer(new MyTreeCellRenderer());
    this.tree.setCellEditor(new MyTreeCellEditor());
    // The tree must be editable so clicks reach the cell editor, which toggles the checkboxes.
    this.tree.setEditable(true);

    // Label
    selectionLabel.setLineWrap(true);

    //Layout
    this.setLayout(new BorderLayout(5, 5));
    this.add(new JScrollPane(this.tree), BorderLayout.CENTER);
    this.add(selectionLabel, BorderLayout.SOUTH);

  }

  /**
   * Creates a panel with an existing tree model
   * <p> Results are undefined if the tree model is changed anywhere else.
   * @param model The model to use.
   */
  public JCheckBoxTreePanel(final TreeModel model) {
    this();
    setModel(model);
  }

  //////////////////////
  // Public methods

  //-------------------- Manage model

  /**
   * Sets the current model to the given model.
   * @param model The model to set. It has to be non-null.
   */
  public void setModel(final TreeModel model) {
    if (model != null) {
      tree.setModel(model);
      // Checks made against the old model are dropped so they never show against the new one.
      selectedLeaves.clear();
      updateLabel();
    }
  }

  /**
   * Gets the current displayed tree.
   * @return The tree that is currently displayed (know that the tree model may have changed).
   */
  public JTree getTree() {
    return tree;
  }

  /**
   * Gets the selected leaves. In fact, only checked leaves are in the list. It can be seen as a
   * cumulative selection list.
   * @return All selected leaves, with respect to the model equality.
   */
  public List<?> getSelectedLeaves() {
    // Returns the internal list itself. Changes made through it do not update the label.
    return selectedLeaves;
  }

  //-------------------- Updater

  protected void updateSelection(final Object leaf, final boolean selected) {
    // A null leaf is ignored.
    if (leaf != null) {
      if (selected && !selectedLeaves.contains(leaf)) {
        selectedLeaves.add(leaf);
      } else {
        selectedLeaves.remove(leaf);
      }
      updateLabel();
    }
  }

  protected void updateLabel() {
    selectionLabel.setText(Strings.collectionToString(selectedLeaves, ", "));
    // The tooltip holds the full text as well, since the label wraps within the panel.
    selectionLabel.setToolTipText(selectionLabel.getText());
  }

  //////////////////////
  // Nested classes

  private class MyTreeCellRenderer implements TreeCellRenderer {

    //-------------------- Members

    private JCheckBox leafRenderer = new JCheckBox();
    private DefaultTreeCellRenderer nonLeafRenderer = new DefaultTreeCellRenderer();

    /**
     * Colors are read once from the look and feel, when the renderer is built.
     */
    private Color selectionForeground, selectionBackground, textForeground, textBackground;

    //-------------------- Constructors

    public MyTreeCellRenderer() {
      Font fontValue = UIManager.getFont("Tree.font");
      if (fontValue != null) {
        leafRenderer.setFont(fontValue);
      }
      selectionForeground = UIManager.getColor("Tree.selectionForeground");
      selectionBackground = UIManager.getColor("Tree.selectionBackground");
      textForeground = UIManager.getColor("Tree.textForeground");
      textBackground = UIManager.getColor("Tree.textBackground");
    }

    //-------------------- Public methods

    @Override
    public Component getTreeCellRendererComponent(final JTree tree, final Object value, final boolean selected,
      final boolean expanded, final boolean leaf, final int row, final boolean hasFocus) {
      if (leaf) {
        leafRenderer.setText(tree.convertValueToText(value, selected, expanded, leaf, row, hasFocus));
        // The check mark comes from the checked-leaves list, not from the tree selection.
        leafRenderer.setSelected(getSelectedLeaves().contains(value));
        leafRenderer.setEnabled(tree.isEnabled());
        if (selected) {
          leafRenderer.setForeground(selectionForeground);
          leafRenderer.setBackground(selectionBackground);
        } else {
          leafRenderer.setForeground(textForeground);
          leafRenderer.setBackground(textBackground);
        }
        return leafRenderer;
      } else {
        return nonLeafRenderer.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
      }
    }

  }

  /**
   * Editor for leaves. Clicking a leaf's checkbox toggles it in the list and ends the edit at
   * once.
   */
  private class MyTreeCellEditor extends AbstractCellEditor implements TreeCellEditor {

    //-------------------- Members

    private MyTreeCellRenderer renderer = new MyTreeCellRenderer();
    private Object cellValue;

    //-------------------- Constructors

    public MyTreeCellEditor() {
      renderer.leafRenderer.addItemListener(new ItemListener() {
        @Override
        public void itemStateChanged(final ItemEvent ev) {
          updateSelection(cellValue, ev.getStateChange() == ItemEvent.SELECTED);
          // The edit is cancelled rather than stopped, so nothing is written back to the tree
          // model. The check lives only in the list.
          fireEditingCanceled();
        }
      });
    }

    //-------------------- Public methods

    @Override
    public Object getCellEditorValue() {
      return cellValue;
    }

    @Override
    public boolean isCellEditable(final EventObject ev) {

      // Default
      boolean rc = false;

      // Get event
      if (ev instanceof MouseEvent) {
        MouseEvent me = (MouseEvent)ev;

        // Get path
        final TreePath path = tree.getPathForLocation(me.getX(), me.getY());
        if (path != null) {

          // Determine if it is possible to edit
          rc = tree.getModel().isLeaf(path.getLastPathComponent());
        }
      }
      return rc;
    }

    @Override
    public Component getTreeCellEditorComponent(final JTree tree, final Object value, final boolean selected,
        final boolean expanded, final boolean leaf, final int row) {
      // Remembers the edited node so the item listener knows which leaf was toggled.
      cellValue = value;
      // Drawn as selected and focused, like the cell under the mouse.
      return renderer.getTreeCellRendererComponent(tree, value, true, expanded, leaf, row, true);
    }

  }
}
