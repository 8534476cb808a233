// Stand-in for the functional-test platform's load test config: names the load project file
// and holds the load test's rate and scenarios, each with its time limit, profile type and test case
// targets, its runs, its assertions and the chart groups of its statistics page (DOM wrapper; no part holds the platform).
package com.eviware.soapui.config;

import org.w3c.dom.Element;

import java.util.List;

public class LoadUITestConfig extends ModelItemConfig {
    public LoadUITestConfig(Element element) {
        super(element);
    }

    /** The load project that the load test runs: its id is the loaduiProject attribute. */
    public ModelItemConfig getLoaduiProject() {
        return new ModelItemConfig(element) {
            @Override
            public String getId() {
                return attribute("loaduiProject");
            }
        };
    }

    public void setLoaduiProject(String loaduiProject) {
        setAttribute("loaduiProject", loaduiProject);
    }

    public long getRate() {
        String rate = attribute("rate");
        return rate == null ? 0 : Long.parseLong(rate);
    }

    public void setRate(long rate) {
        setAttribute("rate", String.valueOf(rate));
    }

    /** The scenario elements: attributes name, timeLimit, profile; target children with testSuite,
     * testCase and thinkTime. */
    public List<Element> getScenarioList() {
        return children("scenario");
    }

    public Element addNewScenario() {
        return addChild("scenario");
    }

    public void removeScenarios() {
        removeChildren("scenario");
    }

    /** The finished runs: attributes label, startTime and length (milliseconds); sample children with
     * time and values. */
    public List<Element> getExecutionList() {
        return children("execution");
    }

    public Element addNewExecution() {
        return addChild("execution");
    }

    public void removeExecutions() {
        removeChildren("execution");
    }

    /** The statistics page's chart groups: attributes label and type; statistic children with scenario
     * (its place among the scenarios), variable, statistic and source. */
    public List<Element> getChartGroupList() {
        return children("chartGroup");
    }

    public Element addNewChartGroup() {
        return addChild("chartGroup");
    }

    public void removeChartGroups() {
        removeChildren("chartGroup");
    }

    /** The assertions: attributes variable, statistic (of the first scenario), min, max, label and
     * enabled. */
    public List<Element> getAssertionList() {
        return children("assertion");
    }

    public Element addNewAssertion() {
        return addChild("assertion");
    }

    public void removeAssertions() {
        removeChildren("assertion");
    }
}
