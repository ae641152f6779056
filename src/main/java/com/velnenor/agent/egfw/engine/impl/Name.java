package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.util.Strings;
import com.velnenor.agent.egfw.engine.ESerializable;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Dotted name that is validated as text at construction, then bound to a component by resolve();
 * getters other than format() and getText() throw until resolved.
 */
public abstract class Name<T extends Name<T> & Name.Resolved> implements ESerializable
{
    public static final String NAMESPACE_SHORTCUT = "$";

    private static final long serialVersionUID = -8176342913329190013L;

    final String mText;

    public Name(String text) throws ResolveException
    {
        validate(text);
        mText = text;
    }

    /**
     * Skips validate(), for subclasses such as None whose text needs no checks.
     */
    protected Name(String text, boolean noCheckText)
    {
        mText = text;
    }

    /**
     * Tries the text as a simple name without dots first; any text with a dot falls through to
     * Compound, which throws if the format is rejected.
     */
    public static Name<?> check(String str) throws ResolveException
    {
        try
        {
            return new Simple(str);
        }
        catch (ResolveException e) {}

        return new Compound(str);
        // Not accepted format exception is thrown at Compound constructor if it doesn't match
    }

    public static Name<?> resolve(String str, ComponentImpl from) throws ResolveException
    {
        Name<?> name = check(str);
        return name.resolve(from);
    }

    @Override
    public boolean equals(Object other)
    {
        if (other == this)
        {
            return true;
        }
        if (other == null)
        {
            return false;
        }
        // Exact class match, so a Simple and its ResolvedSimple with the same text are not equal.
        if (getClass() != other.getClass())
        {
            return false;
        }
        return Utilities.equals(format(), ((Name) other).format());
    }

    /**
     * Return the name formatted.
     * <p>
     * This method works before resolve() is called.
     *
     * @return the name following the syntax specification
     */
    public String format()
    {
        return mText;
    }

    /**
     * Return the component referred.
     * <p>
     * resolve() must be called before this method is called.
     *
     * @return the component that the name refers
     */
    public ComponentImpl getComponent()
    {
        throw new IllegalStateException("not resolved yet");
    }

    /**
     * Return the family name.
     * <p>
     * Family name can be null (not empty string).
     * resolve() must be called before this method is called.
     *
     * @return the family name (may null)
     */
    public String getFamily()
    {
        throw new IllegalStateException("not resolved yet");
    }

    /**
     * Return the first name.
     * <p>
     * The first name is the required element.
     * resolve() must be called before this method is called.
     *
     * @return the first name
     */
    public String getFirst()
    {
        throw new IllegalStateException("not resolved yet");
    }

    /**
     * Return the second name of the first name or null (not empty string).
     * <p>
     * resolve() must be called before this method is called.
     *
     * @return the second name of the first name
     */
    public String getFirst2()
    {
        throw new IllegalStateException("not resolved yet");
    }

    /**
     * Return the (first) middle name.
     * <p>
     * The (first) middle name can be null (not empty string).
     * resolve() must be called before this method is called.
     *
     * @return the (first) middle name (may null)
     */
    public String getMiddle()
    {
        throw new IllegalStateException("not resolved yet");
    }

    /**
     * Return the second middle name.
     * <p>
     * resolve() must be called before this method is called.
     *
     * @return the second middle name
     */
    public String getSecondMiddle()
    {
        throw new IllegalStateException("not resolved yet");
    }

    public String getText()
    {
        return mText;
    }

    @Override
    public int hashCode()
    {
        // Hashes class with format() to keep it consistent with equals().
        return Objects.hash(getClass(), format());
    }

    /**
     * Check if resolved or not.
     *
     * @return true if resolved
     */
    public boolean isResolved()
    {
        return false;
    }

    public abstract T resolve(ComponentImpl from) throws ResolveException;

    @Override
    public String toString()
    {
        return getClass().getSimpleName() + " Name { " + mText + " (" + format() + ") }";
    }

    protected abstract void validate(String text) throws ResolveException;

    /**
     * Already-resolved placeholder name whose parts and component are all null.
     */
    public static class None extends Name<None> implements Resolved
    {
        private static final long serialVersionUID = -1957812627236212877L;

        public None(String text)
        {
            super(text, true);
        }

        @Override
        public ComponentImpl getComponent()
        {
            return null;
        }

        @Override
        public String getFamily()
        {
            return null;
        }

        @Override
        public String getFirst()
        {
            return null;
        }

        @Override
        public String getFirst2()
        {
            return null;
        }

        @Override
        public String getMiddle()
        {
            return null;
        }

        @Override
        public String getSecondMiddle()
        {
            return null;
        }

        @Override
        public boolean isResolved()
        {
            return true;
        }

        @Override
        public None resolve(ComponentImpl from)
        {
            return this;
        }

        @Override
        protected void validate(String text) {}
    }

    public static class Simple extends Name<Name.ResolvedSimple>
    {
        private static final long serialVersionUID = -1892926385111632307L;

        public Simple(String text) throws ResolveException
        {
            super(text);
        }

