package com.welvitro.ready.recipe.assertions;

import com.eviware.soapui.impl.wsdl.teststeps.AbstractHttpTestRequestStep;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.annotation.JsonTypeIdResolver;

/**
 * An assertion of a recipe's request step: its type picks the struct (see AssertionTypeResolver)
 * and the assertion that the step gets.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.CUSTOM, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "type", visible = true)
@JsonTypeIdResolver(AssertionTypeResolver.class)
public abstract class AssertionStruct<T extends WsdlMessageAssertion> {
    public String type;
    public String name;

    protected AssertionStruct(String type, String name) {
        this.type = type;
        this.name = name;
    }

    abstract void configureAssertion(T assertion);

    /**
     * The type of the assertion that the step gets; the recipe's type where the two are the same.
     */
    String getAssertionType() {
        return type;
    }

    /**
     * Adds the assertion to the step, named as the recipe names it, and configures it.
     */
    @SuppressWarnings("unchecked")
    public void addTo(AbstractHttpTestRequestStep step) {
        T assertion = (T) step.addAssertion(getAssertionType());
        if (name != null) {
            assertion.setName(name);
        }
        configureAssertion(assertion);
    }

    static void configure(WsdlMessageAssertion assertion, Object... namesAndValues) {
        for (int i = 0; i < namesAndValues.length; i += 2) {
            assertion.setSetting((String) namesAndValues[i], String.valueOf(namesAndValues[i + 1]));
        }
    }
}
