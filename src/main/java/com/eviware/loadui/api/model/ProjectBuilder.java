package com.eviware.loadui.api.model;

/**
 * Builds the load projects; the load module hands it on to the program.
 */
public interface ProjectBuilder
{
}
