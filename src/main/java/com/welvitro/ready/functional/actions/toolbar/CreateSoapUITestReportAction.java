/*
 * Toolbar action that produces a report for the selected model item. perform asks the injected
 * ModelItemReportProvider for the item's report, records a SoapUITestReportEvent, and runs a
 * CreateReportAction built from that report under the SoapUIPro licensed module.
 * updateSelectedModelItem enables the action only when the selection is a test case, test suite,
 * functional item or WsdlProject.
 */
package com.welvitro.ready.functional.actions.toolbar;

import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.actions.testcase.CreateReportAction;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.tree.nodes.support.FunctionalModelItem;
import com.eviware.soapui.reporting.ModelItemReport;
import com.eviware.soapui.reporting.ModelItemReportProvider;
import com.google.inject.Inject;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.SoapUITestReportEvent;
import com.welvitro.ready.core.event.ReadyApiEventHandler;
import com.welvitro.ready.license.protection.LicensedModule;
import com.welvitro.ready.ui.actions.toolbar.AbstractToolBarAction;

import javax.swing.AbstractAction;

@ReadyApiEventHandler
public class CreateSoapUITestReportAction extends AbstractToolBarAction<ModelItem> {

  private static final String ACTION_NAME = "Create Report";
  private static final String ACTION_DESCRIPTION = "Create a report for the latest test run";

  /**
   * Field injection, so the provider stays null until the injector has populated this instance,
   * and perform depends on that having happened.
   */
  @Inject
  ModelItemReportProvider modelItemReportProvider;

  public CreateSoapUITestReportAction() {
    super(ACTION_NAME, ACTION_DESCRIPTION, ModelItem.class);
  }

  @Override
  public void perform(ModelItem target, Object param) {
    // The report is looked up for whatever target the toolbar passes in, before any analytics or
    // UI work.
    ModelItemReport modelItemReport = modelItemReportProvider.getReport(target);

    Analytics.getAnalyticsManager().trackEvent(new SoapUITestReportEvent());

    AbstractAction reportAction = new CreateReportAction(modelItemReport, LicensedModule.SoapUIPro);

    // Fires the report action at once with no ActionEvent, instead of binding it to a button.
    reportAction.actionPerformed(null);
  }

  @Override
  protected void updateSelectedModelItem() {
    // Any selection outside these four types, such as a test step or the workspace, disables the
    // action.
    setEnabled(ModelSupport.isOneOf(selectedModelItem, TestCase.class, TestSuite.class, FunctionalModelItem.class, WsdlProject.class));
  }
}
