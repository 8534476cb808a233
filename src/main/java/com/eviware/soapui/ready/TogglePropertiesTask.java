/*
 * Switches the navigator tree between showing and hiding test property rows, behind a license
 * check. A "Test Properties" message arriving on the handler and a direct call to toggle both end
 * in actionPerformed. That method either shows a license notice once per message, or applies the
 * visibility and then restores the tree's expanded paths and selection.
 */
package com.eviware.soapui.ready;

import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.swing.ToggleAction;
import com.eviware.soapui.ui.Navigator;
import com.eviware.soapui.ui.ToggleViewItemMessage;
import com.welvitro.ready.license.protection.LicensedModule;

import java.awt.event.ActionEvent;
import java.util.Enumeration;

import javax.swing.AbstractAction;
import javax.swing.JTree;
import javax.swing.tree.TreePath;

import net.engio.mbassy.listener.Handler;

public class TogglePropertiesTask extends AbstractAction implements ToggleAction {

	private Navigator navigator;
	private Workspace workspace;
	private ToggleViewItemMessage toggleViewItemMessage;
	// the message for which the license info was last shown, so it is not shown twice for the same toggle
	private static ToggleViewItemMessage lastShownMessage;
	private static final String licenseMessage = "To use this feature, activate your " + LicensedModule.SoapUIPro.getModernName() + " license.";

	public TogglePropertiesTask(Navigator navigator, Workspace workspace) {
		this.navigator = navigator;
		this.workspace = workspace;

	}

	@Handler
	public void handleToggleViewItemMessage(ToggleViewItemMessage toggleViewItemMessage) {
		// Only messages named exactly "Test Properties" are handled, and the message is kept so
		// actionPerformed can read its selected state.
		if (toggleViewItemMessage.getName().equals("Test Properties")) {
			this.toggleViewItemMessage = toggleViewItemMessage;
			toggle();
		}
	}

	public void toggle() {
		actionPerformed(null);
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		if (!LicenseCheckUtils.userHasAccessToSoapUING()) {
			// lastShownMessage is static, so the notice is skipped in every instance for a message
			// equal to the last one shown; with no stored message, nothing is shown.
			if (toggleViewItemMessage != null && !toggleViewItemMessage.equals(lastShownMessage)) {
				UISupport.showInfoMessage(licenseMessage);
				lastShownMessage = toggleViewItemMessage;
			}
			return;
		}
		// keep expansion and selection of the tree while the properties rows are toggled
		JTree tree = navigator.getMainTree();
		// Expansion and selection are captured before setShowProperties and reapplied after it;
		// getExpandedDescendants returns null when the workspace node is collapsed, which the loop
		// checks.
		Enumeration<TreePath> desc = tree.getExpandedDescendants(navigator.getTreePath(workspace));
		TreePath path = tree.getSelectionPath();
		// Without a message, the navigator's current visibility flag is passed on.
		navigator.getTreeModel().setShowProperties(toggleViewItemMessage != null
				? toggleViewItemMessage.isSelected() : navigator.areTestPropertiesVisible());
		while (desc != null && desc.hasMoreElements()) {
			tree.expandPath(desc.nextElement());
		}
		if (path != null) {
			tree.setSelectionPath(path);
		}

	}

}
