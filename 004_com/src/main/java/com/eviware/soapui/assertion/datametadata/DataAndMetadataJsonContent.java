/*
 * Reads data-and-metadata element values out of JSON content through JsonPathFacade. setCurrent
 * ignores text that does not look like JSON; otherwise it hands the text to the base class and
 * caches a path reader for selectFromCurrent. setElementValue reads one path into an existence
 * flag, a value and a data type. In RECEIVED_METADATA mode, header paths are lowercased at
 * construction, so header names are matched regardless of case.
 */
package com.eviware.soapui.assertion.datametadata;

import com.eviware.soapui.config.DataAndMetadataAssertionConfig;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.dataandmetadata.AssertionMode;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.support.JsonPathFacade;
import com.eviware.soapui.support.JsonUtil;
import com.eviware.soapui.support.StringUtils;
import com.fasterxml.jackson.databind.JsonNode;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.annotation.Nullable;

public class DataAndMetadataJsonContent extends DataAndMetadataContent {

    private JsonPathFacade pathFacade;

    private static final String FORMAT_NAME = "JSON";


    /**
     * Parses the content afresh on each call. Null or empty content yields a missing element with
     * an empty value and the NULL type. When initialization is true, the read value and type also
     * become the expected ones.
     */
    @Override
    protected void setElementValue(DataAndMetadataElement element, String exp, String content, boolean initialization) {
        DataType dataType = DataType.NULL;
        boolean exists = false;
        String inputValue = "";
        if (StringUtils.hasContent(content)) {
            JsonPathFacade current = new JsonPathFacade(content);
            JsonNode o = current.readObjectValue(exp);
            exists = o != null;
            inputValue = current.readStringValue(exp, o, true);
            if (exists) {
                dataType = DataType.createByJsonNodeType(o.getNodeType());
            }
        }
        element.setExists(exists);
        element.setValue(inputValue);
        element.setCurrentDataType(dataType);
        if (initialization) {
            element.setExpectedValue(inputValue);
            element.setExpectedDataType(dataType);
        }
    }

    /**
     * Lowercases only the header name between the header prefix and the last two characters; a
     * non-header path gives null. Example: $['Headers']['Content-Type'] becomes
     * $['Headers']['content-type'].
     */
    private String normalizeHeaderPath(String path) {
        String result = null;
        if (path.startsWith("$['Headers']['")) {
            int startIndex = "$['Headers']['".length();
            int endIndex = path.length() - "']".length();
            result = path.substring(0, startIndex) + path.substring(startIndex, endIndex).toLowerCase() + path.substring(endIndex);
        }
        return result;
    }

    /**
     * Runs after the base constructor has registered the elements, rewrites their header paths in
     * place and rekeys messageMap, so getByPath finds the lowercase form.
     */
    public DataAndMetadataJsonContent(DataAndMetadataAssertionConfig config, Assertable assertable, boolean configured, WsdlMessageAssertion assertion) {
        super(config, assertable, configured, assertion);
        if (useCaseInsensitiveNames()) {
            Collection<DataAndMetadataElement> list = getMessageList();
            for (DataAndMetadataElement element : list) {
                String path = element.getPath();
                if (StringUtils.hasContent(path)) {
                    String newPath = normalizeHeaderPath(path);
                    if (newPath != null && !path.equals(newPath)) {
                        element.setPath(newPath);
                        messageMap.remove(path);
                        messageMap.put(newPath, element);
                    }
                }
            }
        }
    }


    /**
     * Marks a path for removal when the string read for it from the content is null or empty.
     */
    @Override
    protected List<String> buildPathesToRemove(String content) {
        List<String> pathes = new ArrayList<>();
        JsonPathFacade jsonPathFacade = new JsonPathFacade(content);
        DataAndMetadataElement element;
        for (int i = 0; i < messageList.size(); i++) {
            element = messageList.get(i);
            if (StringUtils.isNullOrEmpty(jsonPathFacade.readStringValue(element.getPath()))) {
                pathes.add(element.getPath());
            }
        }
        return pathes;
    }

    /**
     * Returns null before any content is set; otherwise it reads from the reader cached by
     * setCurrent.
     */
    @Override
    @Nullable
    public String selectFromCurrent(String exp) {
        if (null == current) {
            return null;
        }
        return pathFacade.readStringValue(exp);
    }

    /**
     * Non-JSON text is dropped without changing current, while null passes through and resets the
     * elements. The reader is rebuilt only for JSON content, so after a null the previous reader
     * remains.
     */
    @Override
    public void setCurrent(String content) {

        if (null != content && !JsonUtil.seemsToBeJson(content)) {
            return;
        }

        super.setCurrent(content);
        if (null != current && JsonUtil.seemsToBeJson(current)) {
            pathFacade = new JsonPathFacade(current);
        }

    }

    @Override
    public boolean isFormatMatch(String content) {
        return JsonUtil.seemsToBeJson(content);
    }

    @Override
    public String getSupportedContentFormat() {
        return FORMAT_NAME;
    }

    /**
     * Only the metadata mode treats header names case-insensitively.
     */
    @Override
    public boolean useCaseInsensitiveNames() {
        if (getAssertionMode() == AssertionMode.RECEIVED_METADATA) {
            return true;
        }
        return false;
    }


}
