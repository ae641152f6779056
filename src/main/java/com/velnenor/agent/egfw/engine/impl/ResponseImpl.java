/*
 * Holds one localized response of a component: a required non-empty locale string and the command
 * groups that make up the response. Groups are assigned after construction through a copying
 * setter and read back as a fresh list that is empty while unset.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.ESerializable;
import com.velnenor.agent.egfw.engine.Response;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class ResponseImpl implements ESerializable, Response {

    private static final long serialVersionUID = 3351714635437528668L;

    private final ComponentImpl mComponent;
    private final String mLocale;
    private List<CommandGroupImpl> mGroups;

    public ResponseImpl(ComponentImpl component, String locale) {
        mComponent = Preconditions.checkNotNull(component);
        // The locale must be non-empty; the component must be non-null.
        mLocale = Preconditions.checkNotEmpty(locale);
    }

    @Override
    public Collection<CommandGroupImpl> getCommandGroups() {
        // A new list each call; callers may modify it without affecting the response.
        return (mGroups != null) ? new ArrayList<CommandGroupImpl>(mGroups) : new ArrayList<CommandGroupImpl>();
    }

    public ComponentImpl getComponent() {
        return mComponent;
    }

    @Override
    public String getLocale() {
        return mLocale;
    }

    public void setCommandGroups(List<CommandGroupImpl> groups) {
        mGroups = (groups != null) ? new ArrayList<CommandGroupImpl>(groups) : null;
    }

}