        /**
         * A simple name must be non-null, non-empty, without leading or trailing spaces, and
         * without any dot.
         */
        public static String validateName(String name) throws ResolveException
        {
            if (name == null)
            {
                throw new ResolveException("null name invalid");
            }
            if (name.isEmpty())
            {
                throw new ResolveException("name \"" + name + "\" invalid");
            }
            if (!name.equals(name.trim()))
            {
                throw new ResolveException("name \"" + name + "\" invalid");
            }
            if (name.indexOf('.') >= 0)
            {
                throw new ResolveException("name \"" + name + "\" invalid");
            }
            return name;
        }

        @Override
        public String getFirst()
        {
            return getText();
        }

        /**
         * Binds the name to the component it is referred from, without any lookup.
         */
        @Override
        public Name.ResolvedSimple resolve(ComponentImpl from) throws ResolveException
        {
            return new Name.ResolvedSimple(mText, from);
        }

        @Override
        protected void validate(String text) throws ResolveException
        {
            validateName(text);
        }
    }

    public static class ResolvedSimple extends Name.Simple implements Resolved
    {
        private static final long serialVersionUID = 8309102107785157545L;

        private final ComponentImpl mComponent;

        ResolvedSimple(String text, ComponentImpl component) throws ResolveException
        {
            super(text);
            mComponent = Preconditions.checkNotNull(component);
        }

        @Override
        public ComponentImpl getComponent()
        {
            return mComponent;
        }

        @Override
        public String getFamily()
        {
            return mComponent.getComponentLoader().getName();
        }

        @Override
        public String getFirst2()
        {
            return null;
        }

        @Override
        public String getMiddle()
        {
            return null;
        }

        /**
         * For a simple name the component's own name acts as the group part.
         */
        @Override
        public String getSecondMiddle()
        {
            return mComponent.getName();
        }

        @Override
        public boolean isResolved()
        {
            return true;
        }
    }

    public static class Compound extends Name<Name.ResolvedCompound>
    {
        /**
         * Token positions in "namespace.component.group.element"; an event type property name has
         * one token more.
         */
        private static final int COMPONENT_TOKEN_INDEX = 1;
        private static final int ELEMENT_TOKEN_INDEX = 3;
        private static final int GROUP_TOKEN_INDEX = 2;
        private static final int NAMESPACE_TOKEN_INDEX = 0;
        private static final long serialVersionUID = -8836222716947621760L;

        private final boolean mEventTypeProperty;
        private final int mLastTokenIndex;

        public Compound(String text) throws ResolveException
        {
            super(text);
            mEventTypeProperty = false;
            mLastTokenIndex = ELEMENT_TOKEN_INDEX;
        }

        public Compound(String text, boolean isEventTypeProperty) throws ResolveException
        {
            super(text);
            mEventTypeProperty = isEventTypeProperty;
            mLastTokenIndex = isEventTypeProperty ? ELEMENT_TOKEN_INDEX + 1 : ELEMENT_TOKEN_INDEX;
        }

        /**
         * Splits on every dot and turns empty parts into null, so ".a.b" yields [null, "a", "b"]
         * and a leading empty namespace stays in place.
         */
        private List<String> tokenize()
        {
            List<String> tokens = new ArrayList<String>();
            int idx = 0;
            for (;;)
            {
                int next = mText.indexOf('.', idx);
                if (next < 0) break;
                tokens.add(next == 0 ? null : Strings.nullIfEmpty(mText.substring(idx, next)));
                idx = next + 1;
            }
            tokens.add(Strings.nullIfEmpty(mText.substring(idx)));
            return tokens;
        }

        /**
         * Rejects null, empty and padded text, a trailing dot, and
         * any empty inner part "..".
         */
        public static String validateName(String name) throws ResolveException
        {
            if (name == null)
            {
                throw new ResolveException("null name invalid");
            }
            if (name.isEmpty())
            {
                throw new ResolveException("name \"" + name + "\" invalid");
            }
            if (!name.equals(name.trim()))
            {
                throw new ResolveException("name \"" + name + "\" invalid");
            }
            if (name.lastIndexOf('.') == name.length() - 1)
            {
                throw new ResolveException("name \"" + name + "\" invalid");
            }

            if (name.contains(".."))
            {
                throw new ResolveException("name \"" + name + "\" invalid");
            }
            return name;
        }

