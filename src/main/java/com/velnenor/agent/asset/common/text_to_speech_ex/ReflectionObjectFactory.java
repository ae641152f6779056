package com.velnenor.agent.asset.common.text_to_speech_ex;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Object creator by reflection api.
 */
enum ReflectionObjectFactory
{
    INSTANCE;
    
    private static final Logger sLogger = LoggerFactory.getLogger(ReflectionObjectFactory.class);
    
    /**
     * Create object by Java reflection api
     * 
     * @param className class name to create
     * @param parameterTypes types of the following objects array
     * @param constructorParameters objects for construction
     * @return created object
     * @throws RuntimeException if the class, the constructor or the instance cannot be obtained.
     */
    static Object createObject(final String className, final Class<?>[] parameterTypes, final Object[] constructorParameters) {
        sLogger.trace("createObject({}) enter", className);
        Object result = null;
        
        try {
            final Class<?> clazz;
            try {
                clazz = Class.forName(className);
            } catch (final ClassNotFoundException cause) {
                throw new RuntimeException(cause);
            }
            
            final Constructor<?> constructor;
            try {
                // getConstructor only finds public constructors whose parameter types match
                // exactly.
                constructor = clazz.getConstructor(parameterTypes);
            } catch (final NoSuchMethodException cause) {
                throw new RuntimeException(cause);
            }
            
            try {
                result = constructor.newInstance(constructorParameters);
            } catch (final InstantiationException | IllegalAccessException | InvocationTargetException cause) {
                throw new RuntimeException(cause);
            }
        } finally {
            // Logs in finally so the leave line appears on failure too, with null as the result.
            sLogger.trace("createObject() leave {}", result != null ? result.getClass().getSimpleName(): null);
        }
        
        return result;
    }
}
