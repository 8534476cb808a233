/*
 * Connects the product to a floating license server over HTTP or HTTPS. registerProvider stores
 * the first configured server in a static field and registers this class with the provider factory
 * under that server's name, address and credentials. When a licensing service is requested,
 * createLicensingServiceImpl merges the attributes and calls connectToService, which connects
 * directly when headless or runs a worker behind a progress dialog when graphical.
 * getHttpLicensingService normalizes the address once and caches a service that announces the
 * server address and product on the EventBus before each license request.
 */
package com.welvitro.ready.license.protection.floating;

import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.components.ProgressDialogWithResult;
import com.eviware.x.dialogs.Worker;
import com.eviware.x.dialogs.XProgressMonitor;
import com.jp.protection.pub.launch.LicensingServerConnectionConfig;
import com.jp.protection.pub.launch.ProtectionLauncherConfig;
import com.jp.protection.pub.pro.lserver.LicenseData;
import com.jp.protection.pub.pro.lserver.LicensingService;
import com.jp.protection.pub.pro.lserver.LicensingServiceProviderFactory;
import com.jp.protection.pub.pro.lserver.LicensingServiceResult;
import com.jp.protection.pub.pro.lserver.http.HttpLicensingService;
import com.jp.protection.pub.pro.lserver.http.HttpLicensingServiceProvider;
import com.welvitro.ready.core.EventBus;
import com.welvitro.ready.core.RuntimeEnvironment;
import com.welvitro.ready.license.events.LicenseServerAddressMessage;

