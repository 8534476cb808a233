// Stand-in for the functional-test platform's message assertion: judges a response by its HTTP
// status ("Valid HTTP Status Codes", "Invalid HTTP Status Codes") or by its time ("Response SLA
// Assertion") (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.iface.MessageExchange;
import com.eviware.soapui.model.settings.Settings;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.model.testsuite.TestAssertion;
import com.eviware.soapui.support.UISupport;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import javax.swing.ImageIcon;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class WsdlMessageAssertion implements TestAssertion {
    public static final String VALID_STATUS_CODES = "Valid HTTP Status Codes";
    public static final String INVALID_STATUS_CODES = "Invalid HTTP Status Codes";
    public static final String RESPONSE_SLA = "Response SLA Assertion";

    private final Element element;
    private final ModelItem parent;
    private Assertable.AssertionStatus status = Assertable.AssertionStatus.UNKNOWN;
    private String[] errors = new String[0];

    public WsdlMessageAssertion(Element element, ModelItem parent) {
        this.element = element;
        this.parent = parent;
    }

    public String getType() {
        return element.getAttribute("type");
    }

    public String getId() {
        return element.getAttribute("id");
    }

    public String getName() {
        String name = element.getAttribute("name");
        return name.isEmpty() ? getType() : name;
    }

    public void setName(String name) {
        element.setAttribute("name", name);
    }

    public String getLabel() {
        return isDisabled() ? getName() + " (disabled)" : getName();
    }

    public String getDescription() {
        return getType();
    }

    public boolean isDisabled() {
        return Boolean.parseBoolean(element.getAttribute("disabled"));
    }

    /** The assertion of the element: a class of its own for the status-code and SLA types. */
    public static WsdlMessageAssertion create(Element element, ModelItem parent) {
        switch (element.getAttribute("type")) {
            case VALID_STATUS_CODES:
                return new com.eviware.soapui.security.assertion.ValidHttpStatusCodesAssertion(element, parent);
            case com.eviware.soapui.impl.wsdl.teststeps.assertions.jdbc.JdbcStatusAssertion.TYPE:
                return new com.eviware.soapui.impl.wsdl.teststeps.assertions.jdbc.JdbcStatusAssertion(element, parent);
            case RESPONSE_SLA:
                return new com.eviware.soapui.impl.wsdl.teststeps.assertions.basic.ResponseSLAAssertion(element, parent);
            default:
                return new WsdlMessageAssertion(element, parent);
        }
    }

    protected String getSetting(String name) {
        NodeList nodes = element.getElementsByTagName(name);
        return nodes.getLength() == 0 ? "" : nodes.item(0).getTextContent().trim();
    }

    public void setSetting(String name, String value) {
        NodeList nodes = element.getElementsByTagName(name);
        Element setting = nodes.getLength() > 0 ? (Element) nodes.item(0)
                : (Element) element.appendChild(element.getOwnerDocument().createElement(name));
        setting.setTextContent(value);
    }

    /** Judges the exchange and keeps the status and errors. */
    public Assertable.AssertionStatus assertResponse(MessageExchange exchange) {
        List<String> failures = new ArrayList<>();
        String type = getType();
        if (VALID_STATUS_CODES.equals(type) || INVALID_STATUS_CODES.equals(type)) {
            List<String> codes = Arrays.asList(getSetting("codes").split("\\s*,\\s*"));
            boolean listed = codes.contains(String.valueOf(exchange.getResponseStatusCode()));
            if (VALID_STATUS_CODES.equals(type) && !listed) {
                failures.add("Response status code:" + exchange.getResponseStatusCode() + " is not in acceptable list of status codes");
            } else if (INVALID_STATUS_CODES.equals(type) && listed) {
                failures.add("Response status code:" + exchange.getResponseStatusCode() + " is in invalid list of status codes");
            }
        } else if (RESPONSE_SLA.equals(type)) {
            long sla = Long.parseLong(getSetting("SLA"));
            if (exchange.getTimeTaken() > sla) {
                failures.add("Response did not meet SLA " + exchange.getTimeTaken() + "/" + sla);
            }
        } else {
            failures.add("Unknown assertion type: " + type);
        }
        errors = failures.toArray(new String[0]);
        status = failures.isEmpty() ? Assertable.AssertionStatus.VALID : Assertable.AssertionStatus.FAILED;
        return status;
    }

    public Assertable.AssertionStatus getStatus() {
        return status;
    }

    public String[] getErrors() {
        return errors;
    }

    public ImageIcon getIcon() {
        return UISupport.createImageIcon("/assertion.png");
    }

    public Settings getSettings() {
        return SoapUI.getSettings();
    }

    public ModelItem getParent() {
        return parent;
    }

    public List<? extends ModelItem> getChildren() {
        return Collections.emptyList();
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
    }

    public void addPropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
    }

    public void removePropertyChangeListener(String propertyName, PropertyChangeListener listener) {
    }
}
