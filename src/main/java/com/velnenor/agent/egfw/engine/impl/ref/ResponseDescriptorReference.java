package com.velnenor.agent.egfw.engine.impl.ref;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.engine.Attachable;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.ResponseDescriptor;
import com.velnenor.agent.egfw.engine.impl.ActionDescriptorImpl;
import com.velnenor.agent.egfw.engine.impl.ComponentImpl;
import com.velnenor.agent.egfw.engine.impl.PropertyImpl;
import com.velnenor.agent.egfw.engine.impl.PropertyMappingImpl;
import com.velnenor.agent.egfw.engine.impl.ResponseDescriptorImpl;
import com.velnenor.agent.egfw.engine.impl.ResponseImpl;
import com.velnenor.agent.egfw.util.Preconditions;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A response descriptor as one action descriptor refers to it: the shared descriptor (name,
 * properties, responses) together with the condition and property mappings given at this place of
 * an interaction rule. It can be attached to one action descriptor only.
 */
public class ResponseDescriptorReference implements ResponseDescriptor,
        Attachable<ActionDescriptorImpl>, ESerializable {

    private static final long serialVersionUID = -2215960853312817046L;

    private final ResponseDescriptorImpl mDescriptor;

    private final Map<String, Object> mCondition;

    private final List<PropertyMappingImpl> mMappings;

    private ActionDescriptorImpl mActionDescriptor;

    /**
     * Creates a reference to a descriptor.
     *
     * @param descriptor the referred response descriptor
     * @param condition the condition under which the descriptor is chosen, or null
     * @param mappings the property mappings into the descriptor's properties, or null
     */
    public ResponseDescriptorReference(ResponseDescriptorImpl descriptor,
            Map<String, Object> condition, List<PropertyMappingImpl> mappings) {
        mDescriptor = Preconditions.checkNotNull(descriptor);
        mCondition = condition;
        mMappings = (mappings != null) ? new ArrayList<PropertyMappingImpl>(mappings) : null;
    }

    /**
     * Binds this reference to the action descriptor holding it; a second attach throws.
     */
    @Override
    public void attach(ActionDescriptorImpl actionDescriptor) throws ResolveException {
        if (mActionDescriptor != null) {
            throw new ResolveException("response descriptor " + getFullName()
                    + " already attached");
        }
        mActionDescriptor = Preconditions.checkNotNull(actionDescriptor);
    }

    @Override
    public ComponentImpl getComponent() {
        return mDescriptor.getComponent();
    }

    @Override
    public String getName() {
        return mDescriptor.getName();
    }

    @Override
    public String getFullName() {
        return mDescriptor.getFullName();
    }

    /**
     * Returns a copy of the condition, or an empty map when none was given.
     */
    @Override
    public Map<String, Object> getCondition() {
        return (mCondition != null) ? new HashMap<String, Object>(mCondition)
                : new HashMap<String, Object>();
    }

    @Override
    public Collection<PropertyImpl> getProperties() {
        return mDescriptor.getProperties();
    }

    @Override
    public Collection<PropertyMappingImpl> getPropertyMappings() {
        return (mMappings != null) ? new ArrayList<PropertyMappingImpl>(mMappings)
                : new ArrayList<PropertyMappingImpl>();
    }

    @Override
    public Collection<ResponseImpl> getResponses() {
        return mDescriptor.getResponses();
    }
}
