/*
 * Finds a system proxy on a timer and, between setUpProxy and restore, writes it into the JVM's
 * HTTP proxy system properties. The ProxySelectorTimer created with each instance runs
 * searchProxySelector immediately and then every ten minutes, trying a combined automatic search
 * first and then single strategies in turn until one yields a selector. setUpProxy saves and
 * clears the listed proxy properties, then applies the first proxy the selector returns for the
 * fixed activation address. restore puts the saved values back, so calls are meant to pair
 * setUpProxy with a later restore.
 */
package com.welvitro.ready.license.proxy;

import com.btr.proxy.search.ProxySearch;
import com.btr.proxy.util.PlatformUtil;
import com.eviware.soapui.impl.wsdl.support.http.ProxyVoleUtil;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;

import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;

import javax.annotation.concurrent.NotThreadSafe;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Applies proxy settings to HTTP proxy properties which are needed by the Protection library.
 */
@NotThreadSafe
public class ProtectionProxyHandler
{
    private static Logger logger = LoggerFactory.getLogger(ProtectionProxyHandler.class);
    /**
     * The properties saved by setUpProxy and put back by restore.
     */
    public final static ImmutableList<String> PROXY_PROPERTIES = ImmutableList.copyOf(new String[] {"http.proxyHost",
        "http.proxyPassword", "http.proxyPort", "http.proxyUser", "http.nonProxyHosts", "http.proxySet"});
    /**
     * Keeps null values too, so restore can remove properties that were unset before setUpProxy.
     */
    private final Map<String, String> savedProxyProperties = Maps.newHashMap();
    /**
     * Built as a field initializer, so the first proxy search starts as soon as the handler is
     * constructed.
     */
    private final ProxySelectorTimer proxySelectorTimer = new ProxySelectorTimer();

    private ProxySelector proxySelector;

    public void setUpProxy()
    {
        // Until the first timer search has produced a selector, nothing is saved or changed.
        if (proxySelector == null)
        {
            return;
        }
        Properties systemProperties = System.getProperties();
        for (final String property : PROXY_PROPERTIES)
        {
            String propertyValue = systemProperties.getProperty(property);
            savedProxyProperties.put(property, propertyValue);
            systemProperties.remove(property);
        }
        applyProxySettings();
    }

    public void restore()
    {
        Properties systemProperties = System.getProperties();
        // Every saved property is reset, including ones the proxy settings never touched.
        for (final Map.Entry<String, String> property : savedProxyProperties.entrySet())
        {
            if (property.getValue() != null)
            {
                systemProperties.setProperty(property.getKey(), property.getValue());
            }
            else
            {
                systemProperties.remove(property.getKey());
            }
        }
    }

    private void applyProxySettings()
    {
        if (proxySelector == null)
        {
            return;
        }

        List<Proxy> proxies = null;

        try
        {
            proxies = proxySelector.select(new URI("http://activation.vendor.example/"));
        }
        catch (URISyntaxException e)
        {
            logger.error("Failed to select proxy for URL http://activation.vendor.example/", e);
        }

        // Only the first proxy is used, and only when its address is an InetSocketAddress;
        // otherwise the cleared properties stay unset.
        if (proxies != null && proxies.size() > 0)
        {
            SocketAddress address = proxies.get(0).address();
            if (address instanceof InetSocketAddress)
            {
                System.setProperty("https.proxySet", "true");
                System.setProperty("http.proxySet", "true");
                System.setProperty("http.proxyPort", Integer.toString(((InetSocketAddress)address).getPort()));
                System.setProperty("http.proxyHost", ((InetSocketAddress)address).getHostName());
                // The proxy user is taken from the local account name, not from the proxy's own
                // settings.
                System.setProperty("http.proxyUser", System.getProperty("user.name"));
            }
        }
    }

    private void searchProxySelector()
    {
        final long start = System.currentTimeMillis();

        try
        {
            proxySelector = new ProxyVoleUtil().createAutoProxySearch().getProxySelector();
        }
        catch(Exception e)
        {
            logger.error("Failed to search proxy.", e);
        }
        // Each fallback strategy runs only if all earlier ones left the selector null.
        if (proxySelector == null)
        {
            proxySelector = searchProxySelectorByStrategy(ProxySearch.Strategy.JAVA);
        }
        if (proxySelector == null)
        {
            proxySelector = searchProxySelectorByStrategy(ProxySearch.Strategy.ENV_VAR);
        }
        // The browser strategy is skipped on Windows.
        if (proxySelector == null && PlatformUtil.getCurrentPlattform() != PlatformUtil.Platform.WIN)
        {
            proxySelector = searchProxySelectorByStrategy(ProxySearch.Strategy.BROWSER);
        }
        if (proxySelector == null)
        {
            proxySelector = searchProxySelectorByStrategy(ProxySearch.Strategy.OS_DEFAULT);
        }
        long elapsed = System.currentTimeMillis() - start;
        // Integer division truncates the time, so a 2500 ms search is logged as 2 seconds.
        logger.info(toString() + "Time taken to search proxy: " + (elapsed / 1000L) + " seconds");
    }

    private ProxySelector searchProxySelectorByStrategy(final ProxySearch.Strategy strategy)
    {
        try
        {
            ProxySearch proxySearch = new ProxySearch();
            proxySearch.addStrategy(strategy);
            // Any exception from the search is logged and turned into a null result, so the caller
            // moves on to the next strategy.
            return proxySearch.getProxySelector();
        }
        catch (Exception e)
        {
            logger.error("Failed to search proxy for strategy " + strategy.name(), e);
        }
        return null;
    }

    private class ProxySelectorTimer
    {

        private final Timer timer;

        private final int maxRetries = 10;

        class SearchForProxySelector extends TimerTask
        {
            @Override
            public void run()
            {
                // Runs on the timer thread and overwrites the outer handler's proxySelector each
                // time.
                searchProxySelector();
            }
        }

        public ProxySelectorTimer()
        {
            // Starts at the current time with a fixed period of 600000 ms.
            timer = new Timer();
            // search for a proxy selector now and then every 10 minutes
            timer.schedule(new SearchForProxySelector(), new Date(), 10 * 60 * 1000L);
        }

        public void cancelTimer()
        {
            // Cancelling stops further searches; a search already running finishes.
            timer.cancel();
        }
    }
}
