// Stand-in for the functional-test platform's registry of report engines: each engine that is added
// offers its reports of a model item; the Jasper and Allure engines are there from the start (no part holds the platform).
package com.eviware.soapui.reporting;

import com.eviware.soapui.reporting.engine.allure.AllureReportEngine;
import com.eviware.soapui.reporting.engine.jasper.JasperReportEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

public class ReportEngineRegistry {
    private static final List<Function<ModelItemReport, List<GeneratableReport>>> engines = new CopyOnWriteArrayList<>();

    static {
        addReportEngine(new JasperReportEngine());
        addReportEngine(new AllureReportEngine());
    }

    public static void addReportEngine(Function<ModelItemReport, List<GeneratableReport>> engine) {
        engines.add(engine);
    }

    public static GeneratableReport[] getAvailableReports(ModelItemReport report) {
        List<GeneratableReport> reports = new ArrayList<>();
        for (Function<ModelItemReport, List<GeneratableReport>> engine : engines) {
            reports.addAll(engine.apply(report));
        }
        return reports.toArray(new GeneratableReport[0]);
    }
}
