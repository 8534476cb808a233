package com.welvitro.ready.testserver.log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.welvitro.har.model.HarLogRoot;
import com.welvitro.ready.testserver.dbi.ExecutionsStorageDBI;
import com.welvitro.ready.testserver.model.TransactionDAO;

import java.io.IOException;
import java.io.UncheckedIOException;

import javax.inject.Inject;

/**
 * Joins the stored HAR entries of a test job into one HAR document.
 */
public class HarMessageExchangeReader implements MessageExchangeReader {

    private final ObjectMapper mapper = new ObjectMapper();
    private final ExecutionsStorageDBI storage;

    @Inject
    public HarMessageExchangeReader(ExecutionsStorageDBI storage) {
        this.storage = storage;
    }

    @Override
    public HarLogRoot getMessageExchanges(String executionId) {
        HarLogRoot root = new HarLogRoot();
        for (TransactionDAO transaction : storage.getTransactionUuidForExecution(executionId)) {
            try {
                root.getLog().getEntries().add(mapper.readTree(transaction.getTransactionLog()));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }
        return root;
    }
}
