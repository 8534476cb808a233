package com.welvitro.ready.recipe.teststeps;

/**
 * A file that a recipe names and the server does not hold yet.
 */
public class UnresolvedFileStruct {
    public String fileName;

    public UnresolvedFileStruct(String fileName) {
        this.fileName = fileName;
    }
}
