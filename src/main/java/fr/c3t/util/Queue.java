package fr.c3t.util;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.TreeSet;

/**
 * That class is a priority queue. Each entry in the queue is made 
 * of two parts : the object itself and a priority. Priorities must
 * implement Comparable.
 */
public class Queue<T, V extends Comparable<? super V>> implements Iterable<T> {

    /** Id of Queue entry. */
    private static long currentQueueEntryId = 0;

 
    
/* =======================================
 *
 *   Class QueueEntry
 */


    /**
     * That class is a class for anything 
     * which is to be put into the queue. An entry is made of two parts : the object itself and
     * a priority.
     * 
     */
    public static class QueueEntry<T, V extends Comparable<? super V>> implements Comparable<QueueEntry<T, V>> {

        // Variables 

        private T   object;
        private V   priority;
        /**
         * Ids come from one counter shared by all queues and taken under the Queue.class lock, so
         * they are unique. They break ties between equal priorities.
         */
        private long    id;

        // Constructor 

        private QueueEntry(T o, V p) {
            object = o;
            priority = p;
            synchronized (Queue.class) {
                id = currentQueueEntryId++;
            }
        }

        // Public methods 

        public String toString() {
            return object + " (pr " + priority + ")";
        }

        /**
         * Greater priorities sort first because res is negated. With equal priorities, the lower
         * id gives res = 1, which returns -1, so earlier entries come first (FIFO). Same object
         * compares 0; enqueue removes any old entry first, so the set never holds two entries for
         * one object.
         */
        public int compareTo(QueueEntry<T, V> oe) {
            if(object.equals(oe.object)) {
                return 0;
            }
            int res = priority.compareTo(oe.priority);

            if(res == 0) {
                res = (id < oe.id) ? 1 : -1;
            }
            return -res;
        }

        //  Method of Object

        public boolean equals(Object oe) {
            // Equality and hashCode use only the object, matching the 0 from compareTo.
            return object.equals(((QueueEntry<T, V>)oe).object);
        }
        
        public int hashCode() {
            return object.hashCode();
        }
        
        // Getters 
        
        public T getObject() {
            return object;
        }

        public V getPriority() {
            return priority;
        }
    } // QueueEntry

    
/* =======================================
 * 
 *  Class QueueIterator
 */
    private static class QueueIterator<T, V extends Comparable<? super V>> implements Iterator<T> {
        // Variables 

        Iterator<QueueEntry<T, V>>   it;


        // Constructor 

        QueueIterator(Iterator<QueueEntry<T, V>> i) {
            it = i;
        }

        // Public methods 

        public boolean hasNext() {
            return it.hasNext();
        }

        public T next() {
            return it.next().object;
        }


        public void remove() {
            // Removal is refused so that queue and objectMap stay in step.
            throw new UnsupportedOperationException("removing elements is not allowed in a queue iterator");
        }
    } // QueueIterator
    
    
/* =======================================
 * 
 *  Variables
 */ 
    
    // Variables 
    
    private TreeSet<QueueEntry<T, V>>   queue;
    /**
     * Holds exactly one entry per queued object, so remove, contains and getPriority(Object) avoid
     * scanning the TreeSet. Every mutator updates both collections.
     */
    private Map<T, QueueEntry<T, V>>    objectMap;

    
    
    
/* =======================================
 * 
 *  Constructor 
 */ 
    /**
     * Constructor.
     */
    public Queue() {
        queue = new TreeSet<QueueEntry<T, V>>();
        objectMap = new HashMap<T, QueueEntry<T, V>>();
    }

    
    
    
/* =======================================
 * 
 *  Method Object
 */
    
    /**
     * Return the entries of the queue in a String.
     * 
     * @return A String containing all the elements of the queue.
     */
    public String toString() {
        synchronized(this) {
            return queue.toString();
        }
    }


/* =======================================
 *
 *   Public methods 
 */

    /**
     * Put a new entry into the queue. If the object is already in the queue, it is
     * removed and positioned according to the priority. 
     * 
     * 
     * @param o  the Object to add.
     * @param priority the Object's priority.
     * 
     * @return true if the object was already in the queue.
     */
    public boolean enqueue(T o, V priority) {
        // Null objects or priorities are rejected before taking the lock, so nothing is removed.
        if (o == null || priority == null) {
            throw new NullPointerException("Object or priority is null");
        }

        boolean res = false;

        synchronized (this) {
            // remove eventual previous entry
            res = remove(o);
    
            // insert new entry
            QueueEntry<T, V> qe = new QueueEntry<T, V>(o, priority);
            objectMap.put(o, qe);
            queue.add(qe);
        }

        return res;
    }


    /**
     * Get the first element of the queue (the one having the highest
     * prioryty) and remove it from the queue.
     * 
     * @return the object or null if the queue is empty.
     *
     * @see #seeFirst
     */
    public T get() {
        QueueEntry<T, V> qe;
        synchronized (this) {
            // The highest priority comes first. Its map entry is removed in the same lock.
            qe = queue.pollFirst();
            if (qe != null) {
                objectMap.remove(qe.object);
                return qe.object;
            }
        }
        return null;
    }


    /**
     * Get the last element of the queue (the one having the smalled prioryty) and
     * remove it.
     * 
     * @return the object or null if the queue is empty.
     *
     * @see #seeFirst
     */
    public T getLast() {
        QueueEntry<T, V> qe;
        
        synchronized (this) {
            qe = queue.pollLast();
            if (qe != null) {
                objectMap.remove(qe.object);
                return qe.object;
            }
        }
        return null;
    }


