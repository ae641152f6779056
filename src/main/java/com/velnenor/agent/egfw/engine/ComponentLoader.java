/*
 * Loads component source from a stream on behalf of an engine through a module binder, then finds
 * components by name. The privileged and resolved states are exposed as flags.
 */
package com.velnenor.agent.egfw.engine;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;

public interface ComponentLoader {

    Engine getEngine();

    ModuleBinder getBinder();

    String getName();

    boolean isPrivileged();

    boolean isResolved();

    /**
     * Reads one stream and returns a String; parsing and I/O failures surface as checked
     * exceptions.
     */
    String load(InputStream in, boolean resolved) throws ParsingException, IOException;

    void resolve();

    Component findComponentByName(String itemName) throws ResolveException;

    public static interface Cache {

        void write(Collection<Component> components) throws java.io.IOException;

    }

}
