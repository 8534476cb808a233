/*
 * Backs the actions of the functional-testing starter page. Each of the four opener methods hands
 * its work to SwingUtilities.invokeLater, so a caller on any thread returns at once, and the
 * dialog or tutorial opens later on the Swing event thread. Both create methods share one wizard
 * action, each asking it for a different option. The default-page flag is read and written through
 * the global SoapUIProCore settings.
 */
package com.welvitro.ready.functional.view.starterpage;

import com.eviware.soapui.SoapUIProCore;
import com.eviware.soapui.analytics.Analytics;
import com.eviware.soapui.analytics.ReadyApiActions;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.workspace.Workspace;
import com.eviware.soapui.ready.ClassicModuleGui;
import com.eviware.soapui.ready.actions.EnvironmentsAction;
import com.eviware.soapui.ready.dialogs.ProjectSelector;
import com.eviware.soapui.settings.UISettings;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.onboarding.OnBoarding;
import com.welvitro.ready.ui.actions.file.QuickCreateFunctionalTestAction;

import javax.swing.SwingUtilities;

public class FunctionalModuleButtonCallback {
    public static String CALLBACK = "buttonCallback";
    private Workspace workspace;
    private final ClassicModuleGui classicModuleGui;
    /**
     * Built once with the callback and reused, so every wizard dialog comes from the same action
     * instance.
     */
    private final QuickCreateFunctionalTestAction createFunctionalTestAction = new QuickCreateFunctionalTestAction();

    public FunctionalModuleButtonCallback(Workspace workspace, ClassicModuleGui classicModuleGui) {
        this.workspace = workspace;
        this.classicModuleGui = classicModuleGui;
    }

    public void openEnviroments() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ProjectSelector projectSelector = new ProjectSelector(workspace, "Select project to show environments for");
                projectSelector.selectProject();
                // If the selection is cancelled, nothing else runs: no environments dialog opens
                // and no analytics event is tracked.
                if (projectSelector.projectWasSelected()) {
                    new EnvironmentsAction().perform(projectSelector.getSelectedProject(), null);

                    Analytics.trackAction(ReadyApiActions.OPEN_ENVIRONMENTS_STARTER_PAGE);
                }
            }
        });
    }

    public void openGuide() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                OnBoarding.runTutorial(OnBoarding.MAIN_TUTORIAL);
            }
        });
    }

    public void createFromAPIDefinition() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                UISupport.showDialog(createFunctionalTestAction.getWizardDialog(QuickCreateFunctionalTestAction.DEFINITION_OPTION));
            }
        });
    }

    public void createFromURL() {
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                UISupport.showDialog(createFunctionalTestAction.getWizardDialog(QuickCreateFunctionalTestAction.REST_URL_OPTION));
            }
        });
    }

    public void setUseThisPageAsDefault(boolean checked) {
        Settings settings = SoapUIProCore.getInstance().getSettings();
        settings.setBoolean(UISettings.SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH, checked);
        // Runs after the flag is stored, so the other starter pages are reloaded against the new
        // value.
        classicModuleGui.reloadOtherStarterPages();
    }

    /**
     * Returns three states rather than a plain boolean: TRUE when this page's flag is set, null
     * when this flag is off but another module's starter page is set to show on launch, and FALSE
     * when no starter-page flag is set.
     */
    public Boolean getUseThisPageAsDefault() {
        Settings settings = SoapUIProCore.getInstance().getSettings();
        boolean isPageDefault = settings.getBoolean(UISettings.SHOW_SOAPUI_STARTER_PAGE_ON_LAUNCH, false);
        if (isPageDefault) {
            return Boolean.TRUE;
        }
        // For example, if the functional flag is false and the dashboard flag is true, this branch
        // returns null. If all five flags are false, FALSE is returned.
        if (settings.getBoolean(UISettings.SHOW_LOADUI_STARTER_PAGE_ON_LAUNCH, false) ||
                settings.getBoolean(UISettings.SHOW_SECURE_STARTER_PAGE_ON_LAUNCH, false) ||
                settings.getBoolean(UISettings.SHOW_DASHBOARD_STARTER_PAGE_ON_LAUNCH, false) ||
                settings.getBoolean(UISettings.SHOW_SERVICEV_STARTER_PAGE_ON_LAUNCH, false)) {
            return null;
        }
        else {
            return Boolean.FALSE;
        }
    }
}
