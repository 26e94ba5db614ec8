/*
 * Backs a mutable list panel with a JList over a DefaultListModel: items are added, removed and
 * read straight through that model, while selection reads and writes go through the JList.
 * Double-clicks and settled selection changes are passed on to the inherited editItem and
 * selectionChanged hooks.
 */
package fr.c3t.swing;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Arrays;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * @param <E>
 */
public class JMutableListPanel<E> extends AbstractMutableListPanel<E> {

  public JMutableListPanel() {
    // Every other method casts the model to DefaultListModel, so replacing it with another model
    // type would make them fail.
    getJList().setModel(new DefaultListModel<E>());

    getJList().addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked(MouseEvent e) {
        if (e.getClickCount() == 2)
          editItem();
      }
    });

    getJList().getSelectionModel().addListSelectionListener(new ListSelectionListener() {
      public void valueChanged(ListSelectionEvent event) {
        // Skips the intermediate events sent while the selection is still adjusting, so
        // selectionChanged runs once per settled selection.
        if (!event.getValueIsAdjusting())
          selectionChanged();
      }
    });

  }

  public void setItems(Collection<? extends E> items) {
    ((DefaultListModel) getJList().getModel()).removeAllElements();
    // A null collection clears the list and leaves it empty; otherwise elements go one by one
    // through the one-argument addItem.
    if (items != null)
      for (E item : items)
        addItem(item);
  }

  public void addItem(int index, Object item) {
    if (item != null)
      ((DefaultListModel) getJList().getModel()).add(index, item);
  }

  public int removeItem(Object item) {
    // indexOf gives -1 when the item is absent; removeIndex then changes nothing and -1 is
    // returned.
    int index = ((DefaultListModel) getJList().getModel()).indexOf(item);
    removeIndex(index);
    return index;
  }

  public E removeIndex(int index) {
    if (index != -1) {
      boolean isSelected = index == getSelectedIndex();
      E object = (E) ((DefaultListModel) getJList().getModel()).remove(index);
      // Keeps a selection near the same position: removing selected index 2 of 3 items leaves 2
      // items and selects min(2, 1) = 1.
      if (isSelected)
        setSelectedIndex(Math.min(index, getItemsCount() - 1));
      return object;
    }
    return null;
  }

  public E getSelectedItem() {
    return (E) getJList().getSelectedValue();
  }

  public int getSelectedIndex() {
    return getJList().getSelectedIndex();
  }

  public int[] getSelectedIndices() {
    return getJList().getSelectedIndices();
  }

  public List<E> getSelectedItems() {
    // Arrays.asList returns a fixed-size list over the selected values array.
    return Arrays.asList((E[]) getJList().getSelectedValues());
  }

  public void setSelectedIndex(int index) {
    getJList().setSelectedIndex(index);
  }

  public void setSelectedIndices(int[] indices) {
    getJList().setSelectedIndices(indices);
  }

  public boolean containsItem(Object item) {
    return ((DefaultListModel) getJList().getModel()).contains(item);
  }

  public List<E> getItems() {
    // A fresh copy, so changes to the returned list leave the model untouched.
    List<E> items = new LinkedList<E>();
    for (Enumeration enumeration = ((DefaultListModel) getJList().getModel()).elements(); enumeration.hasMoreElements();)
      items.add((E) enumeration.nextElement());
    return items;
  }

  public int getItemsCount() {
    return getJList().getModel().getSize();
  }

  public JList getJList() {
    return (JList) list;
  }

}
