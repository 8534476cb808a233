/*
 * Identifies an assertion by its name, virt name, operation and path, and serves as a map key.
 * toString writes a tagged text form that the nested key deserializer parses back, so the two must
 * stay in step. The annotated getters expose all four fields to Jackson, and the no-arg
 * constructor leaves every field null.
 */
package com.welvitro.servicev.core.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AssertionFullName {

    private String assertionName;
    private String virtName;
    private String operation;
    private String path;

    public AssertionFullName() {
        // required for jackson
    }

    public AssertionFullName(String assertionName, String virtName, String operation, String path) {
        this.assertionName = assertionName;
        this.virtName = virtName;
        this.operation = operation;
        this.path = path;
    }

    @JsonProperty
    public String getAssertionName() {
        return assertionName;
    }

    @JsonProperty
    public String getVirtName() {
        return virtName;
    }

    @JsonProperty
    public String getOperation() {
        return operation;
    }

    @JsonProperty
    public String getPath() {
        return path;
    }

    /**
     * All four fields must be non-null: equals and hashCode call methods on each of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        AssertionFullName name = (AssertionFullName) o;

        if (!assertionName.equals(name.assertionName)) {
            return false;
        }
        if (!operation.equals(name.operation)) {
            return false;
        }
        if (!path.equals(name.path)) {
            return false;
        }
        if (!virtName.equals(name.virtName)) {
            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        // Fields are combined in declaration order with the usual factor of 31.
        int result = assertionName.hashCode();
        result = 31 * result + virtName.hashCode();
        result = 31 * result + operation.hashCode();
        result = 31 * result + path.hashCode();
        return result;
    }

    @Override
    public String toString() {
        // This format is also the map-key form. For example, a, v, op and /p produce
        // AssertionFullName{assertionName__'a'__ virtName__'v'__ operation__'op'__ path__'/p'__}.
        return "AssertionFullName{" +
                "assertionName__'" + assertionName + '\'' +
                "__ virtName__'" + virtName + '\'' +
                "__ operation__'" + operation + '\'' +
                "__ path__'" + path + '\'' +
                "__}";
    }

    /**
     * Turns the toString form of a key back into an AssertionFullName.
     */
    public static class AssertionFullNameKeyDeserializer {

        public AssertionFullName deserializeKey(String objectKey) {
            // Only the outer wrapper is checked here; a missing or malformed token fails later, in
            // extractToken.
            if (!objectKey.startsWith("AssertionFullName{") || !objectKey.endsWith("}")) {
                throw new RuntimeException("Key is not an AssertionFullName: " + objectKey);
            }

            // Each search starts where the previous token ended, so the tokens must appear in the
            // order toString writes them.
            TokenResult assertionNameToken = extractToken(0, objectKey, "assertionName");
            TokenResult virtNameToken = extractToken(assertionNameToken.end, objectKey, "virtName");
            TokenResult operationToken = extractToken(virtNameToken.end, objectKey, "operation");
            TokenResult pathToken = extractToken(operationToken.end, objectKey, "path");

            return new AssertionFullName(assertionNameToken.value, virtNameToken.value, operationToken.value, pathToken.value);
        }

        private static TokenResult extractToken(int from, String text, String tokenName) {
            String tokenBegin = tokenName + "__'";
            int tokenBeginPos = text.indexOf(tokenBegin, from);
            if (tokenBeginPos < 0) {
                throw new RuntimeException("Could not find token begin: " + tokenName);
            }

            // A value ends at the first '__ after its opening quote. A value that itself contains
            // '__ is therefore cut short, so x'__y would be read back as x.
            int tokenEndPos = text.indexOf("'__", tokenBeginPos + tokenBegin.length());
            if (tokenEndPos < 0) {
                throw new RuntimeException("Could not find token end: " + tokenName);
            }

            String tokenValue = text.substring(tokenBeginPos + tokenBegin.length(), tokenEndPos);

            TokenResult result = new TokenResult();
            result.value = tokenValue;
            // The next search starts just past this value, so a later field name inside this value
            // is not matched by mistake.
            result.end = tokenEndPos + 1; // position just after the closing quote of the token

            return result;
        }

        private static class TokenResult {
            String value;
            int end;
        }

    }

}
