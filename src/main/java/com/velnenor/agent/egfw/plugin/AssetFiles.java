/*
 * Reads packaged Android assets: one method returns an asset's text, the other walks an asset
 * folder and returns the path of every file below it, going down into subfolders.
 */
package com.velnenor.agent.egfw.plugin;

import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

/**
 * Asset files access methods.
 */
final class AssetFiles
{
    static String readAsset( final AssetManager am, final String path ) throws IOException
    {
        final StringBuilder content = new StringBuilder();
        try( final InputStream is = am.open( path ) )
        {
            try( final InputStreamReader isr = new InputStreamReader( is, "UTF-8" ) )
            {
                try( final BufferedReader br = new BufferedReader( isr ) )
                {
                    String str;
                    while( ( str = br.readLine() ) != null )
                    {
                        // Each line is ended again with '\n', so CRLF input comes back with LF
                        // only and the result always ends in a newline; an empty asset yields "".
                        content.append( str ).append( '\n' );
                    }
                }
            }
        }
        return content.toString();
    }


    static List<String> listAssetFiles( final AssetManager am, final String path ) throws IOException
    {
        final List<String> files = new ArrayList<>();
        for( final String file : am.list( path ) )
        {
            // Joining with the separator and then dropping a leading slash keeps paths relative:
            // listing "" gives "/a.json", which is stored as "a.json".
            final String pathFile = ( path + File.separator + file ).replaceAll( "^/", "" );
            try( final InputStream is = am.open( pathFile ) )
            {
                files.add( pathFile );
            }
            catch( final IOException ioe )
            {
                // A path that cannot be opened as a file is listed as a folder
                files.addAll( listAssetFiles( am, pathFile ) );
            }
        }
        return files;
    }

}
