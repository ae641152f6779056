/*
 * Adapts a ModuleInterface to the engine for one component. A single instance serves as the
 * executor, the executor factory, the Module and the ModuleContext. prepare, execute and cancel
 * forward to the module interface. Name, version, description and event queries forward to the
 * component. fireEvent resolves a type name against the component and fires it there.
 */
package com.velnenor.agent.egfw.engine.impl;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.platform.EmptyPlatform;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.EventCategory;
import com.velnenor.agent.egfw.engine.EventType;
import com.velnenor.agent.egfw.engine.Executor;
import com.velnenor.agent.egfw.engine.ModuleExecutionContext;
import com.velnenor.agent.egfw.engine.Procedure;
import com.velnenor.agent.egfw.engine.Version;
import com.velnenor.agent.egfw.spi.module.ModuleContext;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;
import com.velnenor.agent.egfw.spi.platform.Platform;

import java.util.Map;

class ModuleImpl implements Executor, Executor.Factory, com.velnenor.agent.egfw.engine.Module, ModuleContext
{
    private ComponentImpl mComponent;
    private ModuleInterface mMi;

    ModuleImpl(ComponentImpl comp, ModuleInterface mi)
    {
        mComponent = Preconditions.checkNotNull(comp);
        mMi = Preconditions.checkNotNull(mi);
        // Installs itself only when the component has no factory yet, so the first module created
        // keeps that role unless setExecutorFactory replaces it.
        if (comp.getExecutorFactory() == null)
        {
            comp.setExecutorFactory(this);
        }
    }

    @Override
    public void cancel(ModuleExecutionContext context) throws ModuleException
    {
        mMi.cancel(context);
    }

    @Override
    public Executor create(Procedure procedure)
    {
        // The procedure is ignored, so every procedure shares this one executor.
        return this;
    }

    @Override
    public void execute(ModuleExecutionContext context) throws ModuleException
    {
        mMi.execute(context);
    }

    @Override
    public EventImpl.Category findEventCategoryByName(String name) throws ResolveException
    {
        return mComponent.findEventCategoryByName(name);
    }

    @Override
    public void fireEvent(String typeString, Map<String, Object> properties) throws ResolveException
    {
        // For "ui.click", the compound name has two tokens and stays on this component, with
        // middle "ui" (the category) and first "click" (the type). A name without dots resolves as
        // simple, and its middle is null.
        Name<?> name = Name.resolve(typeString, mComponent);
        // Identity check: a name with more parts can select another component through its loader,
        // and such names are rejected here.
        if (name.getComponent() != mComponent)
        {
            throw new ResolveException(
                    "event type " + typeString + " not defined in " + mComponent.getFullName());
        }

        EventImpl.Category category = findEventCategoryByName(name.getMiddle());
        EventType type = category.findByName(name.getFirst());
        // The second argument is passed as null.
        mComponent.fireEvent(type, null, properties);
    }

    ComponentImpl getComponent()
    {
        return mComponent;
    }

    @Override
    public String getDescription()
    {
        return mComponent.getDescription();
    }

    @Override
    public Map<String, ? extends EventCategory> getEventCategories()
    {
        return mComponent.getEventCategories();
    }

    public Executor.Factory getExecutorFactory()
    {
        // The factory is stored on the component, so these two methods share state with the
        // constructor's check.
        return mComponent.getExecutorFactory();
    }

    @Override
    public String getFullName()
    {
        return mComponent.getFullName();
    }

    @Override
    public Version getLanguageVersion()
    {
        return mComponent.getLanguageVersion();
    }

    public com.velnenor.agent.egfw.engine.Module getModule()
    {
        return this;
    }

    ModuleInterface getModuleInterface()
    {
        return mMi;
    }

    @Override
    public String getName()
    {
        return mComponent.getName();
    }

    @Override
    public Platform getPlatform()
    {
        // Always the empty platform, whatever the component is.
        return EmptyPlatform.EMPTY;
    }

    @Override
    public Version getVersion()
    {
        return mComponent.getVersion();
    }

    @Override
    public void prepare(ModuleExecutionContext context) throws ModuleException
    {
        mMi.prepare(context);
    }

    public void setExecutorFactory(Executor.Factory factory)
    {
        mComponent.setExecutorFactory(factory);
    }
}
