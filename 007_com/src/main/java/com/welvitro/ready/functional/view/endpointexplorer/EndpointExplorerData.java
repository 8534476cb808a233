/*
 * Reads an endpoint explorer form from a browser DOM into plain strings. The constructor reads the
 * endpoint input, method select and payload textarea by element id, and the header rows by class
 * name. This happens once, so later edits to the page are not seen. A missing element yields an
 * empty string. Headers are paired by position and kept in a map, which getHeadersAsJSONArray
 * turns into a JSON array of name/value objects.
 */
package com.welvitro.ready.functional.view.endpointexplorer;

import com.eviware.soapui.support.StringUtils;
import com.welvitro.ready.core.Logging;
import com.teamdev.jxbrowser.chromium.dom.By;
import com.teamdev.jxbrowser.chromium.dom.DOMDocument;
import com.teamdev.jxbrowser.chromium.dom.DOMElement;
import com.teamdev.jxbrowser.chromium.dom.DOMInputElement;
import com.teamdev.jxbrowser.chromium.dom.DOMSelectElement;
import com.teamdev.jxbrowser.chromium.dom.DOMTextAreaElement;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EndpointExplorerData {
    private static final String METHOD_ELEMENT_ID = "methodList";
    private static final String ENDPOINT_ELEMENT_ID = "methodEndpoint";
    private static final String PAYLOAD_ELEMENT_ID = "requestPayload";
    private static final String HEADER_NAME_ELEMENT_CLASS_NAME = "headerName";
    private static final String HEADER_VALUE_ELEMENT_CLASS_NAME = "headerValue";
    private String endpoint;
    private String method;
    /**
     * Maps header name to value. A repeated name keeps the value from its last row, and HashMap
     * iteration does not keep row order.
     */
    private HashMap<String, String> headers;
    private String payload;

    public EndpointExplorerData(DOMDocument document){
        this.endpoint = extractEndpoint(document);
        this.method = extractMethod(document);
        this.headers = extractHeaders(document);
        this.payload = extractPayload(document);
    }

    public String getEndpoint() {
        return endpoint;
    }

    public String getMethod() {
        return method;
    }

    /**
     * Returns null, not an empty array, when no header survived extraction. Otherwise each entry
     * becomes an object keyed by the headerName and headerValue constants. An entry whose put
     * throws is logged and left out, and the rest of the array is still built.
     */
    public String getHeadersAsJSONArray() {
        if (this.headers.size() == 0) {
            return null;
        }
        JSONArray jsonArray = new JSONArray();
        JSONObject jsonObject;
        for (Map.Entry<String,String> entry : this.headers.entrySet()) {
            try {
                jsonObject = new JSONObject();
                jsonObject.put(HEADER_NAME_ELEMENT_CLASS_NAME, entry.getKey());
                jsonObject.put(HEADER_VALUE_ELEMENT_CLASS_NAME, entry.getValue());
                jsonArray.put(jsonObject);
            } catch (JSONException e) {
                Logging.logError(e);
            }
        }
        return jsonArray.toString();
    }

    public String getPayload() {
        return payload;
    }


    private String extractMethod(DOMDocument document){
        DOMSelectElement element = (DOMSelectElement) document.findElement(By.id(METHOD_ELEMENT_ID));
        return element != null ? element.getValue() : "";
    }

    private String extractEndpoint(DOMDocument document){
        DOMInputElement element = (DOMInputElement) document.findElement(By.id(ENDPOINT_ELEMENT_ID));
        return element != null ? element.getValue() : "";
    }

    private HashMap<String, String> extractHeaders(DOMDocument document) {
        HashMap<String, String> headers = new HashMap();
        // Name and value fields are matched only by their position in document order, so the i-th
        // name pairs with the i-th value.
        List<DOMElement> headerNameElements = (List<DOMElement>)document.findElements(By.className(HEADER_NAME_ELEMENT_CLASS_NAME));
        List<DOMElement> headerValueElements = (List<DOMElement>)document.findElements(By.className(HEADER_VALUE_ELEMENT_CLASS_NAME));

        if (headerNameElements == null) return headers;
        for (int i = 0; i < headerNameElements.size(); i++) {
            DOMInputElement nameElement = (DOMInputElement)headerNameElements.get(i);
            String name = nameElement.getValue();
            String value;
            // a header name without a matching value field gets an empty value
            try{
                DOMInputElement valueElement = (DOMInputElement)headerValueElements.get(i);
                value = valueElement.getValue();
            } catch (IndexOutOfBoundsException e) {
                value = "";
            }
            // Rows with both fields empty are dropped. For example, names ["Accept",""] with
            // values ["json"] give Accept=json, while the second row gets "" from the catch and is
            // skipped. A row with an empty name but a value is kept under the "" key.
            if (!StringUtils.isNullOrEmpty(name) || !StringUtils.isNullOrEmpty(value)) {
                headers.put(name, value);
            }
        }
        return headers;
    }

    private String extractPayload(DOMDocument document){
        DOMTextAreaElement element = (DOMTextAreaElement) document.findElement(By.id(PAYLOAD_ELEMENT_ID));
        return element != null ? element.getValue() : "";
    }
}
