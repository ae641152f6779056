package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.FrameworkException;
import com.velnenor.agent.egfw.engine.Disposable;
import com.velnenor.agent.egfw.engine.NamedObject;
import com.velnenor.agent.egfw.engine.dump.DumpSink;
import com.velnenor.agent.egfw.util.ThreadNames;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;

/**
 * Static helpers for disposal, thread dumps, null-tolerant equality and name formatting; the class
 * cannot be instantiated.
 */
public final class Utilities {
    private Utilities() {
    }

    /**
     * Disposes the specified object. The specified object can be:
     * <ul>
     * <li>A {@link Disposable}</li>
     * <li>An {@link AutoCloseable}</li>
     * <li>A container of such objects (Collection, Map or array)</li>
     * </ul>
     * If the object is a container, then each item in the container will be disposed. If the container is a
     * Collection or a Map, its content is also cleared. The container itself is NOT disposed by this method.
     * 
     * @param object The object to dispose.
     * @throws Exception When the object or one or more items could not be disposed.
     */
    public static void dispose(Object object) throws Exception {
        // Checks run in this order, so an object that is both Disposable and AutoCloseable only
        // gets dispose(), and a Collection that is also AutoCloseable is closed, not iterated.
        // Null and any other type are ignored.
        if (object instanceof Disposable) {
            ((Disposable)object).dispose();
        } else if(object instanceof AutoCloseable){
            ((AutoCloseable)object).close();
        } else if (object instanceof Collection) {
            disposeCollection((Collection<?>)object);
        } else if (object instanceof Map) {
            disposeMap((Map<?,?>)object);
        } else if (object != null && object.getClass().isArray()) {
            disposeArray(object);
        }
    }

    /**
     * A shortcut to {@link Utilities#dispose(Object)} for several objects.
     * 
     * @param objects The objects to dispose.
     */
    public static void dispose(Object ... objects) throws Exception {
        // The cast passes the array as a single argument, so this goes to dispose(Object) and its
        // array branch instead of calling itself again.
        dispose((Object)objects);
    }
    
    /**
     * Every element is tried, nested containers included. Failures, Errors among them since
     * Throwable is caught, are gathered and thrown together as one FrameworkException after the
     * loop. Array slots are left as they are.
     */
    private static void disposeArray(Object array) throws FrameworkException {
        ArrayList<Throwable> errors = new ArrayList<Throwable>();
        
        int length = Array.getLength(array);
        for (int i = 0; i < length; ++i) {
            Object object = Array.get(array, i);
            
            try {
                dispose(object);
            } catch (Throwable t) {
                errors.add(t);
            }
        }
        
        if (!errors.isEmpty()) {
            throw new FrameworkException().errors(errors);
        }
    }
    
    private static void disposeCollection(Collection<?> collection) throws FrameworkException {
        ArrayList<Throwable> errors = new ArrayList<Throwable>();
        
        for (Object object : collection) {
            try {
                dispose(object);
            } catch (Throwable t) {
                errors.add(t);
            }
        }
        
        // Cleared even when some items failed, so a later call does not dispose them a second
        // time.
        collection.clear();
        
        if (!errors.isEmpty()) {
            throw new FrameworkException().errors(errors);
        }
    }
    
    private static void disposeMap(Map<?, ?> map) throws FrameworkException {
        ArrayList<Throwable> errors = new ArrayList<Throwable>();
        
        // The value is disposed before the key; a failure on either does not stop the other or the
        // remaining entries.
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            try {
                dispose(entry.getValue());
            } catch (Throwable t) {
                errors.add(t);
            }
            
            try {
                dispose(entry.getKey());
            } catch (Throwable t) {
                errors.add(t);
            }
        }
        
        map.clear();

        if (!errors.isEmpty()) {
            throw new FrameworkException().errors(errors);
        }
    }
    
    /**
     * Writes the state of a thread into the call context.
     * This can be useful for viewing thread states.
     * 
     * @param callContext The call context.
     * @param thread The thread.
     */
    public static void dump(DumpSink callContext, Thread thread) {
        // A null context or thread makes this a no-op.
        if (callContext == null) {
            return;
        }
        
        if (thread == null) {
            return;
        }
        
        callContext.set("name", ThreadNames.getThreadPath(thread));
        callContext.set("priority", thread.getPriority());
        callContext.set("state", thread.getState().name());
        
        callContext.set("alive", thread.isAlive());
        callContext.set("daemon", thread.isDaemon());
        callContext.set("interrupted", thread.isInterrupted());
    }
    
    public static boolean equals(Object object, Object another) {
        if (object != null) {
            // Identical references are equal without calling equals; a null first argument is
            // equal only to null.
            return (another != null && object == another) || object.equals(another);
        } else {
            return another == null;
        }
    }
    
    /**
     * Finds the single not null value among the specified values.
     * If more than one not null value is present, they must be equal.
     * 
     * @param values The values.
     * @return The first not null value encountered, or null if there is none.
     * @throws IllegalArgumentException If not null values differ according to their equality method.
     */
    @SafeVarargs
    public static <E> E findSingleNotNull(E ... values) {
        // Examples: (null, "a", "a") returns "a"; ("a", null, "b") throws; a null or empty array
        // returns null.
        E notNullValue = null;
        if (values != null) {
            for (E e : values) {
                if (e != null) {
                    if (notNullValue == null) {
                        notNullValue = e;
                    } else {
                        if (!notNullValue.equals(e)) {
                            throw new IllegalArgumentException(); // differ
                        }
                    }
                }
            }
        }
        
        return notNullValue;
    }
    
    /**
     * Returns a formated string of the collection, for example [ Bank.Robber, Store.Owner ].
     * 
     * @param collection The collection of NamedObjects to format.
     * @return The formated string of the full names, or null if the collection is null.
     */
    public static String getName(Collection<? extends NamedObject> collection) {
        if (collection == null) {
            return null;
        }
        
        // Examples: an empty collection gives "[]", two objects named A and B give "[ A, B ]". A
        // null element fails, since getFullName is called on each.
        StringBuilder builder = new StringBuilder("[");
        
        if (!collection.isEmpty()) {
            builder.append(" ");
        }

        String prefix = "";
        for (NamedObject object : collection) {
            builder.append(prefix);
            builder.append(object.getFullName());
            prefix = ", ";
        }
        
        if (!collection.isEmpty()) {
            builder.append(" ");
        }

        builder.append("]");
        
        return builder.toString();
    }
}
