package com.welvitro.ready.ui;

import static org.junit.Assert.assertTrue;

import com.eviware.soapui.SoapUI;
import com.google.inject.Guice;
import com.welvitro.ready.license.action.CheckForRenewalAction;

import org.junit.Test;

public class AnnotatedActionRegistrarTest {

    @Test
    public void registersTheAnnotatedActionsOfTheBuild() {
        new AnnotatedActionRegistrar(Guice.createInjector()).registerAll("com.welvitro.ready.license.action");

        Object action = SoapUI.getActionRegistry().getAction("CheckForRenewalAction");
        assertTrue(action instanceof CheckForRenewalAction);
    }
}
