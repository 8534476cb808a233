// Stand-in for the functional-test platform's form model of a REST request (no part holds the
// platform): one field a parameter (property) of the request's step; with no parameters, the
// placeholder of a request that the form editor does not apply to.
package com.eviware.soapui.support.editor.views.xml.form2.rest;

import com.eviware.soapui.impl.wsdl.teststeps.AbstractHttpTestRequestStep;
import com.eviware.soapui.support.editor.views.xml.form2.model.FormEditorParticle;
import com.eviware.soapui.support.editor.views.xml.form2.model.SequenceEditorParticle;

import java.util.Arrays;

public class RestFormEditorModel {
    private final FormEditorParticle rootParticle;

    public RestFormEditorModel(AbstractHttpTestRequestStep.TestStepRequest request) {
        String[] names = request.getTestStep().getPropertyNames();
        rootParticle = names.length == 0 ? new SequenceEditorParticle("Form editor is not applicable for this request")
                : new SequenceEditorParticle("Parameters", Arrays.stream(names)
                .map(name -> new SequenceEditorParticle(name)).toArray(FormEditorParticle[]::new));
    }

    public FormEditorParticle getRootParticle() {
        return rootParticle;
    }
}
