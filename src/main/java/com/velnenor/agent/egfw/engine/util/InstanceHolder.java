package com.velnenor.agent.egfw.engine.util;

/**
 * This class holds object instantiated from a class.
 *
 * @param <T> The class type.
 */
public class InstanceHolder<T> {

    /** The object itself. */
    private T mObject;
    /** The class of which object is instantiated. */
    private Class<? extends T> mClass;
    /**
     * The class loader holding the object class, or <code>null</code>
     * if it is loaded by the bootstrap loader.
     */
    private ClassLoader loader;
    /** The class name. */
    private String mClassName;

    /**
     * Constructs a new holder that returns the specified instance.
     *
     * @param object The object instance.
     */
    public InstanceHolder(T object) {
        if (object == null) {
            throw new IllegalArgumentException();
        }
        mObject = object;
        // The instance and its class are both set here, so the lazy loading paths below run only
        // when those fields are null.
        mClass = (Class<? extends T>) object.getClass();
        loader = mClass.getClassLoader();
        mClassName = mClass.getName();
    }

    /**
     * Returns the object class.
     *
     * @return The object class.
     * @throws ClassNotFoundException If it fails to find the class.
     */
    public Class<? extends T> getObjectClass() throws ClassNotFoundException {
        if (mClass == null) {
            // The bootstrap loader is reported as null, so Class.forName is used for such classes.
            @SuppressWarnings("unchecked")
            final Class<? extends T> c = (Class<? extends T>)
                    (loader != null ? loader.loadClass(mClassName) : Class.forName(mClassName));
            mClass = c;
        }
        return mClass;
    }

    /**
     * Returns object instance.
     *
     * @return The object instance.
     * @throws ClassNotFoundException If it fails to find the class.
     * @throws IllegalAccessException If it fails to create the object instance.
     * @throws InstantiationException If it fails to create the object instance.
     */
    public T getInstance() throws ClassNotFoundException,
            IllegalAccessException, InstantiationException {
        if (mObject == null) {
            // newInstance needs an accessible no-argument constructor; the created instance is
            // cached for later calls.
            mObject = getObjectClass().newInstance();
        }
        return mObject;
    }
}
