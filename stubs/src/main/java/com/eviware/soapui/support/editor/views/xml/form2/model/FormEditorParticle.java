// Stand-in for the functional-test platform's form editor particle: one named field or group of a
// request's form (no part holds the platform).
package com.eviware.soapui.support.editor.views.xml.form2.model;

public interface FormEditorParticle {
    String getName();
}
