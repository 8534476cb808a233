// Stand-in for the functional-test platform's report viewer window: the library's viewer.
package com.eviware.soapui.reporting.engine.jasper.view;

import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.view.JasperViewer;

public class SoapUIProJasperViewer extends JasperViewer {
    public SoapUIProJasperViewer(JasperPrint jasperPrint, boolean exitOnClose) {
        super(jasperPrint, exitOnClose);
    }
}
