package fr.c3t.swing.dnd;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

import org.apache.log4j.Logger;

/**
 * Implémentation de la classe {@link Transferable} pour le déplacement
 * d'objets.
 */
public class DndTransferable implements Transferable
{
    private static Logger logger = Logger.getLogger(DndTransferable.class);


    /** Notre objet glace drag-drop. */
    public static final DataFlavor JVM_LOCAL_OBJECT_FLAVOR;

    static
    {
        DataFlavor flavor = null;
        try
        {
            // This MIME type names no class. If building the flavor fails, the error is logged and
            // the constant stays null.
            flavor = new DataFlavor("application/x-java-jvm-local-objectref");
        }
        catch(ClassNotFoundException exception)
        {
            logger.error("cannot get data flavor ?!", exception);
        }
        JVM_LOCAL_OBJECT_FLAVOR = flavor;
    }


    /** L'objet à déplacer. */
    private Object data;

    /** Les différents formats de déplacement supportés (notre glace et un DataFlavor
     * avec la classe de l'objet). */
    private DataFlavor[] flavors = new DataFlavor[2];


    /**
     * Constructeur.
     *
     * @param data : l'objet à déplacer.
     */
    DndTransferable(Object data)
    {
        this.data = data;
        flavors[0] = JVM_LOCAL_OBJECT_FLAVOR;
        // The second flavor comes from the runtime class of data, so data must not be null.
        flavors[1] = new DataFlavor(this.data.getClass(), null);
    }

    /** {@inheritDoc}. */
    public DataFlavor[] getTransferDataFlavors()
    {
        return flavors;
    }

    /** {@inheritDoc}.
     * @param flavor : n'importe quel {@link DataFlavor}.
     */
    public Object getTransferData(DataFlavor flavor)
    {
        // The same instance is returned for every flavor, so sender and receiver share one object;
        // DNDList depends on this to pass targetList back.
        return data;
    }

    /** {@inheritDoc}.
     * @param flavor : n'importe quel {@link DataFlavor} supporté.
     */
    public boolean isDataFlavorSupported(DataFlavor flavor)
    {
        // Only the two flavors built in the constructor are reported as supported.
        return (flavors[0].equals(flavor) || flavors[1].equals(flavor));
    }
}
