// Stand-in for the functional-test platform's action that saves a test suite to a file, which the
// import actions read back (no part holds the platform).
package com.eviware.soapui.impl.wsdl.actions.testsuite;

import com.eviware.soapui.config.ModelItemConfig;
import com.eviware.soapui.impl.wsdl.WsdlTestSuite;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.action.support.AbstractSoapUIAction;

import java.io.File;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

public class ExportTestSuiteAction extends AbstractSoapUIAction<WsdlTestSuite> {
    public ExportTestSuiteAction() {
        super("Export", "Exports this TestSuite to a file");
    }

    public void perform(WsdlTestSuite testSuite, Object param) {
        export(testSuite.getConfig(), testSuite.getName(), param, this);
    }

    /** Writes the item's element to the file given, or to the one chosen, as a document of its own. */
    public static File export(ModelItemConfig config, String name, Object param, Object action) {
        File file = param instanceof File ? (File) param
                : UISupport.getFileDialogs().saveAs(action, "Export " + name, ".xml", "XML Files (*.xml)", new File(name + ".xml"));
        if (file == null) {
            return null;
        }
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.transform(new DOMSource(config.getDomNode()), new StreamResult(file));
            return file;
        } catch (Exception e) {
            UISupport.showErrorMessage("Failed to export " + name + " to " + file + ": " + e.getMessage());
            return null;
        }
    }
}
