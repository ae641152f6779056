/*
 * Builds a plugin's description from package manager data. The package's services are searched for
 * the activation service, the name and dependents are read from that service's meta data or the
 * application's, and everything is checked before any field is set. A name-only constructor makes
 * a description that is not tied to a package, using the engine service name and always enabled.
 * The values are then read through the getters, toMap or toString.
 */
package com.velnenor.agent.egfw.plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;

import com.velnenor.agent.egfw.util.Strings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

/**
 * Reads and holds the EGFW meta data of a plugin package from the Android package manager.
 *
 * The plugin name is read from the "egfw:name" meta data of the plugin's activation service, or else from the
 * application's meta data. The "egfw:dependents" meta data of the same place holds a comma separated list of
 * names of the plugins that the plugin depends on. Plugin names must not contain '.' or ','.
 */
public class PluginMetaData
{
    private String mName;

    private String mPackageName;

    private boolean enabled;

    /**
     * Matched as a substring of each service's class name; the first service whose name contains
     * it is used.
     */
    private String serviceName = "PluginActivationService";

    /**
     * Null when no dependents were given; getDependents turns that into an empty set and toMap
     * into a null entry.
     */
    private Set<String> dependents;

    private static final String META_DATA_KEY_NAME = "egfw:name";

    private static final String META_DATA_KEY_DEPENDENTS = "egfw:dependents";


    PluginMetaData()
    {
        // Delegates to the name constructor, so serviceName is "EngineService" and enabled is
        // true, with no package or dependents.
        this( "World" );
    }


    /**
     * @param context - The context of the plugin.
     * @throws PluginMetaDataException thrown if there's something wrong with the plugins meta data.
     */
    public PluginMetaData( final Context context ) throws PluginMetaDataException
    {
        initFromContext( context );
    }


    /**
     * @param applicationInfo Application info from Android Package Manager
     * @param packageManager Package Manager from Android
     * @throws PluginMetaDataException thrown if there's something wrong with the plugins meta data.
     */
    public PluginMetaData( final ApplicationInfo applicationInfo, final PackageManager packageManager )
            throws PluginMetaDataException
    {
        parseMetaData( applicationInfo, packageManager );
    }


    public PluginMetaData( final String name )
    {
        this.mName = name;
        serviceName = "EngineService";
        enabled = true;
    }


    static String readPluginName( final Bundle meta )
    {
        // A missing bundle gives null; otherwise the name value goes through Strings.trimNonEmpty.
        return meta != null ? Strings.trimNonEmpty( meta.getString( META_DATA_KEY_NAME ), true ) : null;
    }


    private void parseMetaData( final ApplicationInfo applicationInfo, final PackageManager packageManager )
            throws PluginMetaDataException
    {
        final String packageName = applicationInfo.packageName;
        final PackageInfo packageInfo;
        try
        {
            // Both flags are needed: services to find the activation service, and meta data to
            // fill the bundles of each service and of the application.
            final int flags = PackageManager.GET_SERVICES | PackageManager.GET_META_DATA;
            packageInfo = packageManager.getPackageInfo( packageName, flags );
        }
        catch( final PackageManager.NameNotFoundException nnfe )
        {
            throw new PluginMetaDataException(
                    "package " + applicationInfo.packageName + " not EGFW plugin; " + nnfe, nnfe );
        }
        if( packageInfo != null && packageInfo.services != null )
        {
            ServiceInfo serviceInfo = null;
            for( final ServiceInfo si : packageInfo.services )
            {
                if( si.name.contains( serviceName ) )
                {
                    serviceInfo = si;
                    break;
                }
            }
            if( serviceInfo == null )
            {
                throw new PluginMetaDataException( "package " + applicationInfo.packageName
                        + " not EGFW plugin; no service " + serviceName );
            }
            // The service's meta data takes priority; the application's is read only when the
            // service gives no name.
            Bundle pmeta = serviceInfo.metaData;
            String pluginName = readPluginName( pmeta );
            if( pluginName == null )
            {
                pmeta = applicationInfo.metaData;
                pluginName = readPluginName( pmeta );
            }
            // Passing this check also means pmeta is not null, since a name was read from it, so
            // the dependents lookup below uses the same bundle that supplied the name.
            if( !isValidName( pluginName ) )
            {
                throw new PluginMetaDataException( "package " + applicationInfo.packageName
                        + " not EGFW plugin; plugin name invalid " + pluginName );
            }
            final String dependendentsSpec = pmeta.getString( META_DATA_KEY_DEPENDENTS );
            final Set<String> dependendents2 = new HashSet<>();
            if( dependendentsSpec != null )
            {
                String dependendentsSpec2 = dependendentsSpec.trim();
                // Commas split the list and each token is trimmed: " a, b ,c" gives {a, b, c};
                // "a,,b" gives {a, b} because StringTokenizer skips empty tokens, while "a, ,b"
                // throws because the blank token trims to "".
                StringTokenizer stkz = new StringTokenizer( dependendentsSpec2, "," );
                while( stkz.hasMoreTokens() )
                {
                    String dname = stkz.nextToken().trim();
                    if( isValidName( dname ) )
                    {
                        dependendents2.add( dname );
                    }
                    else
                    {
                        throw new PluginMetaDataException( "package " + applicationInfo.packageName
                                + " not EGFW plugin; plugin name in dependents invalid " + dname + " ("
                                + dependendentsSpec2 + ")" );
                    }
                }
            }
            // Fields are written only once every check has passed.
            mName = pluginName;
            dependents = dependendents2.isEmpty() ? null : dependendents2;
            mPackageName = packageName;
            // Taken from the service's manifest flag, not the application's.
            enabled = serviceInfo.enabled;

        }
        else
        {
            throw new PluginMetaDataException( "package " + applicationInfo.packageName + " not EGFW plugin" );
        }

    }


