/*
 * Parses a "Properties" JSON section into entries that each carry a compound type name, then
 * creates a PropertyImpl per entry for a given owner. Parsed entries live in the container's
 * element map, and createProperties walks its values. A duplicate reported through onDuplicate
 * becomes a ParsingException thrown via sneakyThrow, because onDuplicate declares no checked
 * exception. Both the type name and the property name are resolved in the owner's component.
 */
package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.EObject;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.impl.PropertyImpl;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * Property section classes for the Properties section
 */
class PropertySection {
    static class PropertiesSection<T extends EObject> extends ElementContainer {

        private final ComponentRef source;
        
        PropertiesSection(ComponentRef source) {
            super("Properties", true, true);
            this.source = source;
        }
        
        @Override
        protected JsonNode createElement(Map entryObject)
            throws ParsingException 
        {
            return parseProperty(entryObject);
        }
        
        protected PropertyEntry<T> parseProperty(Map<String, Object> entryObject) throws ParsingException {
            PropertyEntry<T> data = new PropertyEntry<T>(this);
            data.parse(entryObject);
            return data;
        }

        /**
         * Create properties
         * 
         * @param owner object owning the properties
         * @return created properties
         * @throws ResolveException if a property cannot be resolved
         */
        @SuppressWarnings("unchecked")
        List<PropertyImpl> createProperties(T owner) 
            throws ResolveException
        {
            List<PropertyImpl> properties = new ArrayList<>();
            
            // Properties come out in the element map's iteration order.
            for (PropertyEntry<T> property : (Collection<PropertyEntry<T>>) getElementMap().values()) {
                properties.add(property.createProperty(owner));
            }
            
            return properties;
        }
        
        @Override
        protected void onDuplicate(JsonNode sectionElement) {
            reportDuplicate((PropertyEntry<?>) sectionElement);
        }
        
        protected void reportDuplicate(PropertyEntry<?> property) {
            // sneakyThrow never returns normally. Its type parameter is inferred as an unchecked
            // type, so the checked ParsingException leaves onDuplicate undeclared. The outer throw
            // only satisfies the compiler. If the source has no path, "?" is shown instead.
            throw sneakyThrow(new ParsingException("property " + property.getName() + " duplicated in goal " 
                    + getName().getText() + " in component " + source.getName()
                    + " (" + ( source.getPath() != null ? source.getPath() : "?") + ")"));
        }
        
        @Override
        public String toString() {
            return "Properties { " + super.toString() + " }";
        }

        // throws a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <E extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws E {
            throw (E) thrown;
        }
    }
    
    static class PropertyEntry<T extends EObject> extends JsonNode {
        
        private Name<?> type;
        
        PropertyEntry(PropertiesSection<T> owner) {
            super(true);
        }
        
        @Override
        protected void parseContent(Map<String, Object> rootObject)
            throws ParsingException 
        {
            String signature = JsonUtils2.getString(rootObject, "Type", false, true);
            
            try {
                // Only the syntax is checked here. The name is resolved later in createProperty,
                // when the owner's component is known.
                type = new Name.Compound(signature);
            } catch (ResolveException ex) {
                throw new ParsingException(ex);
            }
        }
        
        PropertyImpl createProperty(T owner)
            throws ResolveException
        {
            // The type name is resolved relative to the owner's component, and the resolved name
            // supplies both the type's component and its simple name.
            Name<?> typeName = type.resolve((ComponentImpl) owner.getComponent());
            PropertyImpl.Type type = new PropertyImpl.Type(
                    typeName.getComponent(), typeName.getFirst());
            
            Name<?> objectName = getName().resolve((ComponentImpl) owner.getComponent());
            // The property's own name is resolved the same way, and its component becomes the
            // property's component, which can differ from the owner's if the name is qualified.
            return new PropertyImpl(objectName.getComponent(), 
                    owner, objectName.getFirst(), type);
        }
        
        @Override
        public String toString() {
            return "Property Type { " + super.toString() + " }";
        }
    }
}
