package com.welvitro.soapui.ui.components.scrollpane;

import groovy.swing.SwingBuilder;

/**
 * The Groovy Swing builder that the application's dialogs build their content with.
 */
public class SwingBuilderExtended extends SwingBuilder {
}