        @Override
        public Name.ResolvedCompound resolve(ComponentImpl from) throws ResolveException
        {
            Preconditions.checkNotNull(from);
            List<String> tokens = tokenize();
            int size = tokens.size();
            // The token list is never empty, so this check only rejects too many tokens: more than
            // 4, or more than 5 for event type properties.
            if (size == 0 || (mLastTokenIndex + 1) < size)
            {
                throw new ResolveException(                    "name " + mText + " illegal referred from " + from.getFullName());
            }
            // Three or more tokens start with a namespace and a component; shorter names stay on
            // the referring component.
            if (size > 2)
            {
                BaseComponentLoader loader = (BaseComponentLoader) from.getComponentLoader();
                String namespace = tokens.get(NAMESPACE_TOKEN_INDEX);
                String componentName = tokens.get(COMPONENT_TOKEN_INDEX);
                // An empty component part keeps the current component, and any namespace given
                // must be "$" or this loader's own name.
                if (componentName == null)
                {
                    if (namespace != null && !namespace.equals(NAMESPACE_SHORTCUT)
                            && !namespace.equals(loader.getName()))
                    {
                        throw new ResolveException("name " + mText + " illegal referred from "
                                + from.getFullName());
                    }
                }
                else
                {
                    BaseComponentLoader ldr = loader;
                    if (namespace != null)
                    {
                        // "$" means the current loader; another namespace selects that loader by
                        // name.
                        if (!namespace.equals(NAMESPACE_SHORTCUT))
                        {
                            ldr = loader.findComponentLoaderByName(namespace);
                        }
                    }
                    else
                    {
                        // use Engine loader as default loader
                        ldr = loader.getEngine().getComponentLoader();
                    }
                    from = ldr.findComponentByName(componentName);
                }
            }
            String family = from.getComponentLoader().getName();
            String group = from.getName();
            String namespace = null;
            String event = null;
            String element = null;
            // Event type properties allow only 4 tokens (event, element) or 5 (event, property
            // namespace, element).
            if (mEventTypeProperty)
            {
                switch (size)
                {
                    case 4:
                        event = tokens.get(size - 2).intern();
                        break;
                    case 5:
                        event = tokens.get(size - 3).intern();
                        namespace = tokens.get(size - 2).intern();
                        break;
                    default:
                        throw new ResolveException(                            "name " + mText + " unexpected");
                }
            }
            else if (1 != size % 2)
            {
                event = tokens.get(size - 2).intern();
            }
            element = tokens.get(size - 1).intern();
            return new ResolvedCompound(mText, from, family, group, event, namespace, element);
        }

        @Override
        protected void validate(String text) throws ResolveException
        {
            validateName(text);
        }
    }

    public static class ResolvedCompound extends Name.Compound implements Resolved
    {
        private static final long serialVersionUID = -5931436100435858414L;

        private final ComponentImpl mComponent;
        private final String mFamily;
        private final String mSecondMiddle;
        private final String mMiddle;
        private final String mFirst2;
        private final String mFirst;

        /**
         * Family, middle and first2 turn empty into null, while the group and element must be
         * non-empty.
         */
        ResolvedCompound(String text, ComponentImpl component, String family,
                String secondMiddle, String middle, String first2, String first)
                throws ResolveException
        {
            super(text);
            mComponent = Preconditions.checkNotNull(component);
            mFamily = Strings.nullIfEmpty(family);
            mSecondMiddle = Preconditions.checkNotEmpty(secondMiddle);
            mMiddle = Strings.nullIfEmpty(middle);
            mFirst2 = Strings.nullIfEmpty(first2);
            mFirst = Preconditions.checkNotEmpty(first);
        }

        /**
         * Rebuilds the canonical text from the resolved parts, for example family "f", group "g"
         * and element "e" give "f.g.e"; with no family it starts with ".".
         */
        @Override
        public String format()
        {
            StringBuilder builder = new StringBuilder();
            if (mFamily != null)
            {
                builder.append(mFamily);
            }
            builder.append('.');
            builder.append(mSecondMiddle);
            if (mMiddle != null)
            {
                builder.append('.');
                builder.append(mMiddle);
            }
            if (mFirst2 != null)
            {
                builder.append('.');
                builder.append(mFirst2);
            }
            builder.append('.');
            builder.append(mFirst);
            return builder.toString();
        }

        @Override
        public ComponentImpl getComponent()
        {
            return mComponent;
        }

        @Override
        public String getFamily()
        {
            return mFamily;
        }

        /**
         * Return the element name.
         * <p>
         * resolve() must be called before this method is called.
         *
         * @return the element name
         */
        @Override
        public String getFirst()
        {
            return mFirst;
        }

        /**
         * Return an element name in second middle name part, null (not empty string) if doesn't
         * exist.
         * <p>
         * resolve() must be called before this method is called.
         *
         * @return an element name in second middle name part
         */
        @Override
        public String getFirst2()
        {
            return mFirst2;
        }

        /**
         * Return the middle name or null (not empty string).
         * <p>
         * resolve() must be called before this method is called.
         *
         * @return the middle name
         */
        @Override
        public String getMiddle()
        {
            return mMiddle;
        }

        /**
         * Return the second middle name.
         * <p>
         * resolve() must be called before this method is called.
         *
         * @return the group name or second middle name
         */
        @Override
        public String getSecondMiddle()
        {
            return mSecondMiddle;
        }

        @Override
        public boolean isResolved()
        {
            return true;
        }

        @Override
        public String toString()
        {
            return "Resolved Compound Name { family = " + mFamily + ", second middle = "
                    + mSecondMiddle + ", middle = " + mMiddle + ", first 2 = " + mFirst2
                    + ", first = " + mFirst + ", text = " + mText + " }";
        }
    }

    /**
     * Marker for names that have been bound to a component.
     */
    public interface Resolved {}
}