    /**
     * Get the first element of the queue without removing it.
     * 
     * @return the object or null if the queue is empty.
     *
     * @see #get
     */
    public T seeFirst() {
        synchronized (this) {
            try {
                // first() throws on an empty set; the exception is caught so the method returns
                // null.
                QueueEntry<T, V> qe = queue.first();
                return qe.object;
            } catch (NoSuchElementException nsee) {
            }
        }
        return null;
    }


    /**
     * Get the priority of the first element (the one with the highest priority).
     * 
     * @return the priority.
     */
    public V getHighestPriority() {
        // Calls getPriority(int), since 0 is an int literal. Returns null when the queue is empty.
        return getPriority(0);
    }
    
    
    /**
     * Return an iterator on Queue entries elements. Iterator is read-only.
     * 
     * @return queue iterator.
     */
    public Iterator<T> iterator() {
        return new QueueIterator<T, V>(queue.iterator());
    }

    
    /**
     * Return an iterator on Queue entries.
     * 
     * @return queue iterator.
     */
    public Iterator<QueueEntry<T, V>> queueEntryIterator() {
        return queue.iterator();
    }

    
    /**
     * Return the list (in the correct order) of all objects in the queue.
     * 
     * @return the corresponding list.
     */
    public List<T> toList() {
        List<T> res = new LinkedList<T>();
        synchronized (this) {
            for (QueueEntry<T, V> qe : queue) {
                res.add(qe.object);
            }
        }
        return res;
    }

    
    /**
     * Remove an entry from the queue.
     * 
     * @param o the element to remove
     * 
     * @return true if this element was found in the queue (thus removed).
     */
    public boolean remove(Object o) {
        synchronized (this) {
            QueueEntry<T, V> qe = objectMap.remove(o);
            // The map gives the exact entry, and the TreeSet then finds it through compareTo.
            return qe != null && queue.remove(qe);
        }
    }


    /**
     * Get the position of an object in the queue.
     * 
     * @param o the object to search
     * 
     * @return the object's position (index beginning at one), or -1 if not found.
     */
    public int getPosition(Object o) { 
        synchronized (this) {
            // Positions here start at 1, while getPriority(int) starts at 0. This is a linear
            // scan.
            int pos = 1;
            for (QueueEntry<T, V> qe : queue) {
                if (qe.object.equals(o)) {
                    return pos;
                }
                ++pos;
            }
        }
        return -1;
    }


    /**
     * Get the priority of a given element in the queue.
     *
     * @param o the object for which the priority is requested.
     *
     * @return the object's priority, or null if the object is not in the queue.
     */
    public V getPriority(Object o) {
        V priority = null;
        synchronized (this) {
            QueueEntry<T, V> qe = objectMap.get(o);
            if (qe != null) {
                priority = qe.priority;
            }
        }
        return priority;
    }
    

    /**
     * Set a new priority for an object.
     *
     * @param o the object for which the priority is set.
     * @param priority the new priority to set.
     */
    public void setPriority(T o, V priority) {
        // An object not yet queued is added.
        enqueue(o, priority);
    }
    

    /**
     * Tells if the queue includes an object.
     * 
     * @param o the object to look for.
     * 
     * @return true if the object is in the queue.
     */
    public boolean contains(Object o) {
        synchronized (this) {
            return objectMap.containsKey(o);
        }
    }

    
    /**
     * Remove the entries of the queue accepted by the validator.
     * 
     * @param validator element removal validator.
     * 
     * @return number of removed elements 
     * 
     */
    public int removeAll(Validator<? super T> validator) {
        synchronized (this) {
            int count = 0;
            Iterator<QueueEntry<T, V>> it = queue.iterator();
            while (it.hasNext()) {
                T elt = it.next().object;
                if (validator.choose(elt)) {
                    // Removing through the iterator keeps the iteration valid; the map is updated
                    // for each removed object.
                    it.remove();
                    objectMap.remove(elt);
                    count++;
                }
            }
            return count;
        }
    }
    
    
    /**
     * Remove all the entries of the queue.
     */
    public void clear() {
        synchronized (this) {
            queue.clear();
            objectMap.clear();
        }
    }
    
    
    /**
     * Return the size of the queue.
     * 
     * @return number of elements in the queue.
     */
    public int size() {
        return queue.size();
    }

    
    /**
     * Returns the priority of the element at the given position in the queue.
     * You may consider that the positions (indices) in a queue goes from zero
     * to <code>size()-1</code>
     * 
     * @param position index of priority in the queue (beginning from zero)
     * 
     * @return the priority.
     */
    public V getPriority(int position) {
        synchronized (this) {
            try {
                // Out-of-range positions clamp: a negative value gives the first priority, and a
                // value of size() or more gives the last. For example, position 5 in a queue of 3
                // returns the last priority. On an empty queue, first() or last() throws and null
                // is returned.
                if (position <= 0) {
                    return queue.first().priority;
                }
                if (position >= size()) {
                    return queue.last().priority;
                } else {
                    Iterator<QueueEntry<T, V>> it = queueEntryIterator();
                    // Walks past position entries, so the cost grows linearly with the index.
                    for (int i = 0; i < position; ++i) {
                        it.next();
                    }
                    return it.next().priority;
                }
            } catch (NoSuchElementException nsee) {
            }
        }
        return null;
    }
    
    
    
    
/* ==============================================================
 * 
 *  Interface Validator
 */
    
    /**
     * Decides which elements are removed by {@link Queue#removeAll}.
     * 
     * @see Queue
     * 
     */
    public interface Validator<T> {
        /**
         * Returning true removes the element.
         */
        public boolean choose(T o);
    }
    
    
}
