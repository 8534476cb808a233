// Stand-in for the functional-test platform's form editor particle of a sequence of fields (no part
// holds the platform).
package com.eviware.soapui.support.editor.views.xml.form2.model;

public class SequenceEditorParticle implements FormEditorParticle {
    private final String name;
    private final FormEditorParticle[] particles;

    public SequenceEditorParticle(String name, FormEditorParticle... particles) {
        this.name = name;
        this.particles = particles;
    }

    public String getName() {
        return name;
    }

    public FormEditorParticle[] getParticles() {
        return particles;
    }
}
