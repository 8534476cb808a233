// Stand-in for the functional-test platform's form model of a REST request (no part holds the
// platform): one field a parameter (property) of the request's step.
package com.eviware.soapui.support.editor.views.xml.form2.rest;

import com.eviware.soapui.impl.wsdl.teststeps.AbstractHttpTestRequestStep;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.model.SequenceEditorParticle;

import java.util.Arrays;

public class RestFormEditorModel {
    private final FormEditorParticle rootParticle;

    public RestFormEditorModel(AbstractHttpTestRequestStep.TestStepRequest request) {
        rootParticle = new SequenceEditorParticle("Parameters", Arrays.stream(request.getTestStep().getPropertyNames())
                .map(name -> new SequenceEditorParticle(name)).toArray(FormEditorParticle[]::new));
    }

    public FormEditorParticle getRootParticle() {
        return rootParticle;
    }
}
