// Stand-in for the functional-test platform's data-generator data source: makes its rows from its
// generators (one <generator> element each, in the step's order of properties) (no part holds the platform).
package com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.UI;

import com.eviware.soapui.impl.wsdl.teststeps.WsdlDataSourceTestStep;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataSource;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.GeneratorDescriptor;
import com.eviware.soapui.impl.wsdl.teststeps.datasource.DataGenerator.GeneratorType;
import com.eviware.soapui.model.propertyexpansion.PropertyExpansionContext;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class DataGeneratorDataSource extends DataSource {
    public static final String TYPE = "Data Generator";

    public DataGeneratorDataSource(WsdlDataSourceTestStep step, Element config) {
        super(step, config);
    }

    public String getType() {
        return TYPE;
    }

    public int getGeneratedDataRowCount() {
        return Integer.parseInt(get("rowCount", "10"));
    }

    public void setGeneratedDataRowCount(int rowCount) {
        set("rowCount", rowCount);
    }

    /** Adds the generator after those already there. */
    public void setGeneratorDescriptor(GeneratorDescriptor descriptor) {
        Element generator = (Element) getConfig().appendChild(getConfig().getOwnerDocument().createElement("generator"));
        generator.setAttribute("property", descriptor.getProperty());
        generator.setAttribute("type", descriptor.getType().name());
        generator.setAttribute("repetitions", String.valueOf(descriptor.isRepeatValues() ? descriptor.getRepetitionCount() : 1));
        for (Map.Entry<String, String> setting : descriptor.getProperties().getSettings().entrySet()) {
            generator.setAttribute("s-" + setting.getKey(), setting.getValue());
        }
    }

    public List<String[]> readRows(PropertyExpansionContext context) {
        NodeList generators = getConfig().getElementsByTagName("generator");
        long seed = new Random().nextLong();
        List<String[]> rows = new ArrayList<>();
        for (int row = 0; row < getGeneratedDataRowCount(); row++) {
            String[] values = new String[generators.getLength()];
            for (int i = 0; i < values.length; i++) {
                Element generator = (Element) generators.item(i);
                Map<String, String> settings = new LinkedHashMap<>();
                NamedNodeMap attributes = generator.getAttributes();
                for (int a = 0; a < attributes.getLength(); a++) {
                    String name = attributes.item(a).getNodeName();
                    if (name.startsWith("s-")) {
                        settings.put(name.substring(2), attributes.item(a).getNodeValue());
                    }
                }
                int repetitions = Math.max(1, Integer.parseInt(generator.getAttribute("repetitions")));
                // A repeated value comes from the same seed as the first of its run.
                Random random = new Random(seed ^ (i * 1_000_003L + row / repetitions));
                values[i] = GeneratorType.valueOf(generator.getAttribute("type")).generate(settings, row / repetitions, random);
            }
            rows.add(values);
        }
        return rows;
    }
}
