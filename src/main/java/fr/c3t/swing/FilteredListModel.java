package fr.c3t.swing;

import fr.c3t.util.filter.Filter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import org.apache.log4j.Logger;

/**
 * Définit une liste permettant de filtrer les éléments d'une autre liste.
 * <p>L'objectif est de pouvoir filtrer facilement une liste donnée.</p>
 * <p>Le filtre peut être setté, supprimer ultérieurement.</p>
 */
public class FilteredListModel extends AbstractListModel {
    private static Logger logger = Logger.getLogger(FilteredListModel.class);
    /**
     * The wrappers in list keep source indices in ascending order. The position in list is the
     * filtered index that is reported to listeners.
     */
    private ListModel listModel;
    private List<ElementWrapper> list = new ArrayList<ElementWrapper>();

    private Filter<Object, ?> filter;

    /**
     * Créer un nouvel objet.
     *
     * @param listModel listModel à filtrer.
     */
    public FilteredListModel(ListModel listModel) {
        this.listModel = listModel;
        // The filter is still null here, so every source element is kept at first.
        for (int i = 0; i < this.listModel.getSize(); i++) {
            list.add(new ElementWrapper(this.listModel.getElementAt(i), i));
        }
        // The listener stays on the source model for its whole life, which keeps this model
        // reachable as long as the source is.
        this.listModel.addListDataListener(new ListDataListener() {
            @Override
            public void intervalRemoved(ListDataEvent e) {
                FilteredListModel.this.intervalRemoved(e);
            }

            @Override
            public void intervalAdded(ListDataEvent e) {
                FilteredListModel.this.intervalAdded(e);
            }

            @Override
            public void contentsChanged(ListDataEvent e) {
                FilteredListModel.this.contentsChanged(e);
            }
        });

    }

    /**
     * Returns the value at the specified index.
     *
     * @param index the requested index
     *
     * @return the value at <code>index</code>
     */
    @Override
    public Object getElementAt(int index) {
        ElementWrapper elementWrapper = list.get(index);
        return elementWrapper != null ? elementWrapper.element : null;
    }

    /**
     * Returns the length of the list.
     *
     * @return the length of the list
     */
    @Override
    public int getSize() {
        return list.size();
    }

    /**
     * Modifie le filtre actuellement utilisé par cette liste.
     *
     * @param filter nouveau filtre à utiliser.
     */
    public void setFilter(Filter<Object, ?> filter) {
        this.filter = filter;
        updateList();
    }

    /**
     * Renvoi le filtre utilisé actuellement.
     *
     * @return filtre utilisé actuellement
     */
    public Filter<Object, ?> getFilter() {
        return filter;
    }

    /**
     * Rafraichi l'intégralité de la liste.
     */
    public void refresh() {
        // Listeners are notified without refiltering. Use setFilter or a source change to apply
        // the filter again.
        fireContentsChanged(this, 0, getSize());
    }

    // suppression d'éléments dans la liste source

    private void intervalRemoved(ListDataEvent e) {
        // The copy holds the same wrapper objects. Index shifts below therefore also update the
        // live list, even when no kept element was removed.
        List<ElementWrapper> temp = new LinkedList<ElementWrapper>(list);
        int length = e.getIndex1() - e.getIndex0() + 1;
        int index0 = -1;
        int index1 = -1;
        int i = 0;
        for (Iterator<ElementWrapper> iterator = temp.iterator(); iterator.hasNext(); i++) {
            ElementWrapper elementWrapper = iterator.next();
            if (elementWrapper.index >= e.getIndex0()) {
                if (elementWrapper.index <= e.getIndex1()) {
                    if (index0 == -1) {
                        index0 = i;
                        index1 = index0;
                    } else {
                        index1 = i;
                    }
                    iterator.remove(); // remove the element
                } else {
                    // Elements after the range move down. For example, removing 2..4 (length 3)
                    // turns source index 7 into 4.
                    elementWrapper.index -= length;
                }
            }
        }
        // si l'index0 est supérieur à -1, cela signifie qu'un index au moins était autorisé
        if (index0 != -1) {
            list = new ArrayList<ElementWrapper>(temp);
            // Reported positions are filtered positions, not source positions.
            fireIntervalRemoved(this, index0, index1);
        }
    }

    // ajout d'éléments dans la liste source

    private void intervalAdded(ListDataEvent e) {
        List<ElementWrapper> added = new LinkedList<ElementWrapper>();
        for (int i = e.getIndex0(); i <= e.getIndex1(); i++) {
            Object element = listModel.getElementAt(i);
            // Only accepted elements are inserted. Rejected ones still count in the shift below.
            if (accept(element)) {
                added.add(new ElementWrapper(element, i));
            }
        }
        int insertionPoint = 0;
        List<ElementWrapper> temp = new LinkedList<ElementWrapper>(list);
        for (Iterator<ElementWrapper> iterator = temp.iterator(); iterator.hasNext(); ) {
            ElementWrapper elementWrapper = iterator.next();
            // The insertion point is the first kept element at or after the insert position, which
            // keeps the list ordered by source index.
            if (elementWrapper.index >= e.getIndex0()) {
                break;
            }
            insertionPoint++;
        }
        temp.addAll(insertionPoint, added); // ajouter à la bonne place.
        int length = e.getIndex1() - e.getIndex0() + 1;
        // Only elements after the new ones are shifted. For example, inserting 5..7 (length 3)
        // turns source index 6 into 9. The shared wrappers change even when nothing was accepted.
        for (int i = insertionPoint + added.size(); i < temp.size(); i++) {
            ElementWrapper elementWrapper = temp.get(i);
            elementWrapper.index += length;
        }
        if (!added.isEmpty()) {
            list = new ArrayList<ElementWrapper>(temp);
            fireIntervalAdded(this, insertionPoint, (insertionPoint + added.size()) - 1);
        }
    }

    // modification du contenu de la liste source

    private void contentsChanged(ListDataEvent e) {
        updateList();
    }

    private void updateList() {
        // Rebuilt from the whole source, because a change event says nothing about which elements
        // now pass the filter.
        List<ElementWrapper> temp = new ArrayList<ElementWrapper>(list.size());
        for (int i = 0; i < listModel.getSize(); i++) {
            Object element = listModel.getElementAt(i);
            if (accept(element)) {
                temp.add(new ElementWrapper(element, i));
            }
        }
        list = temp;
        fireContentsChanged(this, 0, getSize());
    }

    private class ElementWrapper {
        private Object element;
        private int index;

        private ElementWrapper(Object element, int index) {
            this.element = element;
            this.index = index;
        }


    }

    private boolean accept(Object element) {
        try {
            // A null filter accepts everything.
            return filter == null || filter.accept(element);
        } catch (Exception e) {
            logger.error("cannot filter element " + element + "?!", e);
            // An element the filter cannot judge stays visible rather than being hidden.
            return true;
        }
    }
}
