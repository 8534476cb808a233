package com.eviware.soapui.analytics;

import com.eviware.soapui.impl.wsdl.teststeps.HttpTestRequestStepInterface;
import com.eviware.soapui.impl.wsdl.teststeps.JdbcRequestTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSinkTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceLoopTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.ModelItem;

/**
 * What the tracked events say about the items they concern.
 */
public class AnalyticsUtils {
    public enum TestStepCategory {
        REQUEST, DATA, OTHER
    }

    /** The kind of a test step: its type as the project file names it, and its category. */
    public static class TestStepDescriptor {
        private final String type;
        private final TestStepCategory category;

        public TestStepDescriptor(String type, TestStepCategory category) {
            this.type = type;
            this.category = category;
        }

        public String getType() {
            return type;
        }

        public TestStepCategory getCategory() {
            return category;
        }
    }

    public static TestStepDescriptor getTestStepTypeDescriptor(ModelItem testStep) {
        String type = testStep instanceof WsdlTestStep ? ((WsdlTestStep) testStep).getConfig().getType()
                : testStep.getClass().getSimpleName();
        if (testStep instanceof HttpTestRequestStepInterface || testStep instanceof WsdlTestRequestStep
                || testStep instanceof JdbcRequestTestStep) {
            return new TestStepDescriptor(type, TestStepCategory.REQUEST);
        }
        if (testStep instanceof WsdlDataSourceTestStep || testStep instanceof WsdlDataSinkTestStep
                || testStep instanceof WsdlDataSourceLoopTestStep) {
            return new TestStepDescriptor(type, TestStepCategory.DATA);
        }
        return new TestStepDescriptor(type, TestStepCategory.OTHER);
    }
}
