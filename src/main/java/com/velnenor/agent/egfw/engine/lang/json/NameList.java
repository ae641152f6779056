package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Strings;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.Name;
import com.velnenor.agent.egfw.engine.impl.Utilities;
import com.velnenor.agent.egfw.engine.lang.Mergeable;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.util.ArrayList;
import java.util.List;

/**
 * Name List class for name list definition such as Needs/Achieves.
 * 
 * This class stores the information of a name list (such as Needs/Achieves).
 * 
 * @param <T> type of owning object used as context during parsing.
 * @param <K> return type for entry resolution.
 * @param <U> class that stores the information a single element of the list
 */
public abstract class NameList<T, K, U extends NameList.NameEntry<T, K>> implements Mergeable 
{
    /**
     * Name Entry class that stores the information of a single element in the list 
     * 
     * @param <T> type of owning object used as context during parsing.
     * @param <K> return type for entry resolution.
     */
    public abstract static class NameEntry<T, K> {
        
        /**
         * Held only so subclasses are built with it; nothing in this class reads it.
         */
        private T owner;
        
        private Name<?> mName;
        
        private boolean enabled;
        

        public NameEntry(T owner) {
            this.owner = owner;
        }

        /**
         * Equality rests only on the parsed name, so two entries with the same signature are equal
         * whatever their enabled flag or owner.
         */
        @SuppressWarnings("rawtypes")
        @Override
        public boolean equals(Object o) {
            if (o == this)
                return true;
            if (o == null)
                return false;
            if (getClass() != o.getClass())
                return false;
            NameEntry other = (NameEntry) o;
            
            return Utilities.equals(mName, other.mName);
        }
        
        /**
         * Consistent with equals: an entry that was never parsed has a null name and hashes to 0.
         */
        @Override
        public int hashCode() {
            int hash = 0;
            if (mName != null)
                hash = mName.hashCode();
            
            return hash;
        }
        
        /**
         * Normalizes the signature before building the compound name; a name that cannot be built
         * is rethrown as a ParsingException and the entry stays disabled.
         */
        public void parse(String signature) throws ParsingException {
            String effectiveSignature = Strings.trimNonEmpty(signature, true);
            
            try {
                mName = new Name.Compound(effectiveSignature);
            } catch (ResolveException ex) {
                throw new ParsingException(ex);
            }
            
            // Set only after the name was built, so a disabled entry always has a null name.
            enabled = true;
        }
        
        public boolean isEnabled() {
            return enabled;
        }
        
        /**
         * Requires a prior successful parse; on an unparsed entry the name is null and this fails.
         */
        public K resolve(ComponentImpl targetScope) throws ResolveException {
            return resolveValue(targetScope, mName.resolve(targetScope));
        }
        
        /**
         * Receives the name already resolved against the scope, so subclasses look up the value in
         * the name's own component.
         */
        protected abstract K resolveValue(ComponentImpl owner, Name<?> name) throws ResolveException;

        @Override
        public String toString() {
            return "Name { " + mName +", enabled ? " + enabled + " }";
        }
        
        public Name<?> getName() {
            return mName;
        }
    } // NameEntry

    private List<U> entries;
    
    private final T owner;
    
    private boolean allowDuplicates;
    

    public NameList(T owner, boolean allowDuplicates) {
        this.owner = owner;
        this.allowDuplicates = allowDuplicates;
    }
    
    /**
     * Appends the other list's entries to this one and returns this; the other list is left as is,
     * and duplicates are not filtered here but during resolve.
     */
    public NameList<T, K, U> merge(NameList<T, K, U> other) {
        if (other == null || other.entries == null)
            return this;
        
        if (entries != null) {
            // both lists have an entries list; merge them by combining the lists
            entries.addAll(other.entries);
        } else {
            // other has entries list, this does not yet => complete this list
            entries = new ArrayList<U>(other.entries);
        }
        
        return this;
    }
    
    protected abstract U createEntry(T owner);

    /**
     * call this method for each name entry that is to be loaded 
     * 
     * @param nameEntries list of needed/achieved goal names
     * 
     * @throws ParsingException if a name entry cannot be parsed
     */
    public void load(List<Object> nameEntries)
        throws ParsingException
    {
        // Built aside and assigned at the end, so a parse failure leaves any earlier entries
        // unchanged.
        List<U> entriesData = new ArrayList<>();

        for (int i = 0; i < nameEntries.size(); ++i) {
            String signature = JsonUtils2.getStringAt(nameEntries, i);
            
            U data = createEntry(owner);
            data.parse(signature);
            
            // Only entries whose parse succeeded are kept.
            if (data.isEnabled())
                entriesData.add(data);
        }

        // Replaces the previous entries rather than adding to them; merging lists is done through
        // merge.
        entries = entriesData;
    }

    /**
     * The unchecked cast means combining with a list of another kind fails with a
     * ClassCastException.
     */
    @SuppressWarnings("unchecked")
    @Override
    public Object combine(Object other) {
        return merge((NameList<T, K, U>) other);
    }
    
    /**
     * @return a flag that indicates if the requires list is considered empty
     * (i.e. the section is not available or does not have any effective entries)
     */
    public boolean isEmpty() {
        return entries == null || entries.isEmpty();
    }

    /**
     * call this method to finally resolve all "NameEntry"s objects (that have been filled during the
     * "load" step).  
     * 
     * @param targetScope where to look for the names
     * 
     * @return list of resolved values corresponding to the name entries, in same order as given to "load".
     * if duplicates are allowed and two entries resolve to the same value, only one is added to the result list
     * 
     * @throws ResolveException if a name could not be resolved in the given scope, or two entries
     * resolve to the same value while duplicates are not allowed
     */
    public List<K> resolve(ComponentImpl targetScope)
        throws ResolveException
    {
        List<K> resolved = new ArrayList<>();   
        
        // Assumes load or merge has run; with no entries set this throws a NullPointerException.
        for (U entry: entries) {
            K value = entry.resolve(targetScope);
            
            // Duplicates are found by equality of resolved values, so two different signatures
            // naming the same goal count as duplicates. The contains check makes this quadratic in
            // the list size.
            if (resolved.contains(value)) {
                // duplicate entries discovered (just over different name signatures)
                if (allowDuplicates) {
                    // With duplicates allowed, only the first occurrence is kept, so the result
                    // keeps load order without repeats.
                    continue;
                }
                
                throw new ResolveException("name " + entry.getName() + " duplicated");
            }
            
            resolved.add(value);
        }
        
        return resolved;
    }

    @Override
    public String toString() {
        return "Name List { " + entries + " }";
    }
}
