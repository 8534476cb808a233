/*
 * Gives `WebLinksTile` two feedback links with localized labels, a localized name and description,
 * and its own analytics action for opened links.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.MessageSupport;

import java.util.Arrays;
import java.util.List;

public class LetsChatTile extends WebLinksTile {
	private static final MessageSupport messages = MessageSupport.getMessages(LetsChatTile.class);

	private static final List<WebLink> FEEDBACK_LINKS = Arrays.asList(
			new WebLink(messages.get("LetsChatTile.LinkedIn"), "http://www.linkedin.com/company/smartbear-software"),
			new WebLink(messages.get("LetsChatTile.ReportIssue"), "https://support.welvitro.com/message/?prod=ReadyAPI"));

	/**
	 * Protected, so only same-package code or subclasses can create the tile.
	 */
	protected LetsChatTile() {
		super(FEEDBACK_LINKS);
	}

	@Override
	public String getName() {
		return messages.get("LetsChatTile.Name");
	}

	public String getDescription() {
		return messages.get("LetsChatTile.Description");
	}

	@Override
	ReadyApiActions getActionToTrack() {
		return ReadyApiActions.OPEN_LINK_IN_LETS_CHAT;
	}
}
