package com.welvitro.soapui.ui.components;

import com.eviware.soapui.impl.rest.RestMethod;
import com.eviware.soapui.impl.rest.RestRequest;
import com.eviware.soapui.impl.rest.RestResource;
import com.eviware.soapui.model.ModelItem;

/**
 * Questions about the REST model items shown in the navigator.
 */
public class RestModelUtils {
    /** Whether the item is, or belongs to, a webhook resource. */
    public static boolean isRestWebhook(ModelItem modelItem) {
        RestResource resource = getResource(modelItem);
        return resource != null && Boolean.parseBoolean(resource.getConfig().getDomNode().getAttribute("webhook"));
    }

    /** Whether the item is, or belongs to, a callback resource. */
    public static boolean isRestCallback(ModelItem modelItem) {
        RestResource resource = getResource(modelItem);
        return resource != null && Boolean.parseBoolean(resource.getConfig().getDomNode().getAttribute("callback"));
    }

    private static RestResource getResource(ModelItem modelItem) {
        if (modelItem instanceof RestResource) {
            return (RestResource) modelItem;
        }
        if (modelItem instanceof RestMethod) {
            return ((RestMethod) modelItem).getResource();
        }
        return modelItem instanceof RestRequest ? ((RestRequest) modelItem).getResource() : null;
    }
}
