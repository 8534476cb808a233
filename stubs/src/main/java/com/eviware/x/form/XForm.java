// Stand-in for the functional-test platform's form with its field types (no part holds the platform).
package com.eviware.x.form;

public interface XForm {
    enum FieldType {
        TEXT, URL, JAVA_PACKAGE, JAVA_CLASS, FILE, FOLDER, PROJECT_FILE, PROJECT_FOLDER, PASSWORD
    }

    String getName();
}
