/*
 * Base for project actions that apply only to a composite project with Git activated. The target
 * comes from the current UI context and is filtered through shouldBeEnabledFor, so subclasses get
 * null instead of an unsuitable project. saveProject hands back the project object the workspace
 * holds after saving.
 */
package com.eviware.soapui.plugins.vcs.actions;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;
import com.eviware.soapui.support.action.swing.TargetProvider;
import com.welvitro.ready.core.ApplicationEnvironment;
import com.welvitro.ready.ui.ContextModelItemProvider;
import com.welvitro.readyapi.integrations.vcs.git.GitIntegration;

import java.io.IOException;

public abstract class AbstractVcsAction extends AbstractSoapUIAction<WsdlProjectPro> implements
        TargetProvider<WsdlProjectPro> {

    private ContextModelItemProvider<WsdlProjectPro> modelItemProvider = new ContextModelItemProvider<>(
            WsdlProjectPro.class);

    /**
     * @param name
     * @param description
     */
    public AbstractVcsAction(String name, String description) {
        super(name, description);
    }

    @Override
    public boolean shouldBeEnabledFor(WsdlProjectPro targetModelItem) {
        return targetModelItem != null && targetModelItem.isComposite()
                && GitIntegration.INSTANCE.isActivatedFor(targetModelItem);
    }

    @Override
    public WsdlProjectPro getTargetModelItem() {
        WsdlProjectPro targetModelItem = modelItemProvider.getTargetModelItem();
        // Returns null instead of a project that fails the enablement check, for example a
        // non-composite project or one without Git.
        return shouldBeEnabledFor(targetModelItem) ? targetModelItem : null;
    }

    /**
     * Takes the project's workspace index before saving and reads the project at that same index
     * afterwards. Callers must continue with the returned object, and the project must keep its
     * index across the save.
     */
    protected static WsdlProjectPro saveProject(WsdlProjectPro project) throws IOException {
        int index = ApplicationEnvironment.getWorkspace().getIndexOfProject(project);
        project.save();

        // get saved project
        return (WsdlProjectPro) ApplicationEnvironment.getWorkspace().getProjectAt(index);
    }

}
