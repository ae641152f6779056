package com.velnenor.agent.egfw.engine.util;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.NamedObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A container holding {@link NamedObject} objects.
 *
 * @param <T> The type of {@link NamedObject} that can be stored in this repository.
 */
public class NamedObjectRepository<T extends NamedObject> implements ESerializable {
    private static final long serialVersionUID = 8262655242412808732L;

    private Map<String, T> mMap;

    private List<T> mAll;

    private final String mName;

    private final String mType;

    private final boolean mSingle;

    public NamedObjectRepository(String name, String type) {
        this(name, type, true);
    }

    /**
     * Constructs a new repository which can store objects inheriting from {@link NamedObject}.
     *
     * @param name The repository container name.
     * @param type The repository type name which is used in an error message.
     * @param singleEntryPerName <code>true</code> if the repository contains only one entry
     *                for each object name.
     */
    public NamedObjectRepository(String name, String type, boolean singleEntryPerName) {
        mName = name;
        mType = type;
        mSingle = singleEntryPerName;
    }

    /**
     * Adds an element to the repository.
     *
     * @param e The element.
     * @throws IllegalArgumentException If the container contains an element with the same name.
     */
    public void add(T e) {
        Preconditions.checkNotNull(e);
        // The map and list are created lazily, so an empty repository holds nulls and every reader
        // checks for them.
        if (mMap == null) {
            mMap = new HashMap<>();
        } else if (mSingle && mMap.containsKey(e.getName())) {
            throw new IllegalArgumentException();
        }
        mMap.put(e.getName(), e);
        if (mAll == null) {
            mAll = new ArrayList<>();
        }
        mAll.add(e);
    }

    /**
     * Adds more elements to the repository.
     *
     * @param all The collection of objects.
     * @throws NullPointerException If <code>all</code> is <code>null</code>.
     * @throws IllegalArgumentException If <code>all</code> is empty or it contains
     *                                  an element with the same name.
     */
    public void add(Collection<? extends T> all) {
        Preconditions.checkNotNull(all);
        Preconditions.checkArgument(!all.isEmpty());
        Map<String, T> map;
        if (mMap == null) {
            map = new HashMap<>();
        } else {
            // Work happens on copies and is swapped in only at the end, so a duplicate in the
            // batch leaves the repository unchanged.
            map = new HashMap<>(mMap);
        }
        List<T> list;
        if (mAll == null) {
            list = new ArrayList<>();
        } else {
            list = new ArrayList<>(mAll);
        }
        for (T e : all) {
            // Duplicates within the batch itself are detected too, since the copy already holds
            // the earlier batch entries.
            if (mSingle && map.containsKey(e.getName())) {
                throw new IllegalArgumentException();
            }
            map.put(e.getName(), e);
            list.add(e);
        }
        mMap = map;
        mAll = list;
    }

    /**
     * Returns all objects for which the specified matcher returns <code>true</code>.
     *
     * @param predicate The matcher.
     * @return The matching objects, possibly empty.
     * @throws NullPointerException If <code>predicate</code> is <code>null</code>.
     */
    public Collection<T> findAllByMatcher(Transformer<T, Boolean> predicate) {
        Preconditions.checkNotNull(predicate);
        final List<T> result = new ArrayList<>();
        if (mAll != null) {
            for (T e : mAll) {
                final Boolean matched = predicate.apply(e);
                // A null result from the matcher counts as no match.
                if (matched != null && matched) {
                    result.add(e);
                }
            }
        }
        return result;
    }

    /**
     * Finds an object by the specified name.
     *
     * @param name The object name.
     * @return The object.
     * @throws ResolveException If there is no object associated with
     *                          the name.
     */
    public T findByName(String name) throws ResolveException {
        NamedObject object;
        // An empty repository and an unknown name give the same error message.
        if (mMap == null) {
            throw new ResolveException(mType + " " + name + " not found in the component " + mName);
        }
        object = mMap.get(name);
        if (object == null) {
            throw new ResolveException(mType + " " + name + " not found in the component " + mName);
        }
        return (T) object;
    }

    /**
     * Returns all objects.
     *
     * @return The collection of all objects.
     */
    public Collection<T> getAll() {
        if (mAll != null) {
            // Copies are returned so callers cannot change the repository's contents.
            return new ArrayList<>(mAll);
        }
        return new ArrayList<>();
    }

    /**
     * Returns all objects mapping to names.
     *
     * @return The map of all objects.
     */
    public Map<String, T> getAllAsMap() {
        if (mMap != null) {
            return new HashMap<>(mMap);
        }
        return new HashMap<>();
    }

    /**
     * Returns the repository name.
     *
     * @return The repository name.
     */
    public String getName() {
        return mName;
    }

    /**
     * Returns the repository type.
     *
     * @return The repository type.
     */
    public String getType() {
        return mType;
    }
}
