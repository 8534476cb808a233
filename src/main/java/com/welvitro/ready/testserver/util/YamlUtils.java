package com.welvitro.ready.testserver.util;

import java.util.Collections;
import java.util.List;
import java.util.Optional;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.composer.Composer;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.SequenceNode;
import org.yaml.snakeyaml.parser.ParserImpl;
import org.yaml.snakeyaml.reader.StreamReader;
import org.yaml.snakeyaml.resolver.Resolver;

/**
 * A set of methods that edit Yaml text in place, keeping the rest of its formatting
 */
public class YamlUtils {
    private YamlUtils() {
        // prevent instantiating utility classes
    }

    /**
     * Replaces given key in root tree with given value, or appends it if the key is missing
     * @param yamlText yaml
     * @param key key to modify value
     * @param value object to be written to key
     * @return is an updated yaml
     */
    public static String setValue(String yamlText, String key, Object value) {
        // The replaced span runs from the key's start to its value's end, so key and old value are
        // swapped for the freshly dumped "key: value" text.
        Optional<NodeTuple> tuple = findKeyTuple(yamlText, key);
        String entry = dumpEntry(key, value);
        if (tuple.isPresent()) {
            int keyStart = tuple.get().getKeyNode().getStartMark().getIndex();
            Node valueNode = tuple.get().getValueNode();
            int replaceEnd = tuple.get().getValueNode().getEndMark().getIndex();
            if (valueNode instanceof SequenceNode) {
                SequenceNode ms = (SequenceNode) valueNode;
                List<Node> nestedTuples = ms.getValue();
                // For a non-empty block sequence, the end is taken from the last item. The
                // sequence node's own end mark can run past it, and using it would drop the text
                // that follows.
                if (!(ms.getFlowStyle() == DumperOptions.FlowStyle.FLOW || nestedTuples.isEmpty())) {
                    replaceEnd = blockEndIndex(nestedTuples.get(nestedTuples.size() - 1));
                }
            } else if (valueNode instanceof MappingNode) {
                // A block mapping's own end mark sits at the following key, so the end is taken
                // from its last value instead.
                replaceEnd = blockEndIndex(valueNode);
            }
            return String.format("%s%s%s", yamlText.substring(0, keyStart), entry, yamlText.substring(replaceEnd));
        } else {
            // A missing key is appended on a new line using the platform line separator.
            return String.format("%s%n%s", yamlText, entry);
        }
    }

    /**
     * Searches only top-level keys, and the first match wins on duplicates. A root that is not a
     * mapping, or a non-scalar key, throws ClassCastException.
     */
    private static Optional<NodeTuple> findKeyTuple(String yamlText, String key) {
        // root node
        MappingNode rootNode = (MappingNode) new Composer(new ParserImpl(new StreamReader(yamlText)), new Resolver())
                .getSingleNode();

        return rootNode.getValue().stream()
                .filter(t -> ((ScalarNode) t.getKeyNode()).getValue().equals(key))
                .findFirst();
    }

    private static String dumpEntry(String key, Object value) {
        // trim drops the dumper's trailing newline so the text after the replaced span keeps its
        // own line breaks.
        return createYamlDumper().dump(Collections.singletonMap(key, value)).trim();
    }

    private static int blockEndIndex(Node node) {
        if (node instanceof MappingNode) {
            MappingNode mn = (MappingNode) node;
            List<NodeTuple> nested = mn.getValue();
            if (!(mn.getFlowStyle() == DumperOptions.FlowStyle.FLOW || nested.isEmpty())) {
                return blockEndIndex(nested.get(nested.size() - 1).getValueNode());
            }
        } else if (node instanceof SequenceNode) {
            SequenceNode sn = (SequenceNode) node;
            List<Node> items = sn.getValue();
            if (!(sn.getFlowStyle() == DumperOptions.FlowStyle.FLOW || items.isEmpty())) {
                return blockEndIndex(items.get(items.size() - 1));
            }
        }
        return node.getEndMark().getIndex();
    }

    private static Yaml createYamlDumper() {
        // block style dumper with custom indentation
        DumperOptions dumperOptions = new DumperOptions();
        // Block style, indent 3, with sequence dashes indented by 2.
        dumperOptions.setIndent(3);
        dumperOptions.setIndicatorIndent(2);
        dumperOptions.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);
        return new Yaml(dumperOptions);
    }

    /**
     * Renames only the top-level key text; the value and layout stay. The input is returned
     * unchanged when the key is missing.
     */
    public static String replaceKey(String yaml, String key, String newKey) {
        Optional<NodeTuple> tuple = findKeyTuple(yaml, key);
        if (tuple.isPresent()) {
            int startIndex = tuple.get().getKeyNode().getStartMark().getIndex();
            int endIndex = tuple.get().getKeyNode().getEndMark().getIndex();
            return yaml.substring(0, startIndex) + newKey + yaml.substring(endIndex);
        }
        return yaml;
    }
}
