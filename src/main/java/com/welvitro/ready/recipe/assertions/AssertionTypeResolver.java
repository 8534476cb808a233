/*
 * Maps assertion type names to Jackson types and back, so a JSON assertion list can be read into
 * the matching assertion struct classes. Jackson calls init with the declared base type first, and
 * typeFromId later specializes that stored base type to a concrete struct. The id written out for
 * a value is read from the value's public type field. Any name not listed in the switch falls to
 * PluginAssertionStruct, whose constructor then decides whether the name is acceptable.
 */
package com.welvitro.ready.recipe.assertions;

import com.fasterxml.jackson.annotation.JsonTypeInfo;
import com.fasterxml.jackson.databind.DatabindContext;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.jsontype.TypeIdResolver;
import com.fasterxml.jackson.databind.type.TypeFactory;

public class AssertionTypeResolver implements TypeIdResolver {
    /**
     * Declared base type set by init; typeFromId needs it set first, since every branch
     * specializes it.
     */
    private JavaType baseType;

    @Override
    public void init(JavaType javaType) {
        baseType = javaType;
    }

    @Override
    public String idFromValue(Object object) {
        return idFromValueAndType(object, object.getClass());
    }

    @Override
    public String idFromValueAndType(Object object, Class<?> clazz) {
        // getField finds only public fields, including inherited ones; any failure, such as a
        // missing field, is rethrown unchecked as IllegalStateException.
        try {
            return (String) clazz.getField("type").get(object);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String idFromBaseType() {
        // Uses the raw class of the base type with no instance to read from.
        return idFromValueAndType(null, baseType.getRawClass());
    }

    /**
     * The match on the name is exact and case-sensitive; for example "JSONPath Count" gives
     * JsonPathCountAssertionStruct, while "json path count" or any unlisted name gives
     * PluginAssertionStruct.
     */
    public JavaType typeFromId(String type) {
        TypeFactory typeFactory = TypeFactory.defaultInstance();
        switch (type) {
            case "Valid HTTP Status Codes":
                return typeFactory.constructSpecializedType(baseType, ValidHttpStatusCodesAssertionStruct.class);
            case"Invalid HTTP Status Codes":
                return typeFactory.constructSpecializedType(baseType, InvalidHttpStatusCodesAssertionStruct.class);
            case "Contains":
                return typeFactory.constructSpecializedType(baseType, SimpleContainsAssertionStruct.class);
            case "Not Contains":
                return typeFactory.constructSpecializedType(baseType, SimpleNotContainsAssertionStruct.class);
            case "XPath Match":
                return typeFactory.constructSpecializedType(baseType, XPathContainsAssertionStruct.class);
            case "XQuery Match":
                return typeFactory.constructSpecializedType(baseType, XQueryContainsAssertionStruct.class);
            case "JSONPath Match":
                return typeFactory.constructSpecializedType(baseType, JsonPathContentAssertionStruct.class);
            case "JSONPath Existence Match":
                return typeFactory.constructSpecializedType(baseType, JsonPathExistenceAssertionStruct.class);
            case "JSONPath Count":
                return typeFactory.constructSpecializedType(baseType, JsonPathCountAssertionStruct.class);
            case "Script Assertion":
                return typeFactory.constructSpecializedType(baseType, GroovyScriptAssertionStruct.class);
            case "Response SLA":
                return typeFactory.constructSpecializedType(baseType, ResponseSLAAssertionStruct.class);
            case "JDBC Status":
                return typeFactory.constructSpecializedType(baseType, JdbcStatusAssertionStruct.class);
            case "JDBC Timeout":
                return typeFactory.constructSpecializedType(baseType, JdbcTimeoutAssertionStruct.class);
            case "Schema Compliance":
                return typeFactory.constructSpecializedType(baseType, SchemaComplianceAssertionStruct.class);
            case "SOAP Fault":
                return typeFactory.constructSpecializedType(baseType, SoapFaultAssertionStruct.class);
            case "Not SOAP Fault":
                return typeFactory.constructSpecializedType(baseType, NotSoapFaultAssertionStruct.class);
            default:
                return typeFactory.constructSpecializedType(baseType, PluginAssertionStruct.class);
        }
    }

    @Override
    public JavaType typeFromId(DatabindContext databindContext, String type) {
        return typeFromId(type);
    }

    /**
     * No list of known ids is offered.
     */
    @Override
    public String getDescForKnownTypeIds() {
        return null;
    }


    /**
     * CUSTOM tells Jackson that the ids come from this resolver rather than from class names.
     */
    @Override
    public JsonTypeInfo.Id getMechanism() {
        return JsonTypeInfo.Id.CUSTOM;
    }
}
