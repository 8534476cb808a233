/*
 * Keeps a Guice injector in a static field so static helpers can fetch instances by class, or by
 * class and name. The field is set only when Guice constructs this class, so each getter needs
 * that to have happened first, or it fails with a NullPointerException.
 */
package com.eviware.loadui.util;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Key;
import com.google.inject.name.Named;

import javax.annotation.Nonnull;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BeanInjector
{
	public static Injector injector;

	@Inject
	public BeanInjector( Injector injector )
	{
		BeanInjector.injector = injector;
	}

	private static final Logger log = LoggerFactory.getLogger( BeanInjector.class );

	@Nonnull
	public static <T> T getBean( @Nonnull final Class<T> type )
	{
		return injector.getInstance( type );
	}

	/**
	 * Reads the explicit binding for the type and name; Guice's getBinding throws if no such
	 * binding exists.
	 */
	public static <T> T getBean( @Nonnull final Class<T> type, Named named )
	{
		return injector.getBinding( Key.get( type, named ) ).getProvider().get();
	}

	@Nonnull
	public static <T> ListenableFuture<T> getBeanFuture( @Nonnull final Class<T> type )
	{
		// The future is already complete: getBean runs at once on the calling thread.
		return Futures.immediateFuture( getBean( type ) );
	}
}
