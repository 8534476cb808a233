// Stand-in for the functional-test platform's importer of API definitions without a dialog (no part
// holds the platform): the formats it imports are those of the definition registry.
package com.eviware.soapui.support;

import com.welvitro.ready.ui.project.definitions.Definition;
import com.welvitro.ready.ui.project.definitions.DefinitionRegistry;

import java.util.List;
import java.util.stream.Collectors;

public class SilentApiImporterFacade {
    public static List<String> getSupportedFormatNames() {
        return new DefinitionRegistry().getDefinitions().stream().map(Definition::getSupportedDefinitions)
                .collect(Collectors.toList());
    }
}
