// Stand-in for the functional-test platform's property expansion: replaces ${name} (a context
// property), ${#Project#name}, ${#TestSuite#name}, ${#TestCase#name}, ${#Env#name}, ${#System#name},
// ${#Global#name} (a setting) and ${Step name#property} (no part holds the platform).
package com.eviware.soapui.model.propertyexpansion;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.impl.wsdl.WsdlProject;
import com.eviware.soapui.impl.wsdl.support.EnvironmentImpl;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.TestPropertyHolder;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.model.testsuite.TestCase;
import com.eviware.soapui.model.testsuite.TestSuite;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PropertyExpander {
    private static final Pattern EXPANSION = Pattern.compile("\\$\\{([^${}]*)}");
    private static final int MAX_DEPTH = 8;

    public static String expandProperties(String content) {
        return expandProperties((PropertyExpansionContext) null, content);
    }

    public static String expandProperties(ModelItem modelItem, String content) {
        return expand(null, modelItem, content);
    }

    public static String expandProperties(PropertyExpansionContext context, String content) {
        return expand(context, context == null ? null : context.getModelItem(), content);
    }

    private static String expand(PropertyExpansionContext context, ModelItem modelItem, String content) {
        if (content == null || !content.contains("${")) {
            return content;
        }
        String result = content;
        for (int depth = 0; depth < MAX_DEPTH && result.contains("${"); depth++) {
            Matcher matcher = EXPANSION.matcher(result);
            StringBuilder out = new StringBuilder();
            boolean found = false;
            while (matcher.find()) {
                found = true;
                String value = resolve(context, modelItem, matcher.group(1));
                matcher.appendReplacement(out, Matcher.quoteReplacement(value == null ? "" : value));
            }
            matcher.appendTail(out);
            result = out.toString();
            if (!found) {
                break;
            }
        }
        return result;
    }

    private static String resolve(PropertyExpansionContext context, ModelItem modelItem, String expression) {
        int separator = expression.lastIndexOf('#');
        if (separator < 0) {
            Object value = context == null ? null : context.getProperty(expression);
            return value == null ? null : String.valueOf(value);
        }
        String scope = expression.substring(0, separator);
        String name = expression.substring(separator + 1);
        if ("#System".equals(scope)) {
            return System.getProperty(name);
        }
        if ("#Global".equals(scope)) {
            return SoapUI.getSettings().getString(name, null);
        }
        if ("#Env".equals(scope)) {
            Project project = ModelSupport.getModelItemProject(modelItem);
            EnvironmentImpl environment = project instanceof WsdlProject ? ((WsdlProject) project).getActiveEnvironment() : null;
            return environment == null ? null : environment.getPropertyValue(name);
        }
        TestPropertyHolder holder = resolveHolder(modelItem, scope);
        return holder == null ? null : holder.getPropertyValue(name);
    }

    /** The holder that a scope (#Project, #TestSuite, #TestCase) or step name names, seen from the context's item. */
    public static TestPropertyHolder resolveHolder(PropertyExpansionContext context, String scope) {
        return resolveHolder(context == null ? null : context.getModelItem(), scope);
    }

    private static TestPropertyHolder resolveHolder(ModelItem modelItem, String scope) {
        if ("#Project".equals(scope)) {
            return ModelSupport.getModelItemProject(modelItem);
        }
        TestCase testCase = null;
        for (ModelItem item = modelItem; item != null; item = item.getParent()) {
            if ("#TestSuite".equals(scope) && item instanceof TestSuite) {
                return (TestSuite) item;
            }
            if (item instanceof TestCase) {
                testCase = (TestCase) item;
                break;
            }
        }
        if (testCase == null) {
            return null;
        }
        if ("#TestCase".equals(scope)) {
            return testCase;
        }
        if ("#TestSuite".equals(scope)) {
            return testCase.getTestSuite();
        }
        return testCase.getTestStepByName(scope);
    }
}
