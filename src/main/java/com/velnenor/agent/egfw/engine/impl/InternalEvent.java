/*
 * Defines component-owned event categories and types, plus bulkRegister, which builds a category
 * holding a batch of uniquely named types and then adds it to the component. Each event passes
 * null for the second and fourth EventImpl arguments.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.util.Strings;

import java.util.HashMap;
import java.util.Map;

public class InternalEvent extends EventImpl
{
    public static class Category extends EventImpl.Category
    {
        private static final long serialVersionUID = 0L;

        public Category(ComponentImpl component, String name)
        {
            super(component, name);
        }

        @Override
        public Type findByName(String name) throws ResolveException
        {
            // The cast narrows the result to Type; it holds when the category was filled only with
            // InternalEvent.Type, as bulkRegister does.
            return (Type) super.findByName(name);
        }
    }

    public static class Type extends EventImpl.Type
    {
        private static final long serialVersionUID = 0L;

        public Type(Category category, String name)
        {
            super(category, name);
        }
    }

    public InternalEvent(Type t, Map<String, Object> properties)
    {
        super(t, null, properties, null);
    }

    /**
     * For example, bulkRegister(c, "sys", "start", "stop") yields category "sys" with types
     * "start" and "stop". A null or empty event name, or a repeated one, throws
     * IllegalArgumentException.
     */
    public static Category bulkRegister(ComponentImpl component, String name, String ... names)
    {
        Preconditions.checkNotNull(component);
        Preconditions.checkNotEmpty(name);
        Category category = new Category(component, name);
        Map<String, EventImpl.Type> types = new HashMap<>();
        for (String eventName : names)
        {
            if (Strings.nullIfEmpty(eventName) == null)
            {
                throw new IllegalArgumentException();
            }
            Type type = new Type(category, eventName);
            if (types.containsKey(eventName))
            {
                throw new IllegalArgumentException();
            }
            types.put(eventName, type);
        }
        // The category is initialized and added to the component only after every name has passed
        // the checks, so a rejected batch leaves the component unchanged.
        category.initialize(types);
        component.addEventCategory(category);
        return category;
    }
}
