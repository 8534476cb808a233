/*
 * Assertion notification that also carries the added assertion item itself, alongside the
 * inherited ids.
 */
package com.eviware.loadui.api.events.notify.assertion;

import com.eviware.loadui.api.assertion.AssertionItem;

public class AssertionAddedNotification extends AbstractAssertionNotification
{
	private final AssertionItem<?> assertionItem;

	public AssertionAddedNotification( AssertionItem<?> assertionItem, String canvasId, String projectId )
	{
		// The assertion id is read from the item, so a null item throws NullPointerException
		// before any field is set.
		super( assertionItem.getId(), canvasId, projectId );
		this.assertionItem = assertionItem;
	}

	public AssertionItem<?> getAssertionItem()
	{
		return assertionItem;
	}
}
