/*
 * Keeps a browser-login access token fresh by scheduling one refresh shortly before it expires,
 * then rescheduling from each newly received token. refreshTask holds the pending job; it is
 * cleared after a successful refresh so the next schedule call can install a follow-up, and
 * cancelAndRemoveScheduledRefreshTask cancels and clears it.
 */
package com.welvitro.ready.slm.services;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.services.BrowserLoginService;
import com.welvitro.ready.slm.exceptions.TokenException;
import com.welvitro.ready.slm.tokens.auth.AuthToken;
import com.welvitro.ready.slm.tokens.auth.DefaultAuthTokenDispatcher;
import com.welvitro.ready.util.SchedulerFactory;

import java.io.IOException;
import java.util.Objects;
import java.util.concurrent.Callable;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RefreshTokenService {
	private final Logger logger = LoggerFactory.getLogger(RefreshTokenService.class);
	private static final int REFRESH_MARGIN_SECONDS = 5 * 60;
	private static final int MIN_REFRESH_DELAY_SECONDS = 1;
	private final DefaultAuthTokenDispatcher dispatcher;
	private final BrowserLoginService browserLoginService;
	private ScheduledFuture<Void> refreshTask;

	public RefreshTokenService(BrowserLoginService browserLoginService, DefaultAuthTokenDispatcher dispatcher) {
		this.browserLoginService = browserLoginService;
		this.dispatcher = dispatcher;
	}

	/**
	 * Cancels any pending refresh and refreshes on the caller's thread; it schedules no follow-up
	 * itself, and errors are only logged.
	 */
	public void forceRefreshToken(String refreshToken) {
		try {
			cancelAndRemoveScheduledRefreshTask();
			refreshAccessToken(refreshToken);
		} catch (IOException | TokenException e) {
			logger.error("Error refreshing token", e);
		}
	}

	public synchronized void scheduleTokenRefresh(String refreshToken, int expiresIn) {
		// Ignored while a task is held, so repeated calls do not stack refreshes.
		if (Objects.isNull(refreshTask)) {
			refreshTask = SchedulerFactory.scheduleTask(createRefreshCallable(refreshToken), computeDelay(expiresIn), TimeUnit.SECONDS);
		}
	}

	private Callable<Void> createRefreshCallable(String refreshToken) {
		return () -> {
			try {
				AuthToken newToken = refreshAccessToken(refreshToken);
				if (Objects.nonNull(newToken)) {
					// Reschedules with the new token's refresh token, using the new token's lifetime.
					synchronized (this) {
						// cancel(true) interrupts a running refresh, so a task cancelled
						// mid-refresh does not schedule a successor.
						if (!Thread.currentThread().isInterrupted()) {
							scheduleTokenRefresh(newToken.getRefreshToken(), Integer.parseInt(newToken.getExpiresIn()));
						}
					}
				}
			} catch (IOException | TokenException e) {
				logger.error("Error refreshing token", e);
			}
			return null;
		};
	}

	public synchronized void cancelAndRemoveScheduledRefreshTask() {
		if (refreshTask != null) {
			refreshTask.cancel(true);
			refreshTask = null;
			logger.debug("Scheduled token refresh task has been cancelled");
		}
	}

	/**
	 * Refreshes five minutes before expiry when the lifetime allows: 3600 seconds gives a delay of
	 * 3300, while 120 seconds gives 119.
	 */
	private int computeDelay(int expiresIn) {
		if (expiresIn > REFRESH_MARGIN_SECONDS) {
			return expiresIn - REFRESH_MARGIN_SECONDS;
		} else {
			return expiresIn - MIN_REFRESH_DELAY_SECONDS;
		}
	}

	private AuthToken refreshAccessToken(String refreshToken) throws IOException, TokenException {
		String newToken = browserLoginService.getAccessTokenFromRefreshToken(refreshToken);
		if (StringUtils.hasContent(newToken)) {
			AuthToken authToken = AuthToken.createToken(newToken);
			// Keeps the previous refresh token when the response carries none, so the next
			// scheduled refresh still has one to send.
			if (StringUtils.isNullOrEmpty(authToken.getRefreshToken())) {
				authToken.setRefreshTokenProperty(refreshToken);
			}
			dispatcher.updateTokenAfterRefresh(authToken);
			synchronized (this) {
				// Must be cleared before the callable reschedules, otherwise scheduleTokenRefresh
				// would still see a task and skip.
				refreshTask = null;
			}
			logger.debug("Auth token refresh process completed");
			return authToken;
		}
		return null;
	}
}