import dev.util.StringUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ReadyHttpsLicensingServiceProvider extends HttpLicensingServiceProvider
{
    private static final MessageSupport messages = MessageSupport
            .getMessages( ReadyHttpsLicensingServiceProvider.class );

    private static Logger logger = LoggerFactory
            .getLogger( ReadyHttpsLicensingServiceProvider.class );

    /**
     * Static, so it keeps the last found config across calls: if a later call finds no configs,
     * the earlier config is registered again.
     */
    private static LicensingServerConnectionConfig connectionConfig;
    private static final String colon = ":";
    private static final String httpsPortSuffix = ":443";

    /**
     * Registers licensing server in {@link LicensingServiceProviderFactory}.
     *
     * Note: that ONLY the first configured license server will be used.
     *
     * @param protectionLauncherConfig Protection Launcher config.
     */
    public static void registerProvider( ProtectionLauncherConfig protectionLauncherConfig )
    {

        LicensingServerConnectionConfig[] licensingServerConnectionConfigs = protectionLauncherConfig
                .getLicensingServerConnectionConfigs();
        if ( licensingServerConnectionConfigs != null
                && licensingServerConnectionConfigs.length > 0 )
        {
            // Only index 0 is read; any further configured servers are ignored.
            connectionConfig = licensingServerConnectionConfigs[0];
        }

        // Also reached when the array is null or empty and no earlier call stored a config; then
        // nothing is registered.
        if ( connectionConfig == null )
        {
            return;
        }

        LicensingServiceProviderFactory.getInstance()
                .registerProvider( connectionConfig.getName(),
                        ReadyHttpsLicensingServiceProvider.class, connectionConfig.getAddress(),
                        connectionConfig.getLogin(), connectionConfig.getPassword(),
                        connectionConfig.isDefault() );

    }

    /**
     * {@link HttpLicensingService} implementation that posts the {@link LicenseServerAddressMessage} on EventBus.
     */
    public static class ReadyLicensingServiceImpl extends HttpLicensingService
    {
        private String address;

        public ReadyLicensingServiceImpl( String address )
        {
            super( address );
            this.address = address;
        }

        /**
         * The message is posted before delegating, so subscribers learn the address and product
         * even when the license request then fails.
         */
        @Override
        public LicensingServiceResult.LicenseResult getLicense( LicenseData.Request request,
                Map attrs )
        {

            EventBus.getEventBus().post(
                    new LicenseServerAddressMessage( address, request.getProduct() ) );

            return super.getLicense( request, attrs );
        }
    }

    /**
     * The result is cached in fHttpLicensingService, so normalization and construction happen only
     * on the first call per provider instance.
     */
    public HttpLicensingService getHttpLicensingService()
    {
        // Normalizes the address (scheme and port) and creates a service that posts the address on EventBus
        if ( fHttpLicensingService == null )
        {
            String address = fAddress;
            // Strips every trailing slash, so "host:443//" becomes "host:443" and the port suffix
            // check below can match.
            while ( address.endsWith( "/" ) )
            {
                address = address.substring( 0, address.length() - 1 );
            }

            // An address without a scheme gets one guessed from its port: ":443" means https,
            // anything else means http.
            if ( !address.startsWith( "http" ) )
            {
                String prefix;
                if ( address.endsWith( httpsPortSuffix ) )
                {
                    prefix = "https://";
                }
                else
                {
                    prefix = "http://";
                }
                address = prefix + address;
            }

            try
            {
                URL url_address = new URL( address );
                if ( url_address.getPort() == -1 )
                {
                    if ( url_address.getProtocol().equals( "https" ) )
                    {
                        url_address = new URL(
                                url_address.getProtocol(),
                                url_address.getHost(),
                                443,
                                url_address.getFile() );
                    }
                    else
                    {
                        url_address = new URL(
                                url_address.getProtocol(),
                                url_address.getHost(),
                                80,
                                url_address.getFile() );
                    }
                }
                address = url_address.toString();
            }
            catch ( MalformedURLException ex )
            {
                // On failure the address keeps its added prefix and unfilled port, and
                // construction still continues with it.
                logger.error( "Cannot instantiate a valid URL from the given address: {}. {}",
                        address, ex.getMessage() );
            }

            address = address.replaceAll( "https://", "" ).replaceAll( "http://", "" );
            fHttpLicensingService = new ReadyLicensingServiceImpl( address );
        }
        return fHttpLicensingService;
    }

    /**
     * Creates {@link HttpLicensingService} and creates a new connection using it.
     */
    private HttpLicensingService createService( Map attrs ) throws Exception
    {
        HttpLicensingService licensingService = getHttpLicensingService();
        // Uses the cached service, so repeated connections reuse one service object and only
        // re-run createLicensingService with the new attributes.
        licensingService.createLicensingService( attrs );
        return licensingService;
    }

    /**
     * Connects to the server.
     *
     * @param attrs Additional params.
     * @return Licensing service
     * @throws Exception if the connection fails
     */
    private HttpLicensingService connectToService( Map attrs ) throws Exception
    {
        // Without a graphical environment the connection runs on the calling thread with no
        // dialog.
        if ( !RuntimeEnvironment.usingGraphicalEnvironment() )
        {
            return createService( attrs );
        }

        ProgressDialogWithResult progress = new ProgressDialogWithResult(
                messages.get( "ReadyHttpsLicensingServiceProvider.ConnectingToLicensingServer.Title" ),
                messages.get(
                        "ReadyHttpsLicensingServiceProvider.ConnectingToLicensingServer.Label",
                        new Object[] { fAddress } ), 0, "" );
        progress.run( new ConnectToLicensingServerWorker( attrs ) );
        // The worker returns either the service or the exception it caught. A caught exception is
        // thrown again here so the caller sees the failure as in the headless path.
        Object result = progress.getResult();

        if ( result instanceof Exception )
            throw (Exception)result;
        else
            return (HttpLicensingService)result;
    }

    /**
     *
     * A worker to connect to server.
     */
    private class ConnectToLicensingServerWorker extends Worker.WorkerAdapter
    {
        private final Map attributes;

        public ConnectToLicensingServerWorker( Map attributes )
        {
            this.attributes = attributes;
        }

        /**
         * Catches exceptions rather than throwing them, so the failure travels back as the
         * dialog's result instead of being lost in the worker.
         */
        public Object construct( XProgressMonitor monitor )
        {
            try
            {
                return createService( attributes );
            }
            catch ( Exception ex )
            {
                return ex;
            }
        }
    }

    protected LicensingService createLicensingServiceImpl( Map attr )
    {
        try
        {
            // An address with no value fails before any connection is attempted. The exception is
            // then wrapped like every other failure.
            if ( StringUtils.noValue( fAddress ) )
                throw new IllegalStateException( "Licensing Server address is not specified" );

            Map attrs = new HashMap();
            // Provider attributes are copied first and per-call attributes second, so a per-call
            // value overrides a provider value with the same key. A null attr just leaves the
            // provider attributes.
            attrs.putAll( fAttributes );
            if ( attr != null )
                attrs.putAll( attr );

            return connectToService( attrs );
        }
        catch ( Exception e )
        {
            // Every checked or unchecked failure, including the missing address, leaves this
            // method as a RuntimeException with the original as its cause.
            throw new RuntimeException( "Failed to create HTTPS service for floating license server.", e );
        }
    }
}
