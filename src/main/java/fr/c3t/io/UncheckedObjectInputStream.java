/*
 * Deserializes objects while tolerating serialVersionUID mismatches: each class descriptor read
 * from the stream is compared with the descriptor of the same-named class loaded locally, and the
 * local one replaces it when the IDs differ.
 */
package fr.c3t.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import org.apache.log4j.Logger;

public class UncheckedObjectInputStream extends ObjectInputStream {
    private static Logger logger = Logger.getLogger(UncheckedObjectInputStream.class);
    
    public UncheckedObjectInputStream(InputStream in) throws IOException {
        super(in);
    }

    @Override
    protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
        // lookup serial version in context (class jar)
        ObjectStreamClass streamClassDescriptor = super.readClassDescriptor();
        Class localClass;
        try {
            // Resolves the name through this class's own class loader; an unknown class keeps the
            // stream descriptor.
            localClass = Class.forName(streamClassDescriptor.getName());
        } catch (ClassNotFoundException e) {
            // class not found (shouldn't appends). Give a chance to super implementation
            return streamClassDescriptor;
        }
        // lookup yields null for classes that are not Serializable, so those also keep the stream
        // descriptor.
        ObjectStreamClass localClassDescriptor = ObjectStreamClass.lookup(localClass);
        // if serial version differs, use local version
        if (localClassDescriptor != null) {
            long localSUID = localClassDescriptor.getSerialVersionUID();
            long streamSUID = streamClassDescriptor.getSerialVersionUID();
            if (streamSUID != localSUID) {
                logger.warn("overriding serialVersionUID mismatch (stream " + streamSUID + " != local " + localSUID + ")");
                // Returning the local descriptor avoids the ID mismatch rejection, e.g. stream ID
                // 1 against local ID 2.
                return localClassDescriptor;
            }
        }
        return streamClassDescriptor;        
    }
}
