/*
 * Handles starter page button presses by opening one of three workflows: WSDL project import, the
 * plugin manager, or creating a Virt in a project the user picks. Each public method only queues
 * its work with SwingUtilities.invokeLater and returns at once, so the dialogs are built on the
 * Swing event thread whatever thread calls in.
 */
package com.welvitro.ready.starterpage.callback;

import com.eviware.soapui.SoapUIPro;
import com.eviware.soapui.impl.actions.ProImportWsdlProjectAction;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.dialogs.ProjectSelector;
import com.welvitro.servicev.action.AddNewVirtAction;

import javax.swing.SwingUtilities;

public class StarterPageModuleButtonCallback {

	public static String CALLBACK = "buttonCallback";
	private Workspace workspace;
	private final AddNewVirtAction addNewVirtAction;

	public StarterPageModuleButtonCallback(Workspace workspace, AddNewVirtAction addNewVirtAction) {
		this.workspace = workspace;
		this.addNewVirtAction = addNewVirtAction;
	}

	public void importProject() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				new ProImportWsdlProjectAction().perform(workspace, null);
			}
		});
	}

	public void openPluginManager() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				SoapUIPro.getPluginManagerAction().actionPerformed(null);
			}
		});
	}

	public void newVirt() {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				ProjectSelector selector = new ProjectSelector(workspace, "Select project to create Virt");
				selector.selectProject();
				// The Virt is only created once a project is chosen. Closing the selector without
				// a choice does nothing.
				if (selector.projectWasSelected()) {
					addNewVirtAction.perform(selector.getSelectedProject(), null);
				}
			}
		});
	}
}
