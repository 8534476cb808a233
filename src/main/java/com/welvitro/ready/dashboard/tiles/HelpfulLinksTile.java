/*
 * Gives `WebLinksTile` a fixed list of labeled links plus a localized name and description. It
 * records link opens under its own analytics action and wraps the base component in a right-panel
 * scroll pane.
 */
package com.welvitro.ready.dashboard.tiles;

import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.support.MessageSupport;

import java.util.Arrays;
import java.util.List;

import javafx.scene.Node;

public class HelpfulLinksTile extends WebLinksTile {

	private static final MessageSupport messages = MessageSupport.getMessages(HelpfulLinksTile.class);

	/**
	 * Labels are read from the message bundle once, when the class loads; `messages` is declared
	 * above this list, so it is already set when these lookups run. Targets mix full URLs with
	 * bare paths that begin with "/".
	 */
	private static List<WebLink> helpfulLinks = Arrays.asList(
			new WebLink(messages.get("HelpfulLinksTile.Academy.Label"), "https://welvitro.com/academy/?utm_source=helpful_links&utm_medium=rapi&utm_campaign=in-product#ReadyAPI"),
			new WebLink(messages.get("HelpfulLinksTile.Dashboard.Overview"), "https://smartbear.wistia.com/medias/sxxoity7i4"),
			new WebLink(messages.get("HelpfulLinksTile.Community.Label"), "https://community.welvitro.com/t5/ReadyAPI-Platform-and-Tools/ct-p/ready_api_forums?utm_source=helpful_links&utm_medium=rapi&utm_campaign=in-product"),
			new WebLink(messages.get("HelpfulLinksTile.Documentation.Label"), "/"),
			new WebLink(messages.get("HelpfulLinksTile.ReadyOverview.Label"), "http://welvitro.com/product/ready-api/overview/"),
			new WebLink(messages.get("HelpfulLinksTile.Virtualization.Label"), "/servicev/intro/about.html"),
			new WebLink(messages.get("HelpfulLinksTile.MigratingFromSoapUI.Label"), "/soapui/about/moving.html"),
			new WebLink(messages.get("HelpfulLinksTile.Plugins.Label"), "/integrations/index.html"),
			new WebLink(messages.get("HelpfulLinksTile.IntroductionToVirt.Label"), "https://smartbear.wistia.com/medias/wy3pba1ef4"));

	public HelpfulLinksTile() {
		super(helpfulLinks);
	}

	@Override
	public String getName() {
		return messages.get("HelpfulLinksTile.Name");
	}

	public String getDescription() {
		return messages.get("HelpfulLinksTile.Description");
	}

	@Override
	ReadyApiActions getActionToTrack() {
		return ReadyApiActions.OPEN_LINK_IN_HELPFUL_LINKS;
	}

	@Override
	public Node getComponent() {
		// Wraps a fresh base component on each call, so each returned node sits in its own scroll
		// pane.
		return DashboardGuiElements.wrapRightPanelTileIntoScrollPane(super.getComponent());
	}
}
