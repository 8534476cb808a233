package com.welvitro.ready.security.actions;

import static org.junit.Assert.assertEquals;

import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.model.tree.nodes.ModelItemTreeNode;
import com.eviware.soapui.security.SecurityTest;
import com.eviware.soapui.support.ConsoleDialogs;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.security.view.SecurityContentProvider;

import java.io.File;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * A new security test is kept by its test case, in the project file too, and the Secure navigator
 * lists it under its project.
 */
public class DialogSecurityTestCreatorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void aNewSecurityTestIsKeptInTheProjectFileAndListedUnderItsProject() throws Exception {
        // The name asked for is the one offered.
        UISupport.setDialogs(new ConsoleDialogs());
        try {
            WsdlProjectPro project = new WsdlProjectPro();
            WsdlTestCase testCase = project.addNewTestSuite("Suite").addNewTestCase("Case");
            SecurityTest created = new DialogSecurityTestCreator().createSecurityTest(testCase);
            assertEquals(Collections.singletonList(created), testCase.getSecurityTestList());
            File file = folder.newFile("project.xml");
            project.saveIn(file);

            WsdlProjectPro reloaded = new WsdlProjectPro(file.getPath());
            SecurityTest kept = reloaded.getSecurityTests().get("SecurityTest of Case");
            assertEquals("Case", kept.getTestCase().getName());
            ModelItemTreeNode projectNode = new ModelItemTreeNode(reloaded, new SecurityContentProvider(null, null)::accepts, false);
            assertEquals(1, projectNode.getChildCount());
            assertEquals(kept, ((ModelItemTreeNode) projectNode.getChildAt(0)).getModelItem());
        } finally {
            UISupport.setDialogs(null);
        }
    }
}
