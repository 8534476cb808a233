package com.welvitro.ready.testserver.log;

import com.eviware.soapui.model.testsuite.MessageExchangeTestStepResult;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;

import java.io.IOException;
import java.time.Instant;
import java.util.List;
import java.util.Map;

import javax.inject.Inject;

/**
 * Writes each message exchange as one HAR entry into the transaction table.
 */
public class HarMessageExchangeWriter implements MessageExchangeWriter {

    private final ObjectMapper mapper = new ObjectMapper();
    private final ExecutionsStorageDBI storage;

    @Inject
    public HarMessageExchangeWriter(ExecutionsStorageDBI storage) {
        this.storage = storage;
    }

    @Override
    public void persistMessageExchange(MessageExchangeTestStepResult result, String transactionId, long executionDbId) throws IOException {
        ObjectNode entry = mapper.createObjectNode();
        entry.put("startedDateTime", Instant.ofEpochMilli(result.getTimeStamp()).toString());
        entry.put("time", result.getTimeTaken());
        entry.put("comment", transactionId);

        ObjectNode request = entry.putObject("request");
        request.put("url", result.getEndpoint());
        request.putObject("postData").put("text", result.getRequestContent());

        ObjectNode response = entry.putObject("response");
        if (result.hasResponse()) {
            response.put("status", result.getResponseStatusCode());
            ArrayNode headers = response.putArray("headers");
            Map<String, List<String>> responseHeaders = result.getResponseHeaders();
            if (responseHeaders != null) {
                responseHeaders.forEach((name, values) -> values.forEach(value -> headers.addObject().put("name", name).put("value", value)));
            }
            response.putObject("content").put("text", result.getResponseContent());
        }
        storage.saveTransactionLog(transactionId, executionDbId, mapper.writeValueAsString(entry), result.getTimeStamp());
    }
}
