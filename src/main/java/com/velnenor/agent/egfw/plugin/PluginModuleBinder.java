/*
 * Binds a plugin's own modules into the engine. Component definitions are loaded through a JSON
 * loader stacked on the engine's loader under the plugin's name, and a module config read from the
 * assets supplies the module implementations. loadConfigs must run before bind, because bind
 * returns null for every component while no module config is held. Assets are read under an origin
 * folder, "embedded" by default.
 */
package com.velnenor.agent.egfw.plugin;

import android.content.Context;
import android.content.res.AssetManager;

import com.velnenor.agent.egfw.ResolveException;
import com.velnenor.agent.egfw.util.Preconditions;
import com.velnenor.agent.egfw.engine.Component;
import com.velnenor.agent.egfw.engine.ModuleBinder;
import com.velnenor.agent.egfw.engine.impl.BaseComponentLoader;
import com.velnenor.agent.egfw.engine.impl.EngineImpl;
import com.velnenor.agent.egfw.engine.lang.ParsingException;
import com.velnenor.agent.egfw.engine.lang.json.JsonComponentLoader;
import com.velnenor.agent.egfw.spi.module.ModuleException;
import com.velnenor.agent.egfw.spi.module.ModuleInterface;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;

class PluginModuleBinder implements ModuleBinder
{
    private BaseComponentLoader componentLoader;

    private ModuleConfigLoader moduleConfig;

    private PluginMetaData metaData;

    private String origin;


    PluginModuleBinder( final EngineImpl engine, final PluginMetaData metaData )
    {
        this( engine, metaData, "embedded" );
    }


    PluginModuleBinder( final EngineImpl engine, final PluginMetaData metaData, final String origin )
    {
        final BaseComponentLoader delegate = engine.getComponentLoader();
        componentLoader =
                new JsonComponentLoader( delegate, metaData.getName(), false );
        componentLoader.setBinder( this );
        this.metaData = metaData;
        this.origin = origin;
    }


    Plugin createPlugin( final Plugin pluginDescriptor, final Context context )
    {
        // The pid is -1 and the activation service comes from the given descriptor; the rest comes
        // from this binder's metadata, its loader and that loader's engine.
        return new Plugin.PluginBuilder()
                .setMetadata( metaData )
                .setPid( -1 )
                .setComponentLoader( componentLoader )
                .setEngine( componentLoader.getEngine() )
                .setActivationService( pluginDescriptor.getActivationService() )
                .setContext( context )
                .build();
    }


    void loadConfigs( final Context context ) throws ParsingException, IOException
    {
        Preconditions.checkNotNull( context );
        final ModuleConfigLoader config = new ModuleConfigLoader( context, null, origin + "/module_config" );
        // The config path is origin + "/module_config", for example "embedded/module_config". A
        // config left on its defaults is not kept, so bind then returns null for every component.
        config.loadConfigWithAssets( false, false );
        if( !config.isUsingDefaults() )
        {
            moduleConfig = config;
        }
        final AssetManager am = context.getAssets();
        // Every ".json" file anywhere under origin + "/dsl" is loaded, subfolders included, in the
        // order the assets are listed; other files are ignored.
        for( String name : AssetFiles.listAssetFiles( am, origin + "/dsl" ) )
        {
            if( name.endsWith( ".json" ) )
            {
                try( InputStream is = new BufferedInputStream( am.open( name ) ) )
                {
                    componentLoader.load( is, false );
                }
            }
        }

        // Resolve runs only after every file has been loaded.
        componentLoader.resolve();
    }


    @Override
    public ModuleInterface bind( final Component component ) throws ResolveException
    {
        Preconditions.checkNotNull( component );
        if( moduleConfig == null )
        {
            return null;
        }
        // Null is returned for components of any other type.
        if( !"Module".equals( component.getType() ) )
        {
            return null;
        }
        final String componentName = component.getName();
        try
        {
            return moduleConfig.createModule( componentName );
        }
        catch( ModuleException e )
        {
            // A failure to create the module surfaces as a ResolveException wrapping the
            // ModuleException.
            throw new ResolveException( e );
        }
    }


    public BaseComponentLoader getComponentLoader()
    {
        return componentLoader;
    }

}
