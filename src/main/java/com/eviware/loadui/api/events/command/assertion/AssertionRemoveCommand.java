/*
 * Value object naming an assertion to remove and the canvas it sits on; both identifiers are fixed
 * at construction and only read back through getters.
 */
package com.eviware.loadui.api.events.command.assertion;

import com.eviware.loadui.api.events.command.LoadUICommand;

public class AssertionRemoveCommand implements LoadUICommand {
    private final String assertionId;
    private final String canvasId;

    public AssertionRemoveCommand(String assertionId, String canvasId){
        this.assertionId = assertionId;
        this.canvasId = canvasId;

    }
    public String getAssertionId(){
        return assertionId;
    }
    public String getCanvasId(){
        return canvasId;
    }

}
