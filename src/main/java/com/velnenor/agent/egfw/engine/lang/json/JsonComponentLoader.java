/*
 * Loads one component from JSON text by parsing the reader, requiring a top-level object, reading
 * its language version and handing the data to a ComponentRef to parse. Enabled components are
 * returned as the loaded result and disabled ones as null. The resolver this loader creates
 * reports each created component back to it and forwards fix calls to it.
 */
package com.velnenor.agent.egfw.engine.lang.json;

import com.velnenor.agent.egfw.util.Casts;
import com.velnenor.agent.egfw.engine.ComponentLoader;
import com.velnenor.agent.egfw.engine.NamedObject;
import com.velnenor.agent.egfw.engine.impl.BaseComponentLoader;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.lang.LanguageResolver;
import com.velnenor.agent.egfw.engine.lang.LanguageVersion;
import com.velnenor.agent.egfw.engine.lang.ParsingException;

import java.io.Reader;
import java.util.Map;

public class JsonComponentLoader extends BaseComponentLoader {

    public JsonComponentLoader(ComponentLoader upper, String name, boolean common) {
        super(upper, name, common);
    }

    @Override
    protected LanguageResolver createResolver() {
        // Ties resolution to this loader: each component the resolver creates is added here, and
        // fix is forwarded to the loader's own fix.
        JsonResolver.Listener listener = new JsonResolver.Listener() {
                @Override
                public void onComponentCreated(ComponentRef ref, ComponentImpl component) {
                    JsonComponentLoader.this.add(component);
                }

                @Override
                public void fix() {
                    JsonComponentLoader.this.fix();
                }
            };

        return new JsonResolver(listener);
    }

    @Override
    protected LanguageResolver.LoadedComponent loadUnresolved(Reader in) throws ParsingException {
        // Placeholder used in error messages when the reader carries no name.
        String name = "<<Unknown>>";
        if (in instanceof NamedObject) {
            name = ((NamedObject)in).getName();
        }

        Object content = JsonUtils2.parseReader(in);
        if (! (content instanceof Map<?, ?>)) {
            throw new ParsingException("component must JSON object");
        }

        @SuppressWarnings({"rawtypes", "unchecked"})
        Map<String, Object> data = (Map)Casts.cast(content);

        String v = JsonUtils2.getString(data, "LanguageVersion", true, true);
        LanguageVersion vnum = LanguageVersion.of(v);
        // A null from LanguageVersion.of means the version string is not recognised, so loading
        // stops before the body is parsed.
        if (vnum == null) {
            throw new ParsingException(name + " cannot be loaded; unknown version " + v);
        }

        ComponentRef cr = null;
        boolean enabled = false;
        // Parse failures are rethrown with the source name attached, keeping the original
        // exception as the cause.
        try {
            cr = new ComponentRef(this, vnum, name);
            cr.parse(data);

            enabled = cr.isEnabled();
        } catch (ParsingException e) {
            throw new ParsingException(name + " cannot be loaded", e);
        }

        // A disabled component is dropped by returning null instead of the reference.
        if (!enabled) {
            return null;
        } else {
            return cr;
        }
    }
}
