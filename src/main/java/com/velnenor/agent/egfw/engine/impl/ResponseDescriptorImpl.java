/*
 * Describes a named response set of a component: the list of localized responses given at
 * construction plus an optional list of properties set later. Both lists are copied on the way in
 * and copied again on each read, and a missing list is read back as a new empty list. The full
 * name joins the component's full name and the descriptor name with a dot.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.ResponseDescriptor;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class ResponseDescriptorImpl implements ESerializable, ResponseDescriptor {

    private static final long serialVersionUID = 1776134970311891011L;

    private final ComponentImpl mComponent;
    private final String mName;
    private List<PropertyImpl> mProperties;
    private final List<ResponseImpl> mResponses;

    public ResponseDescriptorImpl(ComponentImpl component, String name,
            List<ResponseImpl> responses) {
        mComponent = Preconditions.checkNotNull(component);
        mName = Preconditions.checkNotEmpty(name);
        // The responses are copied here and the field is final, so the list of responses cannot be
        // replaced afterwards.
        mResponses = (responses != null) ? new ArrayList<ResponseImpl>(responses) : null;
    }

    @Override
    public ComponentImpl getComponent() {
        return mComponent;
    }

    @Override
    public Map<String, Object> getCondition() {
        throw new UnsupportedOperationException();
    }

    @Override
    public String getFullName() {
        return mComponent.getFullName() + "." + mName;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public Collection<PropertyImpl> getProperties() {
        // Returns a new list every call, empty while no properties were set, so callers never see
        // null.
        return (mProperties != null) ? new ArrayList<PropertyImpl>(mProperties) : new ArrayList<PropertyImpl>();
    }

    @Override
    public Collection<PropertyMappingImpl> getPropertyMappings() {
        throw new UnsupportedOperationException();
    }

    @Override
    public Collection<ResponseImpl> getResponses() {
        return (mResponses != null) ? new ArrayList<ResponseImpl>(mResponses) : new ArrayList<ResponseImpl>();
    }

    public void setProperties(List<PropertyImpl> properties) {
        // Null clears the properties; any other list is copied so later edits by the caller do not
        // reach this descriptor.
        mProperties = (properties != null) ? new ArrayList<PropertyImpl>(properties) : null;
    }

}
