// Stand-in for the functional-test platform's test suite: its cases, run type, scripts and tag
// filter (no part holds the platform).
package com.eviware.soapui.impl.wsdl;

import com.eviware.soapui.config.TestCaseConfig;
import com.eviware.soapui.config.TestSuiteConfig;
import com.eviware.soapui.impl.wsdl.support.ScriptSupport;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestCase;
import com.eviware.soapui.impl.wsdl.testcase.WsdlTestSuiteRunner;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuite;
import com.eviware.soapui.model.testsuite.TestSuiteListener;
import com.eviware.soapui.model.testsuite.TestSuiteRunContext;
import com.eviware.soapui.model.testsuite.TestSuiteRunListener;
import com.eviware.soapui.model.testsuite.TestSuiteRunner;
import com.eviware.soapui.support.types.StringToObjectMap;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class WsdlTestSuite extends AbstractTestPropertyHolderWsdlModelItem<TestSuiteConfig> implements TestSuite {
    private final WsdlProject project;
    private final List<WsdlTestCase> testCases = new ArrayList<>();
    private final List<TestSuiteRunListener> runListeners = new CopyOnWriteArrayList<>();
    private final List<TestSuiteListener> testSuiteListeners = new CopyOnWriteArrayList<>();
    private Set<String> filterTagIds = Collections.emptySet();
    private boolean filterAllTags;

    public WsdlTestSuite(WsdlProject project, TestSuiteConfig config) {
        super(config, project, "/test_suite.png");
        this.project = project;
        for (TestCaseConfig testCaseConfig : config.getTestCaseList()) {
            testCases.add(createTestCase(testCaseConfig));
        }
    }

    protected WsdlTestCase createTestCase(TestCaseConfig testCaseConfig) {
        return new WsdlTestCase(this, testCaseConfig);
    }

    public WsdlProject getProject() {
        return project;
    }

    public boolean isDisabled() {
        return getConfig().getDisabled();
    }

    public void setDisabled(boolean disabled) {
        getConfig().setDisabled(disabled);
    }

    @Override
    public List<? extends ModelItem> getChildren() {
        return getTestCaseList();
    }

    public int getTestCaseCount() {
        return testCases.size();
    }

    public WsdlTestCase getTestCaseAt(int index) {
        return testCases.get(index);
    }

    public WsdlTestCase getTestCaseByName(String name) {
        for (WsdlTestCase testCase : testCases) {
            if (testCase.getName().equals(name)) {
                return testCase;
            }
        }
        return null;
    }

    public int getIndexOfTestCase(TestCase testCase) {
        return testCases.indexOf(testCase);
    }

    public List<WsdlTestCase> getTestCaseList() {
        return Collections.unmodifiableList(testCases);
    }

    public WsdlTestCase addNewTestCase(String name) {
        TestCaseConfig testCaseConfig = getConfig().addNewTestCase();
        testCaseConfig.setName(name);
        WsdlTestCase testCase = createTestCase(testCaseConfig);
        testCases.add(testCase);
        for (TestSuiteListener listener : testSuiteListeners) {
            listener.testCaseAdded(testCase);
        }
        return testCase;
    }

    public void removeTestCase(WsdlTestCase testCase) {
        if (testCases.remove(testCase)) {
            getConfig().removeTestCase(testCase.getConfig());
            for (TestSuiteListener listener : testSuiteListeners) {
                listener.testCaseRemoved(testCase);
            }
            testCase.release();
        }
    }

    public TestSuiteRunType getRunType() {
        String runType = getConfig().getRunType();
        return runType == null ? TestSuiteRunType.SEQUENTIAL : TestSuiteRunType.valueOf(runType);
    }

    public void setRunType(TestSuiteRunType runType) {
        getConfig().setRunType(runType.name());
    }

    public String getSetupScript() {
        return getConfig().getSetupScript();
    }

    public void setSetupScript(String script) {
        getConfig().setSetupScript(script);
    }

    public String getTearDownScript() {
        return getConfig().getTearDownScript();
    }

    public void setTearDownScript(String script) {
        getConfig().setTearDownScript(script);
    }

    public Object runSetupScript(TestSuiteRunContext context, TestSuiteRunner runner) throws Exception {
        return ScriptSupport.run(getSetupScript(), this, context, runner);
    }

    public Object runTearDownScript(TestSuiteRunContext context, TestSuiteRunner runner) throws Exception {
        return ScriptSupport.run(getTearDownScript(), this, context, runner);
    }

    /** Whether the suite itself carries any (or, when anyTag is false, all) of the tags. */
    public boolean isTagsAssigned(Set<String> tagIds, boolean anyTag) {
        Set<String> own = TagSupport.tagIds(getConfig());
        return anyTag ? tagIds.stream().anyMatch(own::contains) : own.containsAll(tagIds);
    }

    /** Only the cases with any (or, when allTags is true, all) of the tags run; an empty set lets all run. */
    public void setFilter(Set<String> tagIds, boolean allTags) {
        this.filterTagIds = tagIds == null ? Collections.emptySet() : new HashSet<>(tagIds);
        this.filterAllTags = allTags;
    }

    public boolean matchesFilter(TestCase testCase) {
        if (filterTagIds.isEmpty()) {
            return true;
        }
        Set<String> own = TagSupport.tagIds(((WsdlTestCase) testCase).getConfig());
        return filterAllTags ? own.containsAll(filterTagIds) : filterTagIds.stream().anyMatch(own::contains);
    }

    public WsdlTestSuiteRunner run(StringToObjectMap context, boolean async) {
        WsdlTestSuiteRunner runner = new WsdlTestSuiteRunner(this, context);
        runner.start(async);
        return runner;
    }

    /** Copies the case (from this or another project) into this suite under the name, at the index (-1: last). */
    public WsdlTestCase importTestCase(WsdlTestCase testCase, String name, int index, boolean includeLoadTests,
                                       boolean includeSecurityTests, boolean createCopy) {
        org.w3c.dom.Element copy = (org.w3c.dom.Element) getConfig().getDomNode().getOwnerDocument()
                .importNode(testCase.getConfig().getDomNode(), true);
        if (createCopy) {
            copy.removeAttribute("id");
        }
        if (index < 0 || index >= testCases.size()) {
            getConfig().getDomNode().appendChild(copy);
        } else {
            getConfig().getDomNode().insertBefore(copy, testCases.get(index).getConfig().getDomNode());
        }
        TestCaseConfig copyConfig = new TestCaseConfig(copy);
        copyConfig.setName(name);
        WsdlTestCase imported = createTestCase(copyConfig);
        testCases.add(index < 0 || index >= testCases.size() ? testCases.size() : index, imported);
        for (TestSuiteListener listener : testSuiteListeners) {
            listener.testCaseAdded(imported);
        }
        return imported;
    }

    public void addTestSuiteListener(TestSuiteListener listener) {
        testSuiteListeners.add(listener);
    }

    public void removeTestSuiteListener(TestSuiteListener listener) {
        testSuiteListeners.remove(listener);
    }

    public void addTestSuiteRunListener(TestSuiteRunListener listener) {
        runListeners.add(listener);
    }

    public void removeTestSuiteRunListener(TestSuiteRunListener listener) {
        runListeners.remove(listener);
    }

    public TestSuiteRunListener[] getTestSuiteRunListeners() {
        return runListeners.toArray(new TestSuiteRunListener[0]);
    }

    @Override
    public void release() {
        for (WsdlTestCase testCase : testCases) {
            testCase.release();
        }
        super.release();
    }

    /** Moves the test case at the index by the offset (-1 up, 1 down), in the suite and its file. */
    public void moveTestCase(int index, int offset) {
        move(testCases, index, offset);
    }

    /** Adds a copy of the test case saved in the file (a {@code testCase} element), under a new id. */
    public WsdlTestCase importTestCase(java.io.File file) throws Exception {
        org.w3c.dom.Element saved = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(file).getDocumentElement();
        if (!"testCase".equals(saved.getNodeName())) {
            throw new IllegalArgumentException("The file holds no TestCase");
        }
        org.w3c.dom.Element imported = (org.w3c.dom.Element) getConfig().getDomNode().getOwnerDocument().importNode(saved, true);
        getConfig().getDomNode().appendChild(imported);
        TestCaseConfig testCaseConfig = new TestCaseConfig(imported);
        testCaseConfig.setId(java.util.UUID.randomUUID().toString());
        WsdlTestCase testCase = createTestCase(testCaseConfig);
        testCases.add(testCase);
        for (TestSuiteListener listener : testSuiteListeners) {
            listener.testCaseAdded(testCase);
        }
        return testCase;
    }

    /** Moves the item at the index by the offset in the list, and its element among its siblings. */
    static <T extends AbstractWsdlModelItem<?>> void move(List<T> items, int index, int offset) {
        int target = index + offset;
        if (offset == 0 || index < 0 || index >= items.size() || target < 0 || target >= items.size()) {
            return;
        }
        T item = items.remove(index);
        items.add(target, item);
        org.w3c.dom.Element node = item.getConfig().getDomNode();
        org.w3c.dom.Node parent = node.getParentNode();
        parent.removeChild(node);
        if (target + 1 < items.size()) {
            parent.insertBefore(node, items.get(target + 1).getConfig().getDomNode());
        } else {
            parent.insertBefore(node, items.get(target - 1).getConfig().getDomNode().getNextSibling());
        }
    }
}
