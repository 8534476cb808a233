/*
 * Keeps the list of checked elements for a data-and-metadata assertion. Each element is addressed
 * by a path and is mirrored in a path-keyed map and in the element configs of the assertion
 * config, which stay in the same order as the list. Subclasses supply how a path is read from
 * content text. setCurrent pushes new content into every element, and compare then runs each
 * enabled element's own check and records failures in a result object that later formats the
 * failure messages. Element property changes arrive through propertyChange and overwrite the
 * config entry at the element's list position, so list order and config order must stay aligned.
 */
package com.eviware.soapui.assertion.datametadata;

import com.eviware.soapui.config.CompressedStringConfig;
import com.eviware.soapui.config.DataAndMetadataAssertionConfig;
import com.eviware.soapui.config.DataAndMetadataElementConfig;
import com.eviware.soapui.impl.wsdl.support.CompressedStringSupport;
import com.eviware.soapui.impl.wsdl.teststeps.WsdlMessageAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.DataAndMetadataAssertion;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.dataandmetadata.AssertionMode;
import com.eviware.soapui.impl.wsdl.teststeps.assertions.support.dataandmetadata.DataAndMetadataUtils;
import com.eviware.soapui.model.propertyexpansion.DefaultPropertyExpansionContext;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import com.eviware.soapui.model.testsuite.Assertable;
import com.eviware.soapui.support.StringUtils;
import com.google.protobuf.Descriptors;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public abstract class DataAndMetadataContent implements PropertyChangeListener {

    /**
     * Created lazily by getConfig when null; its elements list is matched by position to
     * messageList.
     */
    private DataAndMetadataAssertionConfig config;
    protected List<DataAndMetadataElement> messageList = new ArrayList<>();
    /**
     * Keyed by path, so a second element with the same path replaces the first here while both
     * stay in the list.
     */
    protected Map<String, DataAndMetadataElement> messageMap = new HashMap<>();
    /**
     * Replaced on each compare, so it holds only the failures of the latest run.
     */
    private DataAndMetadataAssertionCompareResult compareResult = new DataAndMetadataAssertionCompareResult(this);
    /**
     * The last context given to compare, possibly null. recompare reuses it, and failure messages
     * expand expected values with it.
     */
    private PropertyExpansionContext expansionContext;
    /**
     * The content last pushed to the elements; setCurrent skips the work when the same non-null
     * text comes again.
     */
    protected String current;
    private final Assertable assertable;
    private boolean configured;
    private WsdlMessageAssertion assertion;
    private Descriptors.Descriptor descriptor;

    /**
     * Wraps each stored element config into an element and registers this object as its listener,
     * but reads no content, so element values stay unset until setCurrent.
     */
    public DataAndMetadataContent(DataAndMetadataAssertionConfig config, Assertable assertable, boolean configured, WsdlMessageAssertion assertion) {
        this.config = config;
        this.assertable = assertable;
        this.configured = configured;
        this.assertion = assertion;
        for (DataAndMetadataElementConfig element : getConfig().getElementsList()) {
            addElement(new DataAndMetadataElement(element));
        }

    }

    protected abstract void setElementValue(DataAndMetadataElement element, String exp, String content, boolean initialization);

    protected abstract List<String> buildPathesToRemove(String content);

    public abstract String selectFromCurrent(String exp);

    public boolean isConfigured() {
        return configured;
    }

    public void setConfigured(boolean configured) {
        this.configured = configured;
    }


    /**
     * Drops every element whose path the subclass finds missing in the example, then rebuilds all
     * elements from the remaining configs and derives each one's expected value and operator from
     * the example. For example, with paths $.a and $.b and example {"a":1}, $.b is removed and $.a
     * is kept, getting EQUALS if its read value has content.
     */
    public void removeMissing(String exampleContent) {
        List<String> pathes = buildPathesToRemove(exampleContent);
        for (String path : pathes) {
            removeElement(path);
        }
        // The configs left after removal become the only source of the rebuilt elements, so the
        // old ones are cleared first to avoid duplicates.
        messageList.clear();
        messageMap.clear();

        // Set while the list is empty, so setCurrent updates no elements and only stores the text
        // that initializeContentElement then reads for each new element.
        setCurrent(exampleContent);

        for (DataAndMetadataElementConfig element : getConfig().getElementsList()) {
            DataAndMetadataElement dataAndMetadataElement = new DataAndMetadataElement(element);
            addElement(dataAndMetadataElement);
            initializeContentElement(dataAndMetadataElement);
        }
    }

    /**
     * Collects the paths first because removeElement removes from messageList, and changing the
     * list while iterating it directly would throw a ConcurrentModificationException.
     */
    public void removeAllElements() {
        List<String> pathes = new ArrayList<>();
        for (DataAndMetadataElement element : messageList) {
            pathes.add(element.getPath());
        }
        for (String path : pathes) {
            removeElement(path);
        }
        messageList.clear();
        messageMap.clear();
        config.getElementsList().clear();
    }

    /**
     * Adds no config entry; it registers this object as the element's listener, so later edits to
     * the element are written back to the config through propertyChange.
     */
    protected void addElement(DataAndMetadataElement element) {
        messageList.add(element);
        messageMap.put(element.getPath(), element);
        element.addPropertyChangeListener(this);
    }


    /**
     * Checks every enabled element against the context, or against a fresh default context built
     * from the assertable's model item when the context is null. Every element, disabled ones
     * included, is counted as compared. Returns false if any enabled element fails and true for an
     * empty list.
     */
    public boolean compare(PropertyExpansionContext context) {
        boolean dataMatch = true;
        compareResult = new DataAndMetadataAssertionCompareResult(this);
        PropertyExpansionContext compareContext = context;
        if (null == compareContext) {
            compareContext = new DefaultPropertyExpansionContext(assertable.getModelItem());
        }
        DataAndMetadataElement element;

        for (int i = 0; i < messageList.size(); i++) {
            element = messageList.get(i);
            if (element.isEnabled() && !element.compare(compareContext)) {
                dataMatch = false;
                compareResult.incrementFailed(element);
            }
            compareResult.incrementCompared();
        }
        // the context as passed in is kept, so a missing one is rebuilt on the next use
        this.expansionContext = context;
        return dataMatch;
    }


    /**
     * Null content is always pushed, so the elements get reset, while equal non-null content
     * returns early. Each element reads its own path from the new content; expected values are
     * left alone because initialization is false.
     */
    public void setCurrent(String content) {
        if (null != content && content.equals(current)) {
            return;
        }
        for (DataAndMetadataElement element : messageList) {
            setElementValue(element, element.getPath(), content, false);

        }
        this.current = content;
    }

    /**
     * Derives a default check from the element's current value. A value with content becomes the
     * expected value, with EQUALS_ONE_OF for the HTTP status code path, EXISTS for the partition
     * path when the value is -1, and EQUALS otherwise. An empty value falls back to EXISTS.
     * Example: a status code value of 200 gives expected value 200 with EQUALS_ONE_OF.
     */
    protected void initializeContentElement(DataAndMetadataElement element) {
        if (null != current) {
            setElementValue(element, element.getPath(), current, false);
        }
        String v = element.getValue();
        if (StringUtils.hasContent(v)) {
            element.setExpectedValue(v);
            if ("$['HTTP']['Status Code']".equals(element.getPath())) {
                element.setOperator(DataAndMetadataOperator.EQUALS_ONE_OF);
            } else if ("$['Kafka']['Partition']".equals(element.getPath()) && v.equals("-1")) {
                //kafka default partition number
                element.setOperator(DataAndMetadataOperator.EXISTS);
            } else {
                element.setOperator(DataAndMetadataOperator.EQUALS);

            }

        } else {
            element.setOperator(DataAndMetadataOperator.EXISTS);
        }
    }

    /**
     * The cast is unchecked, so a ClassCastException follows if the assertion passed to the
     * constructor is of another type.
     */
    public DataAndMetadataAssertion getAssertion() {
        return (DataAndMetadataAssertion) assertion;
    }

    public DataAndMetadataElement addElement(String element, String one, boolean caseSensitive) {
        return registerElement(new DataAndMetadataElement(element, one, caseSensitive));
    }

    public DataAndMetadataElement addElement(String element, String one, DataType dataType) {
        return registerElement(new DataAndMetadataElement(element, one, dataType));
    }

    /**
     * Adds the element to the list and the map, appends its config at the end so it matches the
     * element's list position, and only then initializes it from the current content.
     */
    private DataAndMetadataElement registerElement(DataAndMetadataElement element) {
        addElement(element);
        addElementConfig(element);
        initializeContentElement(element);
        return element;
    }

    public DataAndMetadataElement getByPath(String path) {
        return messageMap.get(path);
    }


    /**
     * Reflects only the most recent compare; before any compare the result is empty and this
     * returns false.
     */
    public boolean isFailed(String path) {
        return compareResult.failedByPath.containsKey(path);

    }

    /**
     * Removes the config at the element's list position, which relies on list and config being
     * aligned. An unknown path returns false and changes nothing. The list removal scans by path,
     * so every list entry with that path goes.
     */
    public boolean removeElement(String path) {
        DataAndMetadataElement el = getByPath(path);
        int pos = messageList.indexOf(el);
        if (pos != -1) {
            getConfig().removeElements(pos);
        } else {
            return false;
        }
        messageMap.remove(path);
        Iterator<DataAndMetadataElement> iterator = messageList.iterator();
        while (iterator.hasNext()) {
            DataAndMetadataElement i = iterator.next();
            if (path.equals(i.getPath())) {
                iterator.remove();
            }
        }
        return true;
    }

    private void addElementConfig(DataAndMetadataElement element) {
        getConfig().getElementsList().add(element.getElementConfig());
    }

    /**
     * Overwrites the config entry at the element's list position; the element must be in
     * messageList.
     */
    public void updateConfig(DataAndMetadataElement element) {
        int pos = messageList.indexOf(element);
        getConfig().getElementsList().set(pos, element.getElementConfig());


    }

    /**
     * Lazily creates an empty config when none was given, so callers never get null.
     */
    public DataAndMetadataAssertionConfig getConfig() {
        if (null == config) {
            config = (DataAndMetadataAssertionConfig) DataAndMetadataAssertionConfig.Factory.newInstance();

        }
        return config;
    }


    public boolean isEmpty() {
        return messageList.isEmpty();
    }

    /**
     * Counts compared and failed elements for one compare run and turns the failures into
     * messages, each prefixed by a newline.
     */
    public static class DataAndMetadataAssertionCompareResult {
        private static final String MESSAGE_FORMAT_SIMPLE = "Field '%s' %s";
        private static final String MESSAGE_FORMAT_EXPECTED = "Field '%s' %s '%s'; received: '%s'";
        private static final String MESSAGE_FORMAT_RECEIVED = "Field '%s' %s; received: '%s'";
        int comparedCount;
        int failedCount;
        List<DataAndMetadataElement> failedElements = new ArrayList<>();
        Map<String, DataAndMetadataElement> failedByPath = new HashMap();

        /**
         * Used to reach the owner's last expansion context when formatting messages.
         */
        final DataAndMetadataContent owner;

        public DataAndMetadataAssertionCompareResult(DataAndMetadataContent owner) {
            this.owner = owner;
        }

        public void incrementFailed(DataAndMetadataElement el) {
            failedCount++;
            failedElements.add(el);
            failedByPath.put(el.getPath(), el);
        }

        public void incrementCompared() {
            comparedCount++;
        }

        @Override
        public String toString() {
            StringBuffer sb = new StringBuffer();
            for (DataAndMetadataElement e : failedElements) {
                sb.append("\n ").append(describeFailure(e));
            }
            return sb.toString();
        }


        /**
         * Picks the message shape by operator. Existence checks name only the field. Type checks
         * show the expected and actual type names, empty when unset. EMPTY and NOT_EMPTY show the
         * received value, and every other operator shows both the expected and received values.
         * Outside the existence and type cases, the verb text comes from the inverted operator
         * given by DataAndMetadataUtils and is blank when there is none.
         */
        private String describeFailure(DataAndMetadataElement el) {
            DataAndMetadataOperator op = el.getOperator();
            String expectedValue = getContext().expand(el.getExpectedValue());
            DataAndMetadataOperator notOp = null;
            switch (op) {
                case EXISTS:
                case NOT_EXISTS:
                    return String.format(MESSAGE_FORMAT_SIMPLE, el.getElement(), op.getDisplayFailureMessage(el.isCaseSensitive()));
                case IS_DATA_TYPE:
                    return String.format(MESSAGE_FORMAT_EXPECTED, el.getElement(), op.getDisplayFailureMessage(el.isCaseSensitive()), el.getExpectedDataType() != null ? el.getExpectedDataType().getName() : "", el.getCurrentDataType() != null ? el.getCurrentDataType().getName() : "");
                default:
                    notOp = DataAndMetadataUtils.invertAccordingToColumns(op);
                    String not = "";
                    if (notOp != null) {
                        not = notOp.getDisplayFailureMessage(el.isCaseSensitive());
                    }
                    switch (op) {
                        case EMPTY:
                        case NOT_EMPTY:
                            return String.format(MESSAGE_FORMAT_RECEIVED, el.getElement(), not, el.getValue());
                        default:
                            return String.format(MESSAGE_FORMAT_EXPECTED, el.getElement(), not, expectedValue, el.getValue());
                    }
            }
        }

        /**
         * Falls back to a new default context built from the assertable's model item when compare
         * last received null.
         */
        protected PropertyExpansionContext getContext() {
            PropertyExpansionContext context = owner.getExpansionContext();
            return (context == null) ? new DefaultPropertyExpansionContext(owner.getAssertable().getModelItem()) : context;
        }

    }

    /**
     * Reruns the check with the context saved by the last compare, which is null if that compare
     * got none.
     */
    public void recompare() {
        compare(expansionContext);
    }

    /**
     * Any property event from a registered element overwrites the config entry at that element's
     * list position, so the source must be an element present in messageList.
     */
    @Override
    public void propertyChange(PropertyChangeEvent evt) {

        DataAndMetadataElement el = (DataAndMetadataElement) evt.getSource();
        int pos = messageList.indexOf(el);
        getConfig().getElementsList().set(pos, el.getElementConfig());

    }


    PropertyExpansionContext getExpansionContext() {
        return this.expansionContext;
    }

    public List<DataAndMetadataElement> getMessageList() {
        return messageList;
    }

    public DataAndMetadataAssertionCompareResult getCompareResult() {
        return compareResult;
    }

    public Assertable getAssertable() {
        return assertable;
    }

    /**
     * Passes RECEIVED_DATA to AssertionMode.get as the fallback for the stored config mode.
     */
    public AssertionMode getAssertionMode() {
        return AssertionMode.get(
                getConfig().getMode(),
                AssertionMode.RECEIVED_DATA);
    }

    /**
     * Only on an actual change, stores the new mode's config type and sets the saved original
     * message string to null.
     */
    public void setAssertionMode(AssertionMode assertionMode) {
        if (assertionMode != getAssertionMode()) {
            getConfig().setMode(assertionMode.getConfigType());
            CompressedStringConfig compressedStringConfig = getConfig().getOriginalMessage();
            if (compressedStringConfig != null) {
                CompressedStringSupport.setString(compressedStringConfig, null);
            }
        }
    }

    public abstract boolean isFormatMatch(String content);

    public abstract String getSupportedContentFormat();

    public abstract boolean useCaseInsensitiveNames();

    public Descriptors.Descriptor getDescriptor() {
        return descriptor;
    }

    public void setDescriptor(Descriptors.Descriptor descriptor) {
        this.descriptor = descriptor;
    }
}
