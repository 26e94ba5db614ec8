/*
 * A Swing panel that shows a list component in a scroll pane, with a column of buttons to add,
 * edit, delete and move items up or down. Storage and selection are left to subclasses through the
 * abstract item methods. The button actions route through a MutableListener, which creates items,
 * edits them and approves each removal. The constructor builds the GUI, optionally swaps in a
 * caller-supplied component, and then calls selectionChanged. That call reaches the abstract
 * getSelectedIndex before any subclass field initializers have run. Every move fires
 * ITEM_MOVED_PROPERTY with the old and new index.
 */
package fr.c3t.swing;

import fr.c3t.icon.IconDatabase;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

import org.apache.commons.lang.ArrayUtils;
import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public abstract class AbstractMutableListPanel<E> extends JPanel
{
    private static Logger logger = Logger.getLogger(AbstractMutableListPanel.class);

    /**
     * Property name fired by each single move, with the index before removal as old value and the
     * insertion index as new value.
     */
    public static final String ITEM_MOVED_PROPERTY = "itemMoved"; //$NON-NLS-1$

    /**
     * With no listener, add and edit do nothing, and deleteItems removes nothing because each
     * removal needs the listener's approval.
     */
    private MutableListener<E> listener;
    /**
     * When true, a Collection returned by createItem or editItem is spread into several items
     * instead of being cast to one item.
     */
    private boolean multipleEnabled = false;
    /**
     * Only addItem(E) consults this flag; addItem(int, E) and the edit paths insert without
     * checking for duplicates.
     */
    private boolean enforceUnicity = false;

    GridBagLayout gridBagLayout1 = new GridBagLayout();
    JScrollPane jScrollPane1 = new JScrollPane();
    /**
     * Replaced by the constructor argument when one is given; the code treats it only as a
     * JComponent.
     */
    JComponent list = new JList<>(); // this component can be any JComponent!
    JButton addButton = new JButton();
    JButton deleteButton = new JButton();
    JButton editButton = new JButton();
    JButton upButton = new JButton();
    JButton downButton = new JButton();

    /******************************************************************************
     * Constructors
     ******************************************************************************/

    protected AbstractMutableListPanel()
    {
        // Passing null keeps the default JList.
        this(null);
    }

    protected AbstractMutableListPanel(JComponent list)
    {
        try
        {
            jbInit();
        } catch (Exception e)
        {
            logger.error("cannot initialize gui components ?!", e); //$NON-NLS-1$
        }
        SwingUtil.normalizeButtonDimension(this);

        if (list != null)
        {
            this.list = list;
            // jbInit has already put the default JList in the viewport, so it is removed before
            // the replacement is added.
            jScrollPane1.getViewport().removeAll();
            jScrollPane1.getViewport().add(list, null);
        }
        // Sets the initial enabled state of the buttons from the current selection.
        selectionChanged();
    }

    /******************************************************************************
     * AbstractMutableListPanel variables accessors
     ******************************************************************************/

    public MutableListener<E> getListener()
    {
        return listener;
    }

    public void setListener(MutableListener<E> listener)
    {
        this.listener = listener;
    }

    public boolean getEnforceUnicity()
    {
        return this.enforceUnicity;
    }

    public void setEnforceUnicity(boolean enforceUnicity)
    {
        this.enforceUnicity = enforceUnicity;
    }

    public boolean getMultipleEnabled()
    {
        return multipleEnabled;
    }

    public void setMultipleEnabled(boolean multipleEnabled)
    {
        this.multipleEnabled = multipleEnabled;
    }

    /******************************************************************************
     * Panel configuration properties accessors
     ******************************************************************************/

    public boolean getAddEnabled()
    {
        // These "enabled" properties control visibility, because the enabled state is driven by
        // selectionChanged.
        return addButton.isVisible();
    }

    public void setAddEnabled(boolean enabled)
    {
        addButton.setVisible(enabled);
        validate();
    }

    public boolean getEditEnabled()
    {
        return editButton.isVisible();
    }

    public void setEditEnabled(boolean enabled)
    {
        editButton.setVisible(enabled);
        validate();
    }

    public boolean getDeleteEnabled()
    {
        return deleteButton.isVisible();
    }

    public void setDeleteEnabled(boolean enabled)
    {
        deleteButton.setVisible(enabled);
        validate();
    }

    public boolean getMoveEnabled()
    {
        // Move visibility is read from the up button alone, and setMoveEnabled keeps both move
        // buttons in step.
        return upButton.isVisible();
    }

    public void setMoveEnabled(boolean enabled)
    {
        upButton.setVisible(enabled);
        downButton.setVisible(enabled);
        validate();
    }

    /******************************************************************************
     * Items management methods
     ******************************************************************************/

    public abstract void setItems(Collection<? extends E> items);

    public abstract void addItem(int index, E item);

    /**
     * Inserts just after the selected item, or at the end when nothing is selected, and returns
     * the insertion index. With selection 2 the item goes to 3; with no selection and 5 items it
     * goes to 5. It returns -1 for null or, under unicity, for an item already contained. The
     * selection itself is not changed here.
     */
    public int addItem(E item)
    {
        if (item == null || (getEnforceUnicity() && containsItem(item)))
        {
            return -1;
        }

        int selectedIndex = getSelectedIndex();
        selectedIndex = (selectedIndex == -1) ? getItemsCount() : (selectedIndex + 1);
        addItem(selectedIndex, item);
        return selectedIndex;
    }

    public abstract int removeItem(E item);

    public abstract E removeIndex(int index);

    public abstract E getSelectedItem();

    public abstract int getSelectedIndex();

    public abstract List<E> getSelectedItems();

    public abstract int[] getSelectedIndices();

    public abstract void setSelectedIndices(int[] indices);

    public abstract void setSelectedIndex(int index);

    /**
     * Returns null and removes nothing when there is no selection; otherwise removal is by value
     * through removeItem.
     */
    public E removeSelectedItem()
    {
        E selectedItem = getSelectedItem();
        if (selectedItem != null)
        {
            removeItem(selectedItem);
        }
        return selectedItem;
    }

    public abstract boolean containsItem(E item);

    public abstract List<E> getItems();

    public abstract int getItemsCount();

    /**
     * Replaces by removing the old item by value and inserting the new one at the same index.
     * Nothing happens when the new item is null, the index is -1 or the slot holds null.
     */
    private void setItemAt(E item, int index)
    {
        if (item != null && index != -1)
        {
            E oldItem = getItems().get(index);
            if (oldItem != null)
            {
                removeItem(oldItem);
                addItem(index, item);
            }
        }
    }

    /******************************************************************************
     * High level item actions
     ******************************************************************************/

    @SuppressWarnings("unchecked")
    protected final void addItem()
    {
        // Each inserted item becomes the selection, so the next one lands after it and order is
        // kept. With selection 1 and [a, b], a goes to 2 and b to 3. A rejected item yields -1,
        // which is passed on to setSelectedIndex.
        if (listener != null)
        {
            Object newItem = listener.createItem();
            // When multiple mode is off, even a Collection result is cast to E as a single item.
            if (getMultipleEnabled() && newItem instanceof Collection<?>)
            {
                Collection<E> items = (Collection<E>) newItem;
                for (E item : items)
                {
                    setSelectedIndex(addItem(item));
                }
            } else
            {
                setSelectedIndex(addItem((E) newItem));
            }
        }
    }

    @SuppressWarnings("unchecked")
    protected final void editItem()
    {
        // Item and index are captured before the listener runs, because editItem may open UI that
        // changes the selection.
        E item = getSelectedItem();
        int index = getSelectedIndex();
        if (item != null && listener != null)
        {
            Object newItem = listener.editItem(item);
            // The original is removed and the returned elements are inserted one after another
            // from its old index. With index 2 and [x, y], x lands at 2 and y at 3.
            if (getMultipleEnabled() && newItem instanceof Collection<?>)
            {
                Collection<E> items = (Collection<E>) newItem;
                removeItem(item);
                Iterator<E> it = items.iterator();
                while (it.hasNext())
                {
                    addItem(index, it.next());
                    index++;
                }
            } else
            {
                // A null result leaves the list unchanged, since setItemAt ignores null.
                setItemAt((E) newItem, index);
            }
        }
    }

    protected final void deleteItems()
    {
        List<E> items = getSelectedItems();
        if (items != null)
        {
            for (E item : items)
            {
                if (item != null && listener != null && listener.canRemoveItem(item))
                {
                    removeItem(item);
                }
            }
        }
    }

    /**
     * Moves only the single selected item and leaves the selection untouched; it does nothing when
     * nothing is selected.
     */
    protected final void moveItem(boolean up)
    {
        int selectedIndex = getSelectedIndex();
        moveItem(up, selectedIndex);

    }

    protected final void moveItems(boolean up)
    {
        int[] selectedIndices = getSelectedIndices();
        // A block of two or more selected items already at the edge in the move direction is left
        // in place, while a single item wraps.
        if (selectedIndices.length > 1
            && (up ? selectedIndices[0] == 0 : selectedIndices[selectedIndices.length - 1] == getItemsCount() - 1))
        {
            // a block of several items touching the edge cannot wrap around
            return;
        }
        if (!up)
        {
            // Moving down goes from the bottom item up, so that each item's target slot no longer
            // holds another selected item. With [1, 2] in 5 items, 2 moves to 3, then 1 moves to
            // 2. Ascending order does the same for moving up.
            ArrayUtils.reverse(selectedIndices);
        }
        for (int i : selectedIndices)
        {
            moveItem(up, i);
        }

        // Shifts every selected index by one in the move direction, rewriting the array in place.
        setSelectedIndices(getSwappedIndex(up, selectedIndices));

    }

    /**
     * Wrapping uses the count after removal. With 5 items, moving index 4 down leaves 4, so 5 > 4
     * wraps to 0, while index 3 goes to 4. Moving index 0 up inserts at 4, the end. In a one-item
     * list old and new are both 0, so firePropertyChange sends no event.
     */
    private void moveItem(boolean up, int selectedIndex)
    {
        if (selectedIndex != -1)
        {
            // remove the item at index
            E item = removeIndex(selectedIndex);

            int oldIndex = selectedIndex;

            // compute the new index
            if (up)
            {
                // move up
                selectedIndex--;
                if (selectedIndex < 0)
                {
                    // wrap around to the end
                    selectedIndex = getItemsCount();
                }
            } else
            {
                // move down
                selectedIndex++;
                if (selectedIndex > getItemsCount())
                {
                    // wrap around to the start
                    selectedIndex = 0;
                }
            }

            // add the item at its new place
            addItem(selectedIndex, item);
            // notify listeners of the move
            firePropertyChange(ITEM_MOVED_PROPERTY, oldIndex, selectedIndex);
        }
    }

    private static int getSwappedIndex(boolean up, int selectedIndex)
    {
        return up ? selectedIndex - 1 : selectedIndex + 1;
    }

    /**
     * Modifies the caller's array and returns that same array.
     */
    private static int[] getSwappedIndex(boolean up, int[] selectedIndices)
    {
        for (int i = 0; i < selectedIndices.length; i++)
        {
            selectedIndices[i] = getSwappedIndex(up, selectedIndices[i]);
        }
        return selectedIndices;
    }

    /******************************************************************************
     * Gui components initialization
     ******************************************************************************/

    protected void selectionChanged()
    {
        // Add is never disabled here; the other four buttons need a selected index of 0 or more.
        boolean enable = getSelectedIndex() >= 0;
        editButton.setEnabled(enable);
        deleteButton.setEnabled(enable);
        upButton.setEnabled(enable);
        downButton.setEnabled(enable);
    }

    private void jbInit() throws Exception
    {
        this.setLayout(gridBagLayout1);
        upButton.setToolTipText("Décaler la ligne sélectionnée d'un cran vers le haut"); //$NON-NLS-1$
        upButton.setIcon(IconDatabase.UP_16);
        upButton.setText("Monter"); //$NON-NLS-1$
        upButton.setHorizontalAlignment(SwingConstants.LEFT);
        upButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                upButton_actionPerformed(e);
            }
        });
        downButton.setToolTipText("Décaler la ligne sélectionnée d'un cran vers le bas"); //$NON-NLS-1$
        downButton.setIcon(IconDatabase.DOWN_16);
        downButton.setText("Descendre"); //$NON-NLS-1$
        downButton.setHorizontalAlignment(SwingConstants.LEFT);
        downButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                downButton_actionPerformed(e);
            }
        });
        // The scroll pane spans rows 0 to 4 of column 0 and takes all extra space, while the
        // buttons stack in column 1. The 11-pixel top inset on up separates the move pair from
        // add, edit and delete.
        this.add(jScrollPane1, new GridBagConstraints(0, 0, 1, 5, 1.0, 1.0, GridBagConstraints.NORTHWEST,
            GridBagConstraints.BOTH, new Insets(0, 0, 0, 11), 0, 0));
        this.add(upButton, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
            new Insets(11, 0, 5, 0), 0, 0));
        this.add(downButton, new GridBagConstraints(1, 4, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
            GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        // The default JList is added here, and the constructor may swap it out afterwards.
        jScrollPane1.getViewport().add(list, null);
        addButton.setText("Ajouter..."); //$NON-NLS-1$
        addButton.setToolTipText("Ajouter un élément"); //$NON-NLS-1$
        addButton.setIcon(IconDatabase.ADD_16);
        addButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                addButton_actionPerformed(e);
            }
        });
        deleteButton.setText("Supprimer"); //$NON-NLS-1$
        deleteButton.setToolTipText("Supprimer l'élément sélectionné"); //$NON-NLS-1$
        deleteButton.setIcon(IconDatabase.DELETE_16);
        deleteButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                deleteButton_actionPerformed(e);
            }
        });
        editButton.setText("Editer..."); //$NON-NLS-1$
        editButton.setToolTipText("Editer l'élément sélectionné"); //$NON-NLS-1$
        editButton.setIcon(IconDatabase.EDIT_16);
        editButton.addActionListener(new java.awt.event.ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                editButton_actionPerformed(e);
            }
        });
        this.add(addButton, new GridBagConstraints(1, 0, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST, GridBagConstraints.NONE,
            new Insets(0, 0, 5, 0), 0, 0));
        this.add(editButton, new GridBagConstraints(1, 1, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
            GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
        this.add(deleteButton, new GridBagConstraints(1, 2, 1, 1, 0.0, 0.0, GridBagConstraints.NORTHEAST,
            GridBagConstraints.NONE, new Insets(0, 0, 5, 0), 0, 0));
    }

    void addButton_actionPerformed(ActionEvent e)
    {
        addItem();
    }

    void editButton_actionPerformed(ActionEvent e)
    {
        editItem();
    }

    void deleteButton_actionPerformed(ActionEvent e)
    {
        deleteItems();
    }

    /**
     * Both move buttons go through moveItems, so multiple selections are handled.
     */
    void upButton_actionPerformed(ActionEvent e)
    {
        moveItems(true);
    }

    void downButton_actionPerformed(ActionEvent e)
    {
        moveItems(false);
    }

    /**
     * createItem and editItem return Object so that, in multiple mode, they may hand back either
     * one item or a Collection of items.
     */
    public interface MutableListener<E>
    {
        Object createItem();

        /**
         * Called once per selected item, and returning false keeps that item.
         */
        boolean canRemoveItem(E item);

        Object editItem(E item);
    }
}
