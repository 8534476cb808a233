/*
 * Replaces the inherited key/value analytics with typed event objects sent to the analytics
 * manager, and adds stop tracking. Runnability still comes from the RunAction checks. Unlike the
 * parent, a plain WsdlProject target sends no run event, because only functional nodes are tested
 * in the last branch.
 */
package com.welvitro.ready.functional.actions.toolbar;

import com.eviware.soapui.analytics.AnalyticsUtils;
import com.eviware.soapui.model.ModelItem;
import com.welvitro.analytics.Analytics;
import com.welvitro.analytics.impl.events.toolbar.SoapUIRunDataTestStepEvent;
import com.welvitro.analytics.impl.events.toolbar.SoapUIRunOtherTestStepEvent;
import com.welvitro.analytics.impl.events.toolbar.SoapUIRunProjectEvent;
import com.welvitro.analytics.impl.events.toolbar.SoapUIRunRequestTestStepEvent;
import com.welvitro.analytics.impl.events.toolbar.SoapUIRunTestCaseEvent;
import com.welvitro.analytics.impl.events.toolbar.SoapUIRunTestSuiteEvent;
import com.welvitro.analytics.impl.events.toolbar.SoapUIStopTestSuiteEvent;

public class RunFromToolbarAction extends RunAction {

    @Override
    protected void trackRunActionAnalytics(ModelItem target) {
        if (isRunnableTestStep(target)) {
            AnalyticsUtils.TestStepDescriptor testStepDescriptor = AnalyticsUtils.getTestStepTypeDescriptor(target);
            String tsType = testStepDescriptor.getType();
            // AnalyticsUtils sorts the step into REQUEST, DATA or OTHER and each event carries the
            // step type string; a category outside these three cases sends nothing.
            switch (testStepDescriptor.getCategory()) {
                case REQUEST:
                    Analytics.getAnalyticsManager().trackEvent(new SoapUIRunRequestTestStepEvent(tsType));
                    break;
                case DATA:
                    Analytics.getAnalyticsManager().trackEvent(new SoapUIRunDataTestStepEvent(tsType));
                    break;
                case OTHER:
                    Analytics.getAnalyticsManager().trackEvent(new SoapUIRunOtherTestStepEvent(tsType));
                    break;
            }
        } else if (isRunnableTestCase(target)) {
            Analytics.getAnalyticsManager().trackEvent(new SoapUIRunTestCaseEvent());
        } else if (isRunnableTestSuite(target)) {
            Analytics.getAnalyticsManager().trackEvent(new SoapUIRunTestSuiteEvent());
        } else if (isRunnableFunctionalNode(target)) {
            Analytics.getAnalyticsManager().trackEvent(new SoapUIRunProjectEvent());
        }
    }

    /**
     * Only stopping a test suite is reported; stopping any other kind of target sends no event.
     */
    @Override
    protected void trackStopActionAnalytics(ModelItem target) {
        if (isRunnableTestSuite(target)) {
            Analytics.getAnalyticsManager().trackEvent(new SoapUIStopTestSuiteEvent());
        }
    }
}
