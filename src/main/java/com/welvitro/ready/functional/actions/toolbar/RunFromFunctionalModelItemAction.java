/*
 * Run action aimed at a project that swaps in the project's FunctionalModelItem before handing
 * off, so the inherited run path treats it as a functional node.
 */
package com.welvitro.ready.functional.actions.toolbar;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;

public class RunFromFunctionalModelItemAction extends RunAction {

    @Override
    protected void performAction(ModelItem modelItem, Object param) {
        // The cast requires the model item to be a WsdlProject.
        FunctionalModelItem functionalModelItem = ((WsdlProject)modelItem).getFunctionalModelItem();

        super.performAction(functionalModelItem, param);
    }

}