    /**
     * @param map Map to insert key-value into
     * @param key Key to use
     * @param obj Object from which to get the class name
     */
    public static void putClassName( final Map<String, Object> map, final String key, final Object obj )
    {
        // A null object stores null under the key rather than skipping it.
        map.put( key, obj != null ? obj.getClass().getName() : null );
    }


    static boolean isValidName( final String s )
    {
        // For example "maps" passes, while "", "com.maps" and "a,b" fail.
        return !TextUtils.isEmpty( s ) && s.indexOf( '.' ) < 0 && s.indexOf( ',' ) < 0;
    }


    /**
     * @return Plugin data as a map
     */
    public Map<String, Object> toMap()
    {
        final Map<String, Object> self = new HashMap<>();
        self.put( "name", mName );
        self.put( "enabled", enabled );
        self.put( "package_name", mPackageName );
        self.put( "service_name", serviceName );
        // Dependents go out as a list copy, so the map does not share the internal set.
        self.put( "dependents", dependents != null ? new ArrayList<>( dependents ) : null );

        return self;
    }


    /**
     * @return A set of the plugin names of the plugin's dependants. This is an empty set if no meta data for
     * dependants was provided.
     */
    public Set<String> getDependents()
    {
        if( dependents != null )
        {
            // A copy, so callers cannot change the stored dependents.
            return new HashSet<>( dependents );
        }
        else
        {
            return new HashSet<>();
        }
    }


    /**
     * Read environment from Context.
     *
     * @param context The Context to read from.
     * @throws PluginMetaDataException thrown if there's something wrong with the plugins meta data.
     */
    void initFromContext( final Context context ) throws PluginMetaDataException
    {
        // Reads the calling context's own package, so the plugin describes itself.
        final ApplicationInfo applicationInfo = context.getApplicationInfo();
        final PackageManager packageManager = context.getPackageManager();
        if( packageManager == null )
        {
            // Thrown with no message when the context has no package manager.
            throw new PluginMetaDataException();
        }
        parseMetaData( applicationInfo, packageManager );
    }


    /**
     * @return plugin name.
     */
    public String getName()
    {
        return mName;
    }


    /**
     * @return plugin package name.
     */
    public String getPackageName()
    {
        return mPackageName;
    }


    /**
     * @return name of the plugin's service.
     */
    public String getServiceName()
    {
        return serviceName;
    }


    @Override
    public String toString()
    {
        // Shows the raw dependents field, so a plugin with none prints null.
        return "Plugin Meta Data { " + "name = " + mName + ", dependends = " + dependents + ", package name = "
                + mPackageName + ", service name = " + serviceName + ", enabled ? " + enabled + " }";
    }

}
