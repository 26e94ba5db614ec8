package fr.c3t.swing.dnd;

import fr.c3t.swing.ListBasedListModel;

import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragGestureListener;
import java.awt.dnd.DragSource;
import java.awt.dnd.DragSourceAdapter;
import java.awt.dnd.DragSourceDropEvent;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetAdapter;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;

import javax.swing.JList;
import javax.swing.ListModel;

import org.apache.log4j.Logger;

/**
 * JList supportant les dépôts dans la liste et le déplacement de ses objets vers
 * une autre {@link DNDList}.
 * 
 * @param <T> : Le type des éléments dans cette liste.
 */
public class DNDList<T> extends JList
{
    private static Logger logger = Logger.getLogger(DNDList.class);


    /**
     * Classe permettant de déplacer un objet T d'une liste L1 vers une autre liste L2.
     *
     * @param <T> : le type des objets (dans L1 et L2).
     */
    public static class ObjectToDrag<T>
    {
        /**
         * Liste source sur laquelle est réalisé le drag.
         */
        public DNDList<T> sourceList;

        /**
         * Liste cible sur laquelle est réalisé le drop.
         */
        public DNDList<T> targetList;

        /**
         * L'objet à déplacer de la liste source à la liste cible.
         */
        public T object;


        /** Constructeur privé. */
        private ObjectToDrag(DNDList<T> sourceList, T object)
        {
            this.sourceList = sourceList;
            this.object = object;
        }
    }


    /** Constructeur (liste basée sur un {@link ListBasedListModel}). */
    public DNDList()
    {
        // The overridden setModel always throws, so the parent's method is called directly;
        // getListBasedListModel relies on this model being installed for its cast.
        super.setModel(new ListBasedListModel<T>());

        DragSource dragSource = DragSource.getDefaultDragSource();
        dragSource.createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,
                new DragGestureListener() {
                    public void dragGestureRecognized(DragGestureEvent dge)
                    {
                        DNDList.this.dragGestureRecognized(dge);
                    }});

        new DropTarget(this, DnDConstants.ACTION_MOVE, new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetDragEvent dtde)
            {
                // A drag is rejected when the flavor is missing, when the payload cannot be read,
                // or when acceptDrag refuses it.
                boolean accept = dtde.getTransferable().isDataFlavorSupported(
                                        DndTransferable.JVM_LOCAL_OBJECT_FLAVOR);
                if (accept)
                {
                    ObjectToDrag<T> objectToDrag = getObjectToDrag(dtde.getTransferable());
                    if (objectToDrag != null)
                    {
                        // DndTransferable hands back the same ObjectToDrag instance it was built
                        // with, so this target is later seen by the source list's dropSucceeded.
                        objectToDrag.targetList = DNDList.this;
                        accept = acceptDrag(objectToDrag);
                    }
                    else
                    {
                        accept = false;
                    }
                }

                if (!accept)
                {
                    dtde.rejectDrag();
                }
            }

            @Override
            public void drop(DropTargetDropEvent dtde)
            {
                // Only drags from within this JVM are taken, because the flavor carries a plain
                // object reference.
                if (dtde.isLocalTransfer())
                {
                    // The drop is accepted before the data is read; dropComplete then tells the
                    // source whether the object was really inserted.
                    dtde.acceptDrop(DnDConstants.ACTION_MOVE);

                    ObjectToDrag<T> objectToDrag = getObjectToDrag(dtde.getTransferable());
                    // locationToIndex gives -1 on an empty list; dropped turns that into position
                    // 0.
                    int index = locationToIndex(dtde.getLocation());
                    // acceptDrag is checked again here, because dragEnter's answer does not bind
                    // the drop.
                    dtde.dropComplete((objectToDrag == null) || !acceptDrag(objectToDrag)
                                      ? false : dropped(objectToDrag, index));
                }
                else
                {
                    dtde.rejectDrop();
                }
            }
        });
    }


    /** Non supporté (la liste est toujours basée sur un {@link ListBasedListModel}). */
    @SuppressWarnings("unchecked")
    @Override
    public void setModel(ListModel model)
    {
        throw new UnsupportedOperationException();
    }

    @SuppressWarnings("unchecked")
    public ListBasedListModel<T> getListBasedListModel()
    {
        return (ListBasedListModel<T>)getModel();
    }

    /** S'appele dans le cas d'un drag d'un objet de cette liste. */
    @SuppressWarnings("unchecked")
    public void dragGestureRecognized(DragGestureEvent dge)
    {
        // Only the single selected value is dragged; with no selection no drag starts.
        T selection = (T)getSelectedValue();
        if (selection != null)
        {
            dge.startDrag(
                null,
                new DndTransferable(new ObjectToDrag<T>(this, selection)),
                new DragSourceAdapter() {
                    @Override
                    public void dragDropEnd(DragSourceDropEvent dsde)
                    {
                        // The source list changes only on a successful drop, so a cancelled or
                        // refused drag leaves it as it was.
                        if (dsde.getDropSuccess())
                        {
                            dropSucceeded(getObjectToDrag(dsde.getDragSourceContext().
                                                          getTransferable()));
                        }
                    }
                }
            );
        }
    }

    /**
     * S'appelle après le drop d'un objet sur une autre liste.
     */
    protected void dropSucceeded(ObjectToDrag<T> objectToDrag)
    {
        // A drop on the same list was already moved by dropped, so removing it here would lose the
        // object.
        if ((objectToDrag != null) && (objectToDrag.targetList != this))
        {
            getListBasedListModel().remove(objectToDrag.object);
        }
    }

    /**
     * Ajoute l'objet droppé.
     */
    protected boolean dropped(ObjectToDrag<T> objectToDrag, int index)
    {
        ListBasedListModel<T> model = getListBasedListModel();

        if (objectToDrag.sourceList == this)
        {
            // Moving within the same list removes the first equal element before inserting. A
            // target after the old slot shifts down by one: moving index 1 to drop index 4 inserts
            // at 3.
            int oldIndex = model.indexOf(objectToDrag.object);
            model.remove(oldIndex);
            if ((oldIndex < index) && (index >= 0))
            {
                index--;
            }
        }

        // Clamps -1 from an empty list to the top.
        index = Math.max(index, 0);

        model.add(index, objectToDrag.object);

        return true;
    }

    /**
     * Détermine si l'objet peut être accepté.
     * Pour l'instant, tous les objets peuvent être déplacés.
     */
    protected boolean acceptDrag(ObjectToDrag<T> objectToDrag)
    {
        return true;
    }

    /**
     * recupère l'objet.
     */
    protected T getObject(Transferable transferable)
    {
        ObjectToDrag<T> objectToDrag = getObjectToDrag(transferable);
        return (objectToDrag != null) ? objectToDrag.object : null;
    }


    @SuppressWarnings("unchecked")
    protected ObjectToDrag<T> getObjectToDrag(Transferable transferable)
    {
        try
        {
            // The flavor argument is not used by DndTransferable. Any failure is logged and gives
            // null, which every caller treats as a refusal.
            return (ObjectToDrag<T>)transferable.getTransferData(
                                            DndTransferable.JVM_LOCAL_OBJECT_FLAVOR);
        }
        catch(Exception exception)
        {
            logger.error("cannot get transfer data ?!", exception);
            return null;
        }
    }
}
