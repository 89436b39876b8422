package de.telvitix.base.android.utils.http;

import android.util.Log;

import de.telvitix.base.android.utils.net.NetProxySettingsDefault;
import de.telvitix.base.android.utils.string.StringUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Handles all connections for a simple HTTP POST call to server with given URL. This class handles setting up the proxy as well as normal access.
 *
 */
public class HttpPenClientConnectionHandler
{
    /**
     * Proxy settings
     */
    private final NetProxySettingsDefault proxy;
    
    /**
     * URL to the server
     */
    private final String serverUrl;
    
    /**
     * The parameters for the HTTP call
     */
    private final HashMap<String, Object> parameterMap;
    
    /**
     * used string encoding
     */
    private static final String ENCODING = "UTF-8";

    /**
     * Creates a new HTTP connection handler with proxy support.
     * 
     * @param proxy the proxy settings
     * @param serverUrl URl to the server
     * @param parameterMap the parameters that should be used to call the service.
     * @throws Exception declared for callers, not thrown here
     */
    public HttpPenClientConnectionHandler( NetProxySettingsDefault proxy, final String serverUrl, final HashMap<String, Object> parameterMap )
            throws Exception {
        // Only stores the settings; no connection is opened until callPost.
        this.proxy = proxy;
        this.serverUrl = serverUrl;
        this.parameterMap = parameterMap;
    }

    /**
     * Calls the HTTP POST service with the given parameters.
     * 
     * @return answer of server
     * @throws Exception if some communication problem occurs
     */
    public String callPost() throws Exception
        {
        PrintStream ps = null;
        InputStreamReader is = null;
        BufferedReader isReader = null;
        HttpURLConnection connection = null;
        String result = null;

        try
        {
            // Create the string of parameters to send
            StringBuilder sb = params( parameterMap );

            // Create the connection to the HttpServlet
            URL servletURL = new URL( serverUrl );

            Log.d( "DPS", "call: " + servletURL.toString() );

            // Any missing proxy setting, whether a null object, a disabled flag, an empty host or
            // no port, falls back to a direct connection.
            if( proxy == null || !proxy.isEnableProxy() || StringUtils.isEmpty( proxy.getProxyHost() ) || proxy.getProxyPort() == null )
            {
                Log.d( "DPS", "Using connection without proxy" );
                connection = (HttpURLConnection)servletURL.openConnection();
            }
            else
            {
                connection = (HttpURLConnection)servletURL.openConnection( proxy.getProxy() );
            }
            
            // This limits only the connect phase to 10 seconds; no read timeout is set here.
            connection.setConnectTimeout(10000);
            connection.setAllowUserInteraction( false );
            // Enabling output makes HttpURLConnection send a request body, which turns the request
            // into a POST.
            connection.setDoOutput( true );

            // Send the parameters
            ps = new PrintStream( connection.getOutputStream(), true );
            // The body must be written before getInputStream, because asking for the response
            // sends the request.
            ps.write( sb.toString().getBytes( ENCODING ) );

            // Read the result from the server
            is = new InputStreamReader( connection.getInputStream() );
            isReader = new BufferedReader( is );

            result = scan( isReader );
        }
        finally
        {
            // The streams and the connection are released even when sending or reading throws; the
            // exception still reaches the caller.
            if( ps != null )
            {
                ps.close();
            }
            if( is != null )
            {
                try
                {
                    is.close();
                }
                catch( IOException e )
                {
                    Log.e( "DPS", "", e );
                }
            }
            if( isReader != null )
            {
                try
                {
                    isReader.close();
                }
                catch( IOException e )
                {
                    Log.e( "DPS", "", e );
                }
            }
            if( connection != null )
            {
                connection.disconnect();
            }
        }
        Log.d( "DPS", "Connection status: " + connection.getResponseCode() );
        Log.d( "DPS", "Connection result: " + result );

        // A body that starts with the error marker becomes an Exception carrying the text between
        // the message tags; 9 is the length of "<message>".
        if( result != null && result.startsWith( "<!-- ERROR -->" ) )
        {
            // ERROR
            throw new Exception( result.substring( result.indexOf( "<message>" ) + 9, result.indexOf( "</message>" ) ) );
        }

        // trim also removes the newline that scan appends after the last line.
        return result != null ? result.trim() : null;
    }

    /**
     * Creates the parameters for the HTTP call
     * 
     * @param parametersHashMap the parameter map
     * @return the parameter list
     * @throws UnsupportedEncodingException if the encoding is not supported
     */
    private StringBuilder params( final HashMap<String, Object> parametersHashMap ) throws UnsupportedEncodingException
        {
        StringBuilder sbParams = new StringBuilder();

        for( Map.Entry<String, Object> entry : parametersHashMap.entrySet() )
        {
            // Values go through toString and URL encoding, while keys are appended as they are.
            // Every pair ends with "&", so {a=1, b="x y"} gives "a=1&b=x+y&", in HashMap order. An
            // empty map sends an empty body.
            sbParams.append( entry.getKey() ).append( "=" ).append( URLEncoder.encode( entry.getValue().toString(), ENCODING ) ).append( "&" );
        }
        return sbParams;
    }

    /**
     * Scans the result of the call.
     * 
     * @param in needed to get the data
     * @return wanted data
     * @throws Exception if scanning failed
     */
    private String scan( final BufferedReader in ) throws Exception
        {
        String inputLine;
        StringBuilder sb = new StringBuilder();

        // readLine strips line terminators, so a newline is appended to keep the line structure.
        while( ( inputLine = in.readLine() ) != null )
        {
            sb.append( inputLine );
            sb.append( "\n" );
        }
        return sb.toString();

    }

}
