package com.eviware.soapui.support.scripting;

import static org.junit.Assert.assertEquals;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.SoapUICore;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoapUIScriptEngineRegistryTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @After
    public void dropCore() {
        SoapUI.setSoapUICore(null);
    }

    @Test
    public void projectScriptsUseTheClassesOfTheProjectsScriptLibrary() throws Exception {
        File library = folder.newFolder("library");
        Files.writeString(new File(library, "Greeter.groovy").toPath(),
                "class Greeter { static String greet(String name) { 'Hello ' + name } }");
        new SoapUICore(null);
        WsdlProjectPro project = new WsdlProjectPro();
        project.setScriptLibrary(library.getAbsolutePath());

        SoapUIScriptEngine engine = SoapUIScriptEngineRegistry.create(project);
        engine.setScript("Greeter.greet('Ann')");
        assertEquals("Hello Ann", engine.run());
    }
}
