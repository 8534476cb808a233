/*
 * Gives typed access to an MQTT publish test step whose settings live only in its generic XML
 * configuration. The constructor builds a reader over that configuration once, and the getters
 * read the Message and MessageKind entries from it, falling back to an empty string when they are
 * absent. getExternalDependencies uses these to report a binary-file message's path as a project
 * dependency, and isPublishTestStep lets callers check a step's type before wrapping it.
 */
package com.welvitro.ready.testserver.util;

import com.eviware.soapui.config.TestStepConfig;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.ExternalDependency;
import com.eviware.soapui.impl.wsdl.support.PathPropertyExternalDependency;
import com.eviware.soapui.impl.wsdl.teststeps.AbstractPathPropertySupport;
import com.eviware.soapui.impl.wsdl.teststeps.SimplePathPropertySupport;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlTestStep;
import com.eviware.soapui.model.propertyexpansion.PropertyExpander;
import com.eviware.soapui.model.testsuite.TestStep;
import com.eviware.soapui.support.xml.XmlObjectConfigurationReader;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MqttPublishTestStepWrapper {
    private final WsdlTestStep testStep;

    private static final Logger LOGGER = LoggerFactory.getLogger(MqttPublishTestStepWrapper.class);

    private final XmlObjectConfigurationReader configReader;


    public MqttPublishTestStepWrapper(final WsdlTestStep testStep) {
        this.testStep = testStep;
        // The step's config must be a TestStepConfig; any other type fails here with a
        // ClassCastException.
        this.configReader = new XmlObjectConfigurationReader(((TestStepConfig) testStep.getConfig()).getConfig());
    }

    public String getMessageExpanded() {
        return PropertyExpander.expandProperties(getMessage());
    }

    public String getMessage() {
        return configReader.readString("Message", "");
    }

    public boolean isFile() {
        // Only the exact value BinaryFile marks the message as a file path; anything else,
        // including a missing entry, is treated as inline text.
        return configReader.readString("MessageKind","").equals("BinaryFile");
    }

    public WsdlProject getProject() {
        return testStep.getProject();
    }

    public List<ExternalDependency> getExternalDependencies() {
        List<ExternalDependency> externalDependencies = new ArrayList<>();
        if (isFile()) {
            AbstractPathPropertySupport holder = new SimplePathPropertySupport(getProject());
            holder.set(getMessage(), false);
            // A failure to set the path is only logged, so the dependency is still added with
            // whatever value the holder kept.
            try {
                holder.setPropertyValue(getMessage());
            } catch (Exception e) {
                LOGGER.error(e.getMessage(), e);
            }
            externalDependencies.add(new PathPropertyExternalDependency(holder));
        }

        // Empty for inline messages; otherwise it holds exactly one path dependency.
        return externalDependencies;
    }

    public static boolean isPublishTestStep(TestStep testStep) {
        if (testStep instanceof WsdlTestStep) {
            return ((TestStepConfig) ((WsdlTestStep) testStep).getConfig()).getType().equals("MQTTPublishTestStep");
        } else {
            return false;
        }
    }
}
