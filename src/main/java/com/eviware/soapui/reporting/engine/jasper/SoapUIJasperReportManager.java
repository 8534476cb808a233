/*
 * Finds, loads, caches and writes JasperReports templates (each a .jrxml file with an optional
 * -config.xml sidecar), plus plain XML templates. One lazily created manager scans a fixed folder
 * tree under the application home, and an optional second tree named by the JRCodeTemplates
 * setting, into name-keyed global maps, typing main reports by their folder and stamping scope and
 * level. Project reports are cached per project name until updateProjectReports,
 * removeProjectReports or reloadAll drops them. Composite projects get the same layout under their
 * own reports folder, written by saveCompositeReports and read back by
 * loadCompositeReportsAndTemplates; sync re-reads files whose modification time has advanced.
 */
package com.eviware.soapui.reporting.engine.jasper;

import com.eviware.soapui.SoapUI;
import com.eviware.soapui.config.ProjectConfig;
import com.eviware.soapui.config.ReportLevelTypesConfig;
import com.eviware.soapui.config.ReportTemplateDocumentConfig;
import com.eviware.soapui.config.ReportTypeConfig;
import com.eviware.soapui.config.ReportingTypeConfig;
import com.eviware.soapui.config.ScopeTypeConfig;
import com.eviware.soapui.config.XmlTemplatesTypeConfig;
import com.eviware.soapui.impl.wsdl.WsdlProjectPro;
import com.eviware.soapui.model.ModelItem;
import com.eviware.soapui.model.project.Project;
import com.eviware.soapui.model.support.ModelSupport;
import com.eviware.soapui.reporting.support.ReportTemplate;
import com.eviware.soapui.support.StringUtils;
import com.eviware.soapui.support.UISupport;
import com.eviware.soapui.support.xml.XmlUtils;
import com.welvitro.ready.core.ReadyApiPaths;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.apache.log4j.Logger;
import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

/**
 * Holds the one shared instance whose maps loadAllTemplates fills and the public getters read;
 * getAllGlobalReports and getReportsForProject hand out the live maps rather than copies.
 */
public class SoapUIJasperReportManager {
   /**
    * Suffix that replaces ".jrxml" to find a report's sidecar config, e.g.
    * /x/project/Summary.jrxml pairs with /x/project/Summary-config.xml; saveReport builds the same
    * name from a literal, so both must change together.
    */
   private static final String configSuffix = "-config.xml";

   /**
    * Root of the built-in tree; every non-code folder field below is derived from it once, at
    * construction, and is never rebuilt.
    */
   private File homeReportsDir = ReadyApiPaths.relativeToReadyApiHomeDir("reports").toFile();

   /**
    * Optional second root taken from the JRCodeTemplates setting, null when the setting is absent.
    * The setting is read twice: first with a null default to test presence, then with an empty
    * default to build the File. refreshCodeDirectories repeats this on every load, so this initial
    * value only matters until the first loadAllTemplates.
    */
   private File codeTemplatesRoot = SoapUI.getSettings().getString( "JRCodeTemplates", null ) == null ?
           null : new File( SoapUI.getSettings().getString( "JRCodeTemplates", "" ) );

   // all in one root!!!
   // main reports search locations
   private final File reportsDir = new File( homeReportsDir, "reports" );
   /**
    * One folder per report type; loadMainReports forces the matching ReportTypeConfig onto every
    * .jrxml found in each, whatever its config file says.
    */
   private final File projectDir = new File( reportsDir, "project" );
   private final File testSuiteDir = new File( reportsDir, "testsuite" );
   private final File interfaceDir = new File( reportsDir, "interface" );
   private final File mockServiceDir = new File( reportsDir, "mockservice" );
   private final File testCaseDir = new File( reportsDir, "testcase" );
   private final File loadUiTestDir = new File( reportsDir, "loaduitest" );
   private final File loadUiTestStatisticsDir = new File( reportsDir, "loaduiteststatistics" );
   private final File monitorDir = new File( reportsDir, "monitor" );
   private final File commonDir = new File( reportsDir, "common" );
   private final File securityDir = new File( reportsDir, "security" );

   /**
    * Mirror of the main report folders under the code root. With a null root, new File(null,
    * child) yields a plain relative path such as "reports", so these are never null, but loading
    * tests the root for null before reading them.
    */
   private File codeReportsDir = new File( codeTemplatesRoot, "reports" );
   private File codeProjectDir = new File( codeReportsDir, "project" );
   private File codeTestSuiteDir = new File( codeReportsDir, "testsuite" );
   private File codeInterfaceDir = new File( codeReportsDir, "interface" );
   private File codeMockServiceDir = new File( codeReportsDir, "mockservice" );
   private File codeTestCaseDir = new File( codeReportsDir, "testcase" );
   private File codeLoadUiTestDir = new File( codeReportsDir, "loaduitest" );
   private File codeLoadUiTestStatisticsDir = new File( codeReportsDir, "loaduiteststatistics" );
   private File codeMonitorDir = new File( codeReportsDir, "monitor" );
   private File codeCommonDir = new File( codeReportsDir, "common" );
   private File codeSecurityDir = new File( codeReportsDir, "security" );

   // all in one root!!!
   // subreports search locations
   private final File subReportsDir = new File( homeReportsDir, "subreports" );
   /**
    * Subreport folders; here the folder does not set the type, only GLOBAL scope and SUBREPORT
    * level are applied to what they hold.
    */
   private final File subProjectDir = new File( subReportsDir, "project" );
   private final File subTestCaseDir = new File( subReportsDir, "testcase" );
   private final File subLoadUiTestDir = new File( subReportsDir, "loaduitest" );
   private final File subLoadUiTestStatisticsDir = new File( subReportsDir, "loaduiteststatistics" );
   private final File subTestSuiteDir = new File( subReportsDir, "testsuite" );
   private final File subCommonDir = new File(subReportsDir, "common");
   private final File subSecurityDir = new File(subReportsDir, "security");

   /**
    * Rebuilt by refreshCodeDirectories; loadSubReports reads them only when a code root is set and
    * its subreports path differs from subReportsDir.
    */
   private File codeSubReportsDir = new File( codeTemplatesRoot, "subreports" );
   private File codeSubProjectDir = new File( codeSubReportsDir, "project" );
   private File codeSubTestCaseDir = new File( codeSubReportsDir, "testcase" );
   private File codeSubLoadUiTestDir = new File( codeSubReportsDir, "loaduitest" );
   private File codeSubLoadUiTestStatisticsDir = new File( codeSubReportsDir, "loaduiteststatistics" );
   private File codeSubTestSuiteDir = new File( codeSubReportsDir, "testsuite" );
   private File codeSubCommonDir = new File( codeSubReportsDir, "common" );
   private File codeSubSecurityDir = new File( codeSubReportsDir, "security" );

   /**
    * Shared manager created by getInstance; null until the first call.
    */
   private static SoapUIJasperReportManager instance = null;

   // all global *.jrxml reports found at load time, reports added to projects are not contained here;
   // to pick up reports added or deleted later, reload them again
   private TreeMap<String,ReportTemplate> globalReports;
   /**
    * Global subreports keyed by report name; a code-tree file replaces a home-tree file of the
    * same name because it is put later.
    */
   private TreeMap<String,ReportTemplate> globalSubReports;

   /**
    * Per-project report maps keyed by project name, built lazily by getReportsForProject or
    * eagerly by updateProjectReports; two projects with the same name share one entry.
    * haveReportWithName, haveSubReportWithName and getSubReportsForProject read this map directly
    * and expect the project's entry to be present.
    */
   private TreeMap<String,TreeMap<String,ReportTemplate>> projectReportsCache; // reports contained in each project,
                                                                     // keyed by project name
   private Map<String,Long> lastModifiedTimes = new HashMap<String,Long>();
   /**
    * Global XML templates keyed by file name without .xml; the code templates folder is loaded
    * after the home folder, so a same-named code template replaces the home one.
    */
   private TreeMap<String,XmlTemplate> xmlTemplates;

   // additional xml templates locations
   private final File templatesDir = new File( homeReportsDir, "templates" );
   /**
    * Code-tree templates folder; read only when codeTemplatesRoot is not null.
    */
   private File codeTemplatesDir = new File( codeTemplatesRoot, "templates" );

   /*
    rootDir
        |
        -reports
        |    |
        |    -project
        |    -testsuite
        |    <etc>
        |
        -subreports
        |         |
        |         -project
        |         -testcase
        |         -loaduitest
        |         -loaduiteststatistics
        |         -testsuite
        |         <etc>
        -templates
    */

private Logger logger = Logger.getLogger(SoapUIJasperReportManager.class );

    /**
     * Only allocates the empty maps; the folder scan happens in loadAllTemplates, which
     * getInstance calls right after construction.
     */
    private SoapUIJasperReportManager() {
      globalReports = new TreeMap<String,ReportTemplate>();
      globalSubReports = new TreeMap<String,ReportTemplate>();
      projectReportsCache = new TreeMap<String,TreeMap<String, ReportTemplate>>();
      xmlTemplates = new TreeMap<String,XmlTemplate>();
   }

    /**
     * Code folders are refreshed first so that a changed JRCodeTemplates setting takes effect on
     * each reloadAll. Main reports, subreports and XML templates fill separate maps, but within
     * the template step the home folder is read before the code folder, letting code templates win
     * on equal names.
     */
    private void loadAllTemplates() {
        refreshCodeDirectories();
        loadMainReports();
        loadSubReports();
        loadXmlTemplates( templatesDir );
        if( codeTemplatesRoot != null ) {
            loadXmlTemplates( codeTemplatesDir );
        }
   }

    /**
     * Recomputes the code root and every code-tree folder from the current setting. All of them
     * must be rebuilt together because each is a child of the root read here; the home-tree
     * folders are final and stay as built.
     */
    private void refreshCodeDirectories() {
        codeTemplatesRoot = SoapUI.getSettings().getString( "JRCodeTemplates", null ) == null ?
                null : new File( SoapUI.getSettings().getString( "JRCodeTemplates", "" ) );

        codeReportsDir = new File( codeTemplatesRoot, "reports" );
        codeProjectDir = new File( codeReportsDir, "project" );
        codeTestSuiteDir = new File( codeReportsDir, "testsuite" );
        codeInterfaceDir = new File( codeReportsDir, "interface" );
        codeMockServiceDir = new File( codeReportsDir, "mockservice" );
        codeTestCaseDir = new File( codeReportsDir, "testcase" );
        codeLoadUiTestDir = new File( codeReportsDir, "loaduitest" );
        codeLoadUiTestStatisticsDir = new File( codeReportsDir, "loaduiteststatistics" );
        codeMonitorDir = new File( codeReportsDir, "monitor" );
        codeCommonDir = new File( codeReportsDir, "common" );
        codeSecurityDir = new File( codeReportsDir, "security" );

        codeSubReportsDir = new File( codeTemplatesRoot, "subreports" );
        codeSubProjectDir = new File( codeSubReportsDir, "project" );
        codeSubTestCaseDir = new File( codeSubReportsDir, "testcase" );
        codeSubLoadUiTestDir = new File( codeSubReportsDir, "loaduitest" );
        codeSubLoadUiTestStatisticsDir = new File( codeSubReportsDir, "loaduiteststatistics" );
        codeSubTestSuiteDir = new File( codeSubReportsDir, "testsuite" );
        codeSubCommonDir = new File( codeSubReportsDir, "common" );
        codeSubSecurityDir = new File( codeSubReportsDir, "security" );

        codeTemplatesDir = new File( codeTemplatesRoot, "templates" );
   }

    /**
     * Registers every *.xml file directly inside the folder, without recursion, as a GLOBAL
     * XmlTemplate named after the file, so envelope.xml becomes envelope. A missing folder, or a
     * path that is not a directory, adds nothing.
     */
    private void loadXmlTemplates( File directory ) {
        if( directory.exists() && directory.isDirectory() ) {
            File[] xmlFiles = directory.listFiles( new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return name.endsWith(".xml");
                }
            });
            // listFiles returns null on an I/O error even for an existing directory, hence the
            // check.
            if (xmlFiles != null) {
                for (File xmlFile : xmlFiles) {
                    XmlTemplate currentTemp = new XmlTemplate();
                    currentTemp.setPath( xmlFile.getAbsolutePath() );
                    currentTemp.setName(xmlFile.getName().replaceAll("\\.xml$", ""));
                    currentTemp.setScope(ScopeTypeConfig.GLOBAL);
                    // A read failure prints the stack trace and still registers the template, only
                    // without a value set by this method.
                    try {
                        StringBuilder temp = new StringBuilder();
                        BufferedReader fin = new BufferedReader(new FileReader(xmlFile));
                        String line;
                        try {
                            // Lines are rejoined with '\n', so the text keeps its line breaks
                            // whatever terminators the file used, and the last line always gets a
                            // trailing newline.
                            while ((line = fin.readLine()) != null)
                                temp.append(line).append('\n');
                        } finally {
                            fin.close();
                        }
                        currentTemp.setValue( XmlUtils.prettyPrintXml( temp.toString() ) );
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    // Keyed by name, so a later file with the same base name replaces an earlier
                    // one.
                    xmlTemplates.put( currentTemp.getName(), currentTemp );
               }
            }
        }
    }

    /**
     * Subreports are loaded without a folder-forced type: each keeps the type from its
     * -config.xml, or UNKNOWN when it has none. After both trees are merged, every entry gets
     * GLOBAL scope and SUBREPORT level.
     */
    private void loadSubReports() {
        globalSubReports.putAll(loadJrxmlReports( subProjectDir ));
        globalSubReports.putAll(loadJrxmlReports( subTestCaseDir ));
        globalSubReports.putAll(loadJrxmlReports( subLoadUiTestDir ));
        globalSubReports.putAll(loadJrxmlReports( subLoadUiTestStatisticsDir ));
        globalSubReports.putAll(loadJrxmlReports( subTestSuiteDir ));
        globalSubReports.putAll(loadJrxmlReports( subCommonDir ));
        globalSubReports.putAll(loadJrxmlReports( subSecurityDir ));

        // Skips the code tree when no code root is set or when its subreports folder is the same
        // path as the home one, which would load every file twice. File.compareTo compares path
        // strings, so two spellings of one folder are not seen as equal.
        if( !( codeTemplatesRoot == null || subReportsDir.compareTo( codeSubReportsDir ) == 0 ) ) {
            globalSubReports.putAll(loadJrxmlReports( codeSubProjectDir ));
            globalSubReports.putAll(loadJrxmlReports( codeSubTestCaseDir ));
            globalSubReports.putAll(loadJrxmlReports( codeSubLoadUiTestDir ));
            globalSubReports.putAll(loadJrxmlReports( codeSubLoadUiTestStatisticsDir ));
            globalSubReports.putAll(loadJrxmlReports( codeSubTestSuiteDir ));
            globalSubReports.putAll(loadJrxmlReports( codeSubCommonDir ));
            globalSubReports.putAll(loadJrxmlReports( codeSubSecurityDir ));
        }

        // Applied after the merge, so code-tree entries are stamped as well.
        applyScope( globalSubReports, ScopeTypeConfig.GLOBAL );
        applyReportLevel(globalSubReports, ReportLevelTypesConfig.SUBREPORT);
   }

    /**
     * Creates the manager and runs the full scan on the first call only; later calls return the
     * same object without rescanning, and reloadAll is the way to pick up added or removed files.
     */
    public static SoapUIJasperReportManager getInstance() {
      if( instance == null ) {
         instance = new SoapUIJasperReportManager();
         instance.loadAllTemplates();
      }
      return instance;
   }

    /**
     * Returns the live map, not a copy, so changes made by the caller alter the manager's own
     * global set.
     */
    public TreeMap<String,ReportTemplate> getAllGlobalReports() {
        return globalReports;
    }

    /**
     * On first request for a project name, builds the map from WsdlProjectPro.getReports(),
     * dropping reports whose name is null; later calls return the cached map until it is removed.
     * The project must be a WsdlProjectPro or the cast throws ClassCastException, and reports
     * sharing a name collapse to the last one returned.
     */
    public TreeMap<String,ReportTemplate> getReportsForProject(Project project ) {
       if( !projectReportsCache.containsKey( project.getName() ) ) {
           TreeMap<String,ReportTemplate> reports = new TreeMap<String,ReportTemplate>();
          for( ReportTemplate report :(( WsdlProjectPro )project).getReports() ) {
              if( report.getName()!= null ) {reports.put(report.getName(), report);}
         }
          projectReportsCache.put( project.getName(), reports );
      }
      return projectReportsCache.get( project.getName() );
   }

   /**
    * Same caching as getReportsForProject, then copies the values into a new list in name order.
    * Overloads are chosen by static type: an argument declared as WsdlProjectPro goes to the other
    * overload, which keeps only main reports and appends the global ones, whereas this one returns
    * every cached project report of any level.
    */
   public ArrayList<ReportTemplate> getReportsListForProject( Project project ) {
       if( !projectReportsCache.containsKey( project.getName() ) ) {
           TreeMap<String,ReportTemplate> reports = new TreeMap<String,ReportTemplate>();
          for( ReportTemplate report :(( WsdlProjectPro )project).getReports() ) {
              if( report.getName()!= null ) {reports.put(report.getName(), report);}
         }
          projectReportsCache.put( project.getName(), reports );
      }
      // Adding or removing list entries leaves the cache intact; the templates inside are the
      // cached objects.
      return new ArrayList<ReportTemplate>(projectReportsCache.get(project.getName()).values());
   }

   /**
    * Filters the cached project reports, building the cache if needed, to those whose type equals
    * repType; global reports are not included, and the result is in name order because it walks
    * the TreeMap.
    */
   public ArrayList<ReportTemplate> getReportsFromProjectWithType( Project project, ReportTypeConfig.Enum repType ) {
      ArrayList<ReportTemplate> reportsOfThisType = new ArrayList<ReportTemplate>();
    for (Map.Entry<String,ReportTemplate> entry : getReportsForProject(project).entrySet()) {
       ReportTemplate report = entry.getValue();
       if (repType.equals(report.getReportType())) {
          reportsOfThisType.add( report );
             }
      }
      return reportsOfThisType;
    }

    /**
     * Reads every *.jrxml directly inside fileRoot into a fresh name-keyed map. Each template
     * comes from its -config.xml when that loads; otherwise a bare template named after the file
     * with type UNKNOWN is used. The pretty-printed file text becomes the data. Level and scope
     * are left to the caller.
     */
    private TreeMap<String, ReportTemplate> loadJrxmlReports(File fileRoot) {
        TreeMap<String, ReportTemplate> loadedReports = new TreeMap<String,ReportTemplate>();
        if( fileRoot.exists() && fileRoot.isDirectory() ) {
            File[] jrxmlFiles = fileRoot.listFiles( new FilenameFilter() {
                public boolean accept(File file, String name) {
                    return name.endsWith(".jrxml");
                }
            });
            if (jrxmlFiles != null) {
                for (File jrxmlFile : jrxmlFiles) {
                    ReportTemplate currentReport = loadReportConfig(jrxmlFile);
                    boolean configFound = currentReport != null;
                    if( !configFound ) {
                        currentReport = new ReportTemplate();
                        // Only the trailing extension is stripped, so Summary.jrxml becomes
                        // Summary and My.jrxml.jrxml becomes My.jrxml.
                        currentReport.setName( jrxmlFile.getName().replaceAll( "\\.jrxml$", "" ) );
                        currentReport.setReportType(ReportTypeConfig.UNKNOWN);
                    }
                    try {
                        StringBuilder builder = new StringBuilder();
                        BufferedReader bfrd =
                                new BufferedReader(new FileReader(jrxmlFile));
                        String line;
                        // Line breaks are put back so multi-line texts and expressions keep them
                        // through pretty printing.
                        try {
                            while ((line = bfrd.readLine()) != null)
                                builder.append(line).append('\n');
                        } finally {
                            bfrd.close();
                        }
                        currentReport.setData(XmlUtils.prettyPrintXml(builder.toString()) );
                        // Recording the time here is what makes this file eligible for sync; a
                        // file whose read failed gets no entry and is never refreshed by sync.
                        lastModifiedTimes.put( jrxmlFile.getAbsolutePath(), jrxmlFile.lastModified());
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    // The path is set even when the read failed, so the template still points at
                    // its file.
                    currentReport.setPath( jrxmlFile.getAbsolutePath() );
                    // With a config, the key is the name the config-built template reports, which
                    // need not match the file name; a later file with the same key replaces an
                    // earlier one.
                    loadedReports.put( currentReport.getName(), currentReport );
               }
            }
        }
        return loadedReports;
    }

    /**
     * Returns a template built from the sidecar, or null when the sidecar is missing or fails to
     * parse or read; those errors are logged, and null makes loadJrxmlReports fall back to a bare
     * template.
     */
    private ReportTemplate loadReportConfig( File jRXmlFile ) {
        // Example: /home/reports/reports/project/Summary.jrxml maps to
        // /home/reports/reports/project/Summary-config.xml.
        String configPath = jRXmlFile.getAbsolutePath().replace( ".jrxml", configSuffix );
        File configFile = new File( configPath );
        if( configFile.exists() ) {
            try {
                return new ReportTemplate( configFile );
            } catch (XmlException e) {
                logger.error(e.getMessage(), e);
                return null;
            } catch (IOException e) {
                logger.error(e.getMessage(), e);
                return null;
            }
        }
        return null;
    }

    // loads all global main reports and sets their report type
    private void loadMainReports() {
        // Each folder's reports are typed before merging, so a file's type follows its folder.
        // Equal names across folders resolve to the last put: a Summary in both project and common
        // ends up as the COMMON one.
        globalReports.putAll( loadReportsOfType( projectDir, ReportTypeConfig.PROJECT ));
        globalReports.putAll( loadReportsOfType( interfaceDir, ReportTypeConfig.INTERFACE ));
        globalReports.putAll( loadReportsOfType( testSuiteDir, ReportTypeConfig.TESTSUITE ));
        globalReports.putAll( loadReportsOfType( testCaseDir, ReportTypeConfig.TESTCASE ));
        globalReports.putAll( loadReportsOfType( loadUiTestDir, ReportTypeConfig.LOADUITEST ));
        globalReports.putAll( loadReportsOfType( loadUiTestStatisticsDir, ReportTypeConfig.LOADUITESTSTATISTICS ));
        globalReports.putAll( loadReportsOfType( mockServiceDir, ReportTypeConfig.MOCKSERVICE ));
        globalReports.putAll( loadReportsOfType( monitorDir,  ReportTypeConfig.MONITOR ));
        globalReports.putAll( loadReportsOfType( commonDir,  ReportTypeConfig.COMMON ));
        globalReports.putAll( loadReportsOfType( securityDir,  ReportTypeConfig.SECURITYTESTCASE ));

        // Here the whole code root is compared with homeReportsDir, while loadSubReports compares
        // the two subreports folders; when both roots are the same path, both checks skip the
        // duplicate load. Code-tree reports are put after home ones and replace home reports of
        // the same name.
        if( !( codeTemplatesRoot == null || homeReportsDir.compareTo( codeTemplatesRoot ) == 0 ) ) {
            globalReports.putAll( loadReportsOfType( codeProjectDir, ReportTypeConfig.PROJECT ));
            globalReports.putAll( loadReportsOfType( codeInterfaceDir, ReportTypeConfig.INTERFACE ));
            globalReports.putAll( loadReportsOfType( codeTestSuiteDir, ReportTypeConfig.TESTSUITE ));
            globalReports.putAll( loadReportsOfType( codeTestCaseDir, ReportTypeConfig.TESTCASE ));
            globalReports.putAll( loadReportsOfType( codeLoadUiTestDir, ReportTypeConfig.LOADUITEST ));
            globalReports.putAll( loadReportsOfType( codeLoadUiTestStatisticsDir, ReportTypeConfig.LOADUITESTSTATISTICS ));
            globalReports.putAll( loadReportsOfType( codeMockServiceDir, ReportTypeConfig.MOCKSERVICE ));
            globalReports.putAll( loadReportsOfType( codeMonitorDir,  ReportTypeConfig.MONITOR ));
            globalReports.putAll( loadReportsOfType( codeCommonDir,  ReportTypeConfig.COMMON ));
            globalReports.putAll( loadReportsOfType( codeSecurityDir,  ReportTypeConfig.SECURITYTESTCASE ));
        }

        // Every global main report is marked GLOBAL and MAINREPORT here; the MAINREPORT filter in
        // getReportsListForProject relies on this.
        applyScope( globalReports, ScopeTypeConfig.GLOBAL );
        applyReportLevel(globalReports, ReportLevelTypesConfig.MAINREPORT);
    }

    /**
     * Loads one folder and overrides every report's type with repType; used both for global main
     * reports and for a composite project's main reports.
     */
    private Map<? extends String, ? extends ReportTemplate> loadReportsOfType( File fileRoot, ReportTypeConfig.Enum repType) {
        TreeMap<String, ReportTemplate> reportsToType = loadJrxmlReports( fileRoot );
        applyReportType(reportsToType, repType );
        return reportsToType;
    }

    // will correct reports that are of wrong type
    private void applyReportType(TreeMap<String,ReportTemplate> reportsToType, ReportTypeConfig.Enum repType ) {
        // A mismatch is logged as an error and then overwritten, so a template whose config says
        // TESTCASE but sits in the project folder becomes PROJECT; templates made without a config
        // start as UNKNOWN and are logged here unless repType is UNKNOWN.
        for( ReportTemplate report : reportsToType.values() ) {
           if (!repType.equals(report.getReportType())) {
              logger.error(report.getName() + " is wrong type(" + report.getReportType() +
                    ") or in wrong directory. Setting type to " + repType);
              report.setReportType( repType );
           }
       }
    }

    /**
     * Sets the same level on every value; the values are shared objects, so the change shows
     * through any map holding them.
     */
    private void applyReportLevel(TreeMap<String,ReportTemplate> reportsToLevel, ReportLevelTypesConfig.Enum repLevel ) {
       for( Map.Entry<String,ReportTemplate> entry : reportsToLevel.entrySet() ) {
           entry.getValue().setReportLevel(repLevel);
       }
    }

    /**
     * Same pattern as applyReportLevel, for scope.
     */
    private void applyScope(TreeMap<String,ReportTemplate> reportsToScope, ScopeTypeConfig.Enum scope ) {
      for( Map.Entry<String,ReportTemplate> entry : reportsToScope.entrySet() ) {
           entry.getValue().setScope( scope );
       }
    }

    /**
     * Drops the cached map first. For a composite project each model report is re-read from disk
     * through sync if its file changed, and the cache is left empty so the next
     * getReportsForProject rebuilds it; otherwise the map is rebuilt at once from the model,
     * skipping null names.
     */
    public void updateProjectReports( Project project ) {
      projectReportsCache.remove(project.getName());
       // The cast requires the project to be a WsdlProjectPro.
       if (((WsdlProjectPro) project).isComposite()) {
           for (ReportTemplate currentTemplate : (((WsdlProjectPro) project).getReports())) {
               sync(currentTemplate);
           }
          return;
      } else {
           TreeMap<String,ReportTemplate> projectReports = new TreeMap<String,ReportTemplate>();
          for( ReportTemplate report : (((WsdlProjectPro)project).getReports()) ) {
              if( report.getName()!= null ) {
                  projectReports.put( report.getName(), report );
              }
         }
          projectReportsCache.put( project.getName(), projectReports );
      }
   }

    /**
     * Project main reports come first, then global main reports, in one list; a name present in
     * both appears twice rather than being merged.
     */
    public ArrayList<ReportTemplate> getReportsListForProject(WsdlProjectPro pro) {
        ArrayList<ReportTemplate> reports = getReportsListJustForProject(pro);
        // After loading, every global report carries MAINREPORT, so this filter only drops entries
        // whose level was changed afterwards.
        for( ReportTemplate report : globalReports.values() ) {
            if (ReportLevelTypesConfig.MAINREPORT.equals(report.getReportLevel())) {
                reports.add( report );
            }
       }
       return reports;
   }

    /**
     * Goes through getReportsForProject, so it also fills the cache when empty, and keeps only
     * MAINREPORT entries; reports with no level set are left out.
     */
    public ArrayList<ReportTemplate> getReportsListJustForProject(WsdlProjectPro pro) {
        ArrayList<ReportTemplate> reports = new ArrayList<ReportTemplate>();
        for(Map.Entry<String,ReportTemplate> entry : (getReportsForProject(pro)).entrySet() ) {
            ReportTemplate report = entry.getValue();
            if (ReportLevelTypesConfig.MAINREPORT.equals(report.getReportLevel())) {
                reports.add( report );
            }
       }
       return reports;
   }

   /**
    * Project subreports followed by global subreports; equal names stay as separate entries.
    */
   public ArrayList<ReportTemplate> getSubReportsListForProject( WsdlProjectPro pro ) {
      ArrayList<ReportTemplate> reports = getSubReportsListJustForProject( pro );
       for(ReportTemplate report : globalSubReports.values() ) {
           if (ReportLevelTypesConfig.SUBREPORT.equals(report.getReportLevel())) {
               reports.add( report );
           }
       }
       return reports;
   }

   /**
    * SUBREPORT-level entries of the cached project map, building that map if needed.
    */
   public ArrayList<ReportTemplate> getSubReportsListJustForProject(WsdlProjectPro pro ) {
       ArrayList<ReportTemplate> reports = new ArrayList<ReportTemplate>();
       for(Map.Entry<String,ReportTemplate> entry : (getReportsForProject( pro )).entrySet() ) {
           ReportTemplate report = entry.getValue();
           if (ReportLevelTypesConfig.SUBREPORT.equals(report.getReportLevel())) {
               reports.add( report );
           }
       }
       return reports;
   }

   /*
      this is called when we might have updated template on disk, meant for use by existing objects when they need an
      updated report template, note that it doesn't update when you delete from file system
   */
   public void sync( ReportTemplate report ) {
      // A template with no path is left alone.
      if( StringUtils.hasContent( report.getPath() ) ) {
           File reportFile = new File( report.getPath() );
           // Only files already recorded by loadJrxmlReports or an earlier sync are considered,
           // and only when their current time is strictly newer: loaded at 1000 and touched at
           // 2000, the file is re-read and 2000 stored; a second call with no change does nothing.
           if (reportFile.exists() && lastModifiedTimes.containsKey( reportFile.getAbsolutePath() )) {
               if( reportFile.lastModified() > lastModifiedTimes.get( reportFile.getAbsolutePath() ) ) {
                  try {
                     BufferedReader in = new BufferedReader( new FileReader( reportFile ) );
                     StringBuilder builder = new StringBuilder();
                     String line;
                     try {
                        while ((line = in.readLine()) != null) {
                           builder.append(line).append('\n');
                        }
                     } finally {
                        in.close();
                     }
                     // Updates the passed template in place, so every map holding that object sees
                     // the new data.
                     report.setData( XmlUtils.prettyPrintXml( builder.toString() ) );
                     lastModifiedTimes.put( reportFile.getAbsolutePath(), reportFile.lastModified() );
                     System.out.println("Updated report template from [" + reportFile.getAbsolutePath() + "]");
                  }
                  catch (Exception e) {
                     e.printStackTrace();
                  }
               }
           }
      }
   }

   /**
    * Project-defined templates come first, then the config of every global template; the result is
    * a new list each call.
    */
   public List<XmlTemplatesTypeConfig> getTemplateListForProject( ModelItem item ) {
       List<XmlTemplatesTypeConfig> templateList = new ArrayList<XmlTemplatesTypeConfig>();
       // The cast requires the item's project to be a WsdlProjectPro.
       WsdlProjectPro project = (WsdlProjectPro)ModelSupport.getModelItemProject( item );
       if (project.getXmlTemplatesList() != null) {
           templateList.addAll( project.getXmlTemplatesList().getTemplatesList() );
       }
       for (XmlTemplateInterface template : xmlTemplates.values()) {
           templateList.add( template.getConfig() );
       }
      return templateList;
   }

   /**
    * True when the name is taken by a global main report or by any cached report of the project,
    * main or sub. It reads the project cache directly, so getReportsForProject or
    * updateProjectReports must have cached the project first.
    */
   public boolean haveReportWithName( String candidateName, WsdlProjectPro project ) {
      if( globalReports.containsKey( candidateName ) ) {
         return true;
      }
      TreeMap<String,ReportTemplate> projectReports = projectReportsCache.get( project.getName() );
      if ( projectReports.containsKey( candidateName ) ) {
         return true;
      }
      return false;
   }

   /**
    * Checks global subreports, then the same cached project map, which holds main reports as well
    * as subreports, so a project main report's name also counts as taken.
    */
   public boolean haveSubReportWithName( String candidateName, WsdlProjectPro project ) {
      if( globalSubReports.containsKey( candidateName ) ) {
         return true;
      }
      TreeMap<String,ReportTemplate> projectReports = projectReportsCache.get( project.getName() );
      if ( projectReports.containsKey( candidateName ) ) {
         return true;
      }
      return false;
   }

    /**
     * Starts from all global subreports and lets project subreports of equal name replace them.
     * Like haveReportWithName, it reads the cache directly and needs the project's entry present.
     */
    public TreeMap<String,ReportTemplate> getSubReportsForProject( WsdlProjectPro pro ) {
       TreeMap<String,ReportTemplate> reports = new TreeMap<String,ReportTemplate>();
       reports.putAll( globalSubReports );
       for(Map.Entry<String,ReportTemplate> entry : (projectReportsCache.get(pro.getName()) ).entrySet() ) {
           ReportTemplate report = entry.getValue();
           if (ReportLevelTypesConfig.SUBREPORT.equals(report.getReportLevel())) {
               reports.put( entry.getKey(), report );
           }
       }
       return reports;
   }

   /**
    * Reads the project's reports straight from the model rather than the cache, so it reflects
    * changes made since the cache was built.
    */
   public TreeMap<String,ReportTemplate> getJustSubReportsForProject( WsdlProjectPro pro ) {
       TreeMap<String,ReportTemplate> reports = new TreeMap<String,ReportTemplate>();
       for(ReportTemplate report : pro.getReports() ) {
           if (ReportLevelTypesConfig.SUBREPORT.equals(report.getReportLevel())) {
               reports.put( report.getName(), report );
           }
       }
       return reports;
   }

   /**
    * Clears the four maps and rescans with the current JRCodeTemplates setting. Templates handed
    * out before still exist but are no longer in the maps. lastModifiedTimes is kept, and its
    * entries are overwritten as files are read again.
    */
   public void reloadAll() {
      globalReports.clear();
      globalSubReports.clear();
      projectReportsCache.clear();
      xmlTemplates.clear();
      loadAllTemplates();
   }

   // works on a copy of the report to be written, so the model object is left untouched
   public void saveReport( ReportTemplate reportIn ) throws IOException {
       // Copy constructor; setData(null) below touches only the copy, so reportIn keeps its data.
       ReportTemplate report = new ReportTemplate( reportIn );

       File jRXmlFile = new File( report.getPath() );
       // The report must carry a path ending in .jrxml; the sidecar name is derived as with
       // configSuffix.
       File jRXmlConfigFile = new File( report.getPath().replace( ".jrxml", "-config.xml" ) );

       // file exists
       if( jRXmlFile.exists() && jRXmlConfigFile.exists() ) {
           if( jRXmlFile.canWrite() && jRXmlConfigFile.canWrite() ) {

               // save the jrxml first
               String xmlData = report.getData();
               FileWriter writer = new FileWriter( jRXmlFile );
               try {
                   writer.write( xmlData );
               } finally {
                   writer.close();
               }

               // save the jrxml config file
               // clear out the stored data from the report, since it is saved as jrxml file
               report.setData( null );
               XmlOptions xOptions = new XmlOptions();
               // Saved pretty-printed, with the document type set so the root is a report template
               // document.
               xOptions.setSavePrettyPrint();
               xOptions.setDocumentType(ReportTemplateDocumentConfig.type);

               writer = new FileWriter( jRXmlConfigFile );

               ReportTemplateDocumentConfig reportTemplateDocument =
                       ReportTemplateDocumentConfig.Factory.newInstance();
               reportTemplateDocument.setReportTemplate( report.getConfig() );

               reportTemplateDocument.save( writer, xOptions );
               writer.close();
           } else {
               logger.info( "Problem saving report "+reportIn.getName() );
               logger.info( "Report file(" + "jrxml" + ") or report config file is/are write protected!" );
               logger.info( "Check files:"+report.getPath()+" and "+jRXmlConfigFile.getAbsolutePath() );
           }
       } else {
           // generate the xml
           String xmlData = report.getData();
           // Either file missing: both are written, creating whatever is absent and overwriting
           // whatever exists; a file that cannot be opened for writing makes FileWriter throw
           // IOException to the caller.
           FileWriter writer = new FileWriter( jRXmlFile );
           try {
               writer.write( xmlData );
           } finally {
               writer.close();
           }

           // clear out the stored data from the report, since it is saved as jrxml file
           report.setData( null );
           XmlOptions xOptions = new XmlOptions();
           xOptions.setSavePrettyPrint();
           xOptions.setDocumentType(ReportTemplateDocumentConfig.type);

           writer = new FileWriter( jRXmlConfigFile );

           ReportTemplateDocumentConfig reportTemplateDocument =
                   ReportTemplateDocumentConfig.Factory.newInstance();
           reportTemplateDocument.setReportTemplate( report.getConfig() );

           reportTemplateDocument.save( writer, xOptions );
           writer.close();
       }
   }

   /**
    * Builds the composite reports layout under projectRoot/reports, as drawn below, and returns
    * false if any folder could not be made. mkdir creates one level only, so every chain lists
    * parents before children. Folders that already exist are kept.
    */
   public boolean createReportFileSystemForCompositeProject( File projectRoot ) {
       boolean allGood = true;
      File reportsRoot = new File( projectRoot, "reports" );

       File compositeReportsRoot = new File( reportsRoot, "reports" );
      File compositeProjectReports = new File( compositeReportsRoot, "project" );
       File compositeSuiteReports = new File( compositeReportsRoot, "testsuite" );
       File compositeInterfaceReports = new File( compositeReportsRoot, "interface" );
       File compositeVirtReports = new File( compositeReportsRoot, "mockservice" );
       File compositeCaseReports = new File( compositeReportsRoot, "testcase" );
       File compositeLoadUiTestReports = new File( compositeReportsRoot, "loaduitest" );
       File compositeLoadUiTestStatisticsReports = new File( compositeReportsRoot, "loaduiteststatistics" );
       File compositeMonitorReports = new File( compositeReportsRoot, "monitor" );
       File compositeCommonReports = new File( compositeReportsRoot, "common" );
       File compositeSecurityReports = new File( compositeReportsRoot, "security" );

       File compositeSubReportsRoot = new File( reportsRoot, "subreports" );
       File compositeSubProjectReports = new File( compositeSubReportsRoot, "project" );
       File compositeSubCaseReports = new File( compositeSubReportsRoot, "testcase" );
       File compositeSubLoadUiTestReports = new File( compositeSubReportsRoot, "loaduitest" );
       File compositeSubLoadUiTestStatisticsReports = new File( compositeSubReportsRoot, "loaduiteststatistics" );
       File compositeSubSuiteReports = new File( compositeSubReportsRoot, "testsuite" );
       File compositeSubCommonReports = new File(compositeSubReportsRoot, "common");
       File compositeSubSecurityReports = new File(compositeSubReportsRoot, "security");
       File compositeReportTemplates = new File( reportsRoot, "templates" );

       // Root already there: each branch is topped up separately, so a partly built tree is
       // completed.
       if( reportsRoot.exists() ) {
           // ensureDirectory treats an existing folder as success, so only missing children are
           // created.
           if( compositeReportsRoot.exists() ) {
               // stops at the first directory that could not be created
               allGood = ensureDirectory(compositeProjectReports, "Report file system creation failed: directory for project mainreports not created")
                       && ensureDirectory(compositeInterfaceReports, "Report file system creation failed: directory for interface mainreports not created")
                       && ensureDirectory(compositeSuiteReports, "Report file system creation failed: directory for TestSuites mainreports not created")
                       && ensureDirectory(compositeVirtReports, "Report file system creation failed: directory for Virt mainreports not created")
                       && ensureDirectory(compositeMonitorReports, "Report file system creation failed: directory for monitor mainreports not created")
                       && ensureDirectory(compositeLoadUiTestReports, "Report file system creation failed: directory for load test mainreports not created")
                       && ensureDirectory(compositeLoadUiTestStatisticsReports, "Report file system creation failed: directory for load test statistics mainreports not created")
                       && ensureDirectory(compositeCaseReports, "Report file system creation failed: directory for TestCases mainreports not created")
                       && ensureDirectory(compositeCommonReports, "Report file system creation failed: directory for common mainreports not created")
                       && ensureDirectory(compositeSecurityReports, "Report file system creation failed: directory for TestCases mainreports not created");
               } else {
               // Branch missing: its root and all ten children are created in one chain; mkdir
               // returns false for an existing folder, so the chain only succeeds when every
               // folder is new.
               if( compositeReportsRoot.mkdir() && compositeProjectReports.mkdir() && compositeInterfaceReports.mkdir()
                       && compositeSuiteReports.mkdir() && compositeVirtReports.mkdir() && compositeMonitorReports.mkdir()
                       && compositeLoadUiTestReports.mkdir() && compositeLoadUiTestStatisticsReports.mkdir() && compositeCaseReports.mkdir()
                       && compositeCommonReports.mkdir() && compositeSecurityReports.mkdir() ) {
                   logger.info( "Report file system created: directories for storing mainreports." );
                   } else {
                   logger.error("Report file system creation failed: directories for mainreports not created");
                   allGood = false;
                }
           }
           if( compositeSubReportsRoot.exists() ) {
               // &= evaluates the whole && chain first and then combines it with the earlier
               // result, so a main-branch failure still yields false even when every subreport
               // folder succeeds.
               allGood &= ensureDirectory(compositeSubProjectReports, "Report file system creation failed: directory for project sub reports not created")
                       && ensureDirectory(compositeSubCaseReports, "Report file system creation failed: directory for TestCase sub reports not created")
                       && ensureDirectory(compositeSubLoadUiTestReports, "Report file system creation failed: directory for load test sub reports not created")
                       && ensureDirectory(compositeSubLoadUiTestStatisticsReports, "Report file system creation failed: directory for load test statistics sub reports not created")
                       && ensureDirectory(compositeSubSuiteReports, "Report file system creation failed: directory for TestSuite sub reports not created")
                       && ensureDirectory(compositeSubCommonReports, "Report file system creation failed: directory for common sub reports not created")
                       && ensureDirectory(compositeSubSecurityReports, "Report file system creation failed: directory for TestCases mainreports not created");
               } else {
               if( compositeSubReportsRoot.mkdir() && compositeSubLoadUiTestReports.mkdir() && compositeSubLoadUiTestStatisticsReports.mkdir() &&
                       compositeSubProjectReports.mkdir() && compositeSubCaseReports.mkdir() && compositeSubSuiteReports.mkdir() &&
                       compositeSubCommonReports.mkdir() && compositeSubSecurityReports.mkdir() ) {
                   logger.info( "Report file system created: directories for storing sub reports." );
                   } else {
                   logger.error("Report file system creation failed: directories for sub reports not created");
                   allGood = false;
               }
           }
           // The templates folder is handled on its own; its failure only clears allGood.
           if( !compositeReportTemplates.exists() ) {
               if(  compositeReportTemplates.mkdir() ) {
                   logger.info( "Report file system created: directories for storing templates." );
               } else {
                   logger.error("Report file system creation failed: directories for templates not created");
                   allGood = false;
               }
           }

       } else {
           // Nothing exists yet: the whole tree is created in one parent-first chain, and on
           // failure this branch also shows an error dialog to the user.
           if( reportsRoot.mkdir() && compositeReportsRoot.mkdir() && compositeProjectReports.mkdir()
               && compositeInterfaceReports.mkdir() && compositeSuiteReports.mkdir() && compositeVirtReports.mkdir() && compositeMonitorReports.mkdir()
               && compositeLoadUiTestReports.mkdir() && compositeLoadUiTestStatisticsReports.mkdir() && compositeCaseReports.mkdir() && compositeCommonReports.mkdir() && compositeSecurityReports.mkdir() && compositeSubReportsRoot.mkdir()
               && compositeSubLoadUiTestReports.mkdir() && compositeSubLoadUiTestStatisticsReports.mkdir() && compositeSubProjectReports.mkdir() && compositeSubCaseReports.mkdir() &&  compositeSubSuiteReports.mkdir()
               && compositeSubCommonReports.mkdir() && compositeSubSecurityReports.mkdir() && compositeReportTemplates.mkdir() ) {
               logger.info( "Reporting file system created." );
           } else {
               UISupport.showErrorMessage("File System for reports could not be created.");
               logger.error("File System for reports could not be created.");
               allGood = false;
           }
       }

       return allGood;
   }

    /**
     * True when the folder already exists or was just created; only a failed mkdir is logged with
     * errorMsg.
     */
    private boolean ensureDirectory(File dir, String errorMsg) {
        if (!dir.exists()) {
            if (!dir.mkdir()) {
                logger.error(errorMsg);
                return false;
            }
        }
        return true;
    }

    /*
       file structure is the same as for the global reports:
         [ projectroot ]/reports
             |
             -reports
             |    |
             |    -project
             |    -testsuite
             |    <etc>
             |
             -subreports
             |         |
             |         -project
             |         -testcase
             |         -loaduitest
             |         -loaduiteststatistics
             |         -testsuite
             |         <etc>
             -templates
             -settings.xml
    */

    public void saveCompositeReports( WsdlProjectPro project, File projectRoot ) throws IOException {
       // Each cached project report is written under projectRoot/reports at the path its level and
       // type select; saveCompositeReport sets that path on the model template itself before
       // saving a copy.
       File reportsRoot = new File( projectRoot, "reports" );
       File reportTemplatesDir = new File( reportsRoot, "templates" );

      // Uses the project cache, building it if needed; a report whose level is neither MAINREPORT
      // nor SUBREPORT keeps its existing path and is written there.
      TreeMap<String,ReportTemplate> reportCache = getReportsForProject(project);
      if( reportCache != null ) {
          for (ReportTemplate report :reportCache.values()) {
                 saveCompositeReport ( projectRoot.getAbsolutePath(), report );
              }
      }
       // Each project XML template gets the path reports/templates/<name>.xml, so envelope goes to
       // reports/templates/envelope.xml, and keeps that path on the model object after saving.
       for( XmlTemplate xmlTemplate : ( project.getReporting().getXmlTemplates() ) ) {
          xmlTemplate.setPath( new File( reportTemplatesDir,  xmlTemplate.getName() + ".xml" ).getAbsolutePath() );
          saveXmlTemplate( xmlTemplate );
      }
       // Settings are written last, after the report and template files.
       saveSettingsFile( project, reportsRoot );
   }

   // this is the settings file, paralleling the projectconfig for projects
   private void saveSettingsFile( WsdlProjectPro project, File localReportsRoot ) throws IOException {
       // set up object with all settings
       ReportingTypeConfig localReportingConfig = (ReportingTypeConfig)project.getReporting().getConfig().copy();
       // The copy made above is what gets cleared and written, so the project's own reporting
       // config keeps its templates and report list.
       File settingsFile = new File( localReportsRoot, "settings.xml" );
       // A failed createNewFile is only logged; canWrite is then false for a file that does not
       // exist, so the write-protected message follows.
       if( !settingsFile.exists() ) {
           if( !settingsFile.createNewFile() ) {
               logger.error( "Problem creating report setting file[ "+settingsFile.getAbsolutePath()+" ]" );
           }
       }
       if( settingsFile.canWrite() ) {
           // save it
           // clear out the stored data
           localReportingConfig.setXmlTemplates( null );
           // Reports and XML templates are removed from the copy because they are stored as
           // separate files; loadCompositeReportsAndTemplates adds them back from those files.
           localReportingConfig.setReportTemplatesArray( null );
           // FileWriter(File) writes with the platform default charset.
           FileWriter writer = new FileWriter( settingsFile );
           writer.write( localReportingConfig.xmlText() );
           writer.close();
       } else {
           logger.error("Problem saving[ write protected ] report settings file[ " + settingsFile.getAbsolutePath() + " ]");
       }
   }

   /**
    * Writes the template text only when the file is missing or writable; otherwise the template is
    * skipped and an info message is logged.
    */
   private void saveXmlTemplate( XmlTemplate xmlTemplate ) throws IOException {
       // The template's path must already be set, as saveCompositeReports does just before the
       // call.
       File xmlTemplateFile = new File( xmlTemplate.getPath() );
       if( !xmlTemplateFile.exists() || xmlTemplateFile.canWrite() ) {
           String xmlTemplateText = xmlTemplate.getValue();
           FileWriter writer = new FileWriter( xmlTemplateFile );
           writer.write( xmlTemplateText );
           writer.close();
       } else {
           logger.info("Problem[ write protected ] saving template " + xmlTemplate.getName() + " to file [ " + xmlTemplateFile.getAbsolutePath() + " ]");
       }
   }

   /*
   loads the composite project's reporting from
      [ projectroot ]
         |
         -  /reports
                |_  /reports
                |    |_  /project
                |    |_  /interface
                |    |_  /testsuite
                |    |_  /mockservice
                |    |_  /testcase
                |    |_  /loaduitest
                |    |_  /loaduiteststatistics
                |    |_  /monitor
                |    |_  <etc>
                |_  /subreports
                |    |_  /project
                |    |_  /testcase
                |    |_  /loaduitest
                |    |_  /loaduiteststatistics
                |    |_  /testsuite
                |    |_  <etc>
                |-  /templates
                |- settings.xml
         */
    public void loadCompositeReportsAndTemplates(WsdlProjectPro pro, ProjectConfig projectConfig) throws XmlException, IOException {
      // Rebuilds a composite project's reporting section from its reports folder and stores it in
      // projectConfig. When reports/settings.xml is missing nothing changes, and whatever
      // reporting config projectConfig already holds stays.
      File projectRoot = new File( pro.getPath() );
      File reportsRoot = new File( projectRoot, "reports" );
      File projectSettings = new File( reportsRoot, "settings.xml" );
      ReportingTypeConfig reportingConfig;
      if( projectSettings.exists() ) {
         TreeMap<String,ReportTemplate> reports = new TreeMap<String,ReportTemplate>();
         // Main reports and subreports share one map, and subreports are put second, so a
         // subreport named like a main report replaces it. This class applies no scope or level to
         // these templates. Loading also records file times in lastModifiedTimes, which lets
         // updateProjectReports refresh them later through sync.
         loadCompositeMainReports( pro, reports, reportsRoot );
         loadCompositeSubReports( pro, reports, reportsRoot );
         // settings.xml holds everything except reports and XML templates (see saveSettingsFile);
         // each loaded report's config is appended to it as a new entry.
         reportingConfig = ReportingTypeConfig.Factory.parse( projectSettings );
         for (ReportTemplate template : reports.values()) {
            reportingConfig.addNewReportTemplates().set( template.getConfig() );
         }
         // Templates from reports/templates carry PROJECT scope and are appended to the parsed
         // settings' template list.
         ArrayList<XmlTemplate> xtList = loadCompositeXmlTemplates( pro, reportsRoot );
         for( XmlTemplate template : xtList ) {
            reportingConfig.getXmlTemplates().addNewTemplates().set( template.getConfig() );
         }
         projectConfig.setReporting( reportingConfig );
      }
   }

    /**
     * Same reading rules as loadXmlTemplates, but with PROJECT scope and returned as a list
     * instead of going into the global map; a read failure still adds the template, without a
     * value.
     */
    private ArrayList<XmlTemplate> loadCompositeXmlTemplates( WsdlProjectPro pro, File reportsRoot ) {
         File templatesRoot = new File( reportsRoot, "templates" );
         ArrayList<XmlTemplate> xmlTemplateArray = new ArrayList<XmlTemplate>();
         if( templatesRoot.exists() && templatesRoot.isDirectory() ) {
             File[] xmlFiles = templatesRoot.listFiles( new FilenameFilter() {
                 public boolean accept(File file, String name) {
                     return name.endsWith(".xml");
                 }
             });
            if (xmlFiles != null) {
                for (File xmlFile : xmlFiles) {
                    XmlTemplate currentTemp = new XmlTemplate();
                    currentTemp.setPath( xmlFile.getAbsolutePath() );
                    currentTemp.setName(xmlFile.getName().replaceAll("\\.xml$", ""));
                    currentTemp.setScope(ScopeTypeConfig.PROJECT);
                    try {
                        StringBuilder temp = new StringBuilder();
                        BufferedReader fin = new BufferedReader(new FileReader(xmlFile));
                        String line;
                        try {
                            while ((line = fin.readLine()) != null)
                                temp.append(line).append('\n');
                        } finally {
                            fin.close();
                        }
                        currentTemp.setValue( XmlUtils.prettyPrintXml( temp.toString() ) );
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                    xmlTemplateArray.add( currentTemp );
               }
            }
         }
         return xmlTemplateArray;
    }

    /**
     * Subreport folders are read without forcing a type, so types come from each -config.xml or
     * stay UNKNOWN; all folders feed the caller's map, later folders replacing equal names.
     */
    private void loadCompositeSubReports(WsdlProjectPro pro, TreeMap<String, ReportTemplate> reports, File reportsRoot) {
        File subReportsRoot = new File( reportsRoot, "subreports" );
        File subProjectReports = new File( subReportsRoot, "project" );
        File subTestCaseReports = new File( subReportsRoot, "testcase" );
        File subLoadUiTestReports = new File( subReportsRoot, "loaduitest" );
        File subLoadUiTestStatisticsReports = new File( subReportsRoot, "loaduiteststatistics" );
        File subTestSuiteReports = new File( subReportsRoot, "testsuite" );
        File subCommonReports = new File(subReportsRoot, "common");
        File subSecurityReports = new File(subReportsRoot, "security");
        reports.putAll( loadJrxmlReports( subProjectReports ));
        reports.putAll( loadJrxmlReports( subTestCaseReports ));
        reports.putAll( loadJrxmlReports( subLoadUiTestReports ));
        reports.putAll( loadJrxmlReports( subLoadUiTestStatisticsReports ));
        reports.putAll( loadJrxmlReports( subTestSuiteReports ));
        reports.putAll( loadJrxmlReports( subCommonReports));
        reports.putAll( loadJrxmlReports( subSecurityReports));
    }

    /**
     * Each folder's reports are typed after the folder, as for global main reports; the local
     * named subReportsRoot here is the main reports/reports folder.
     */
    private void loadCompositeMainReports(WsdlProjectPro pro, TreeMap<String, ReportTemplate> reports, File reportsRoot ) {
       File subReportsRoot = new File( reportsRoot, "reports" );
      File projectReports = new File( subReportsRoot, "project" );
       File testSuiteReports = new File( subReportsRoot, "testsuite" );
       File interfaceReports = new File( subReportsRoot, "interface" );
       File virtReports = new File( subReportsRoot, "mockservice" );
       File testCaseReports = new File( subReportsRoot, "testcase" );
       File testLoadUiTestReports = new File( subReportsRoot, "loaduitest" );
       File loadUiTestStatisticsReports = new File( subReportsRoot, "loaduiteststatistics" );
       File monitorReports = new File( subReportsRoot, "monitor" );
       File commonReports = new File( subReportsRoot, "common" );
       File securityReports = new File( subReportsRoot, "security" );
      reports.putAll(loadReportsOfType( projectReports, ReportTypeConfig.PROJECT ));
       reports.putAll(loadReportsOfType( interfaceReports, ReportTypeConfig.INTERFACE ));
       reports.putAll(loadReportsOfType( testSuiteReports, ReportTypeConfig.TESTSUITE ));
       reports.putAll(loadReportsOfType( testCaseReports, ReportTypeConfig.TESTCASE ));
       reports.putAll(loadReportsOfType( testLoadUiTestReports, ReportTypeConfig.LOADUITEST ));
       reports.putAll(loadReportsOfType( loadUiTestStatisticsReports, ReportTypeConfig.LOADUITESTSTATISTICS ));
       reports.putAll(loadReportsOfType(virtReports, ReportTypeConfig.MOCKSERVICE));
       reports.putAll(loadReportsOfType(monitorReports, ReportTypeConfig.MONITOR));
       reports.putAll(loadReportsOfType(commonReports, ReportTypeConfig.COMMON));
       reports.putAll(loadReportsOfType(securityReports, ReportTypeConfig.SECURITYTESTCASE));
    }

   /**
    * The next getReportsForProject for that name rebuilds the map from the model.
    */
   public void removeProjectReports ( String projectName ) {
      projectReportsCache.remove( projectName );
   }

   /**
    * Path of the home tree only; a code root set through JRCodeTemplates is not reflected.
    */
   public String getReportsPath() {
      return homeReportsDir.getAbsolutePath();
   }

   /**
    * Recomputes the report's composite path from its level and type, stores it on the template,
    * then deletes the .jrxml and its sidecar when present; the delete results are not checked.
    */
   public void deleteCompositeReport( ReportTemplate report, String projectPath ) {
       if (report == null) {
           return;
       }
       // MAINREPORT and SUBREPORT are distinct values, so at most one of the two path setters
       // runs; a report with neither level keeps its current path.
       if( ReportLevelTypesConfig.MAINREPORT.equals( report.getReportLevel() ) ) {
            setMainReportPath( report, new File( projectPath, "reports" ) );
            }
       if( ReportLevelTypesConfig.SUBREPORT.equals( report.getReportLevel() ) ) {
            setSubReportPath( report, new File( projectPath, "reports" ) );
            }

       File jRxmlFile = new File(report.getPath());
       if (jRxmlFile.exists()) {jRxmlFile.delete();}
       // The sidecar name is derived as in loadReportConfig.
       File configFile = new File(jRxmlFile.getAbsolutePath().replace(".jrxml", configSuffix));
       if (configFile.exists()) {configFile.delete();}
       
   }

    /**
     * Does nothing for non-composite projects. The old report's files are removed before the new
     * one is written, so when both resolve to the same path the freshly written files remain. A
     * save failure is printed and not passed on.
     */
    public void fixCompositeReport(WsdlProjectPro project, ReportTemplate newReport, ReportTemplate oldReport) {
        if (!project.isComposite()) {
            return;
        }
        deleteCompositeReport(oldReport, project.getPath());
        try {
            saveCompositeReport(project.getPath(), newReport);
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
    }

    /**
     * Sets the composite path on the given template itself, so the model object points into
     * projectPath/reports afterwards, then hands it to saveReport, which writes a copy.
     */
    private void saveCompositeReport( String projectPath, ReportTemplate report ) throws IOException {
       File reportsRoot = new File( projectPath, "reports" );
       if( ReportLevelTypesConfig.MAINREPORT.equals( report.getReportLevel() ) ) {
            setMainReportPath( report, reportsRoot );
        }
       if( ReportLevelTypesConfig.SUBREPORT.equals( report.getReportLevel() ) ) {
            setSubReportPath( report, reportsRoot );
        }
        saveReport (report);
    }

    /**
     * Sets the path subreports/<type folder>/<name>.jrxml under reportsRoot from the numeric type
     * value; a type with no subreport folder falls to default and the path is left unchanged.
     */
    private void setSubReportPath(ReportTemplate report, File reportsRoot) {
       File compositeSubReportsRoot = new File( reportsRoot, "subreports" );
       File compositeSubProjectReports = new File( compositeSubReportsRoot, "project" );
       File compositeSubCaseReports = new File( compositeSubReportsRoot, "testcase" );
       File compositeSubLoadUiTestReports = new File( compositeSubReportsRoot, "loaduitest" );
       File compositeSubLoadUiTestStatisticsReports = new File( compositeSubReportsRoot, "loaduiteststatistics" );
       File compositeSubSuiteReports = new File( compositeSubReportsRoot, "testsuite" );
       File compositeSubCommonReports = new File(compositeSubReportsRoot, "common");
       File compositeSubSecurityReports = new File(compositeSubReportsRoot, "security");
       // report type values as numbered in the report type schema
       switch (report.getReportType().intValue()) {
          case 1: // project
             // A type-1 subreport named Details under /p/reports gets
             // /p/reports/subreports/project/Details.jrxml.
             report.setPath( new File( compositeSubProjectReports, report.getName() + ".jrxml" ).getAbsolutePath() );
            break;
          case 2: // testsuite
             report.setPath( new File( compositeSubSuiteReports, report.getName() + ".jrxml" ).getAbsolutePath() );
            break;
          case 3: // testcase
             report.setPath( new File( compositeSubCaseReports, report.getName() + ".jrxml" ).getAbsolutePath() );
            break;
          case 4: // loaduitest
             report.setPath( new File( compositeSubLoadUiTestReports, report.getName() + ".jrxml" ).getAbsolutePath() );
            break;
          case 5: // loaduiteststatistics
             report.setPath( new File( compositeSubLoadUiTestStatisticsReports, report.getName() + ".jrxml" ).getAbsolutePath() );
             break;
          case 11: // common
              report.setPath( new File( compositeSubCommonReports, report.getName() + ".jrxml" ).getAbsolutePath() );
              break;
           case 12: // security
               report.setPath( new File( compositeSubSecurityReports, report.getName() + ".jrxml" ).getAbsolutePath() );
               break;
           default:
               break;
             }
    }

    /**
     * Main-report counterpart of setSubReportPath, with extra folders for interface, monitor and
     * mockservice; types not listed keep their path.
     */
    private void setMainReportPath(ReportTemplate report, File reportsRoot ) {
       File compositeSubReportsRoot = new File( reportsRoot, "reports" );
       File compositeProjectReports = new File( compositeSubReportsRoot, "project" );
       File compositeTestSuiteReports = new File( compositeSubReportsRoot, "testsuite" );
       File compositeInterfaceReports = new File( compositeSubReportsRoot, "interface" );
       File compositeVirtReports = new File( compositeSubReportsRoot, "mockservice" );
       File compositeCaseReports = new File( compositeSubReportsRoot, "testcase" );
       File compositeLoadUiTestReports = new File( compositeSubReportsRoot, "loaduitest" );
       File compositeLoadUiTestStatisticsReports = new File( compositeSubReportsRoot, "loaduiteststatistics" );
       File compositeMonitorReports = new File( compositeSubReportsRoot, "monitor" );
       File compositeCommonReports = new File( compositeSubReportsRoot, "common" );
       File compositeSecuityReports = new File( compositeSubReportsRoot, "security" );
       // report type values as numbered in the report type schema
       switch (report.getReportType().intValue()) {
          case 1: // project
             // A project-type report Summary under /p/reports gets
             // /p/reports/reports/project/Summary.jrxml.
             report.setPath( new File( compositeProjectReports, report.getName() + ".jrxml" ).getAbsolutePath() );
            break;
          case 2: // testsuite
             report.setPath( new File( compositeTestSuiteReports, report.getName() + ".jrxml" ).getAbsolutePath() );
            break;
          // Case labels are not in numeric order; the value alone picks the folder.
          case 9: // interface
             report.setPath( new File( compositeInterfaceReports, report.getName() + ".jrxml" ).getAbsolutePath() );
            break;
          case 7: // monitor
              report.setPath( new File( compositeMonitorReports, report.getName() + ".jrxml" ).getAbsolutePath() );
              break;
          case 8: // mockservice
              report.setPath( new File( compositeVirtReports, report.getName() + ".jrxml" ).getAbsolutePath() );
              break;
          case 3: // testcase
             report.setPath( new File( compositeCaseReports, report.getName() + ".jrxml" ).getAbsolutePath() );
            break;
          case 4: // loaduitest
             report.setPath( new File( compositeLoadUiTestReports, report.getName() + ".jrxml" ).getAbsolutePath() );
            break;
          case 5: // loaduiteststatistics
             report.setPath( new File( compositeLoadUiTestStatisticsReports, report.getName() + ".jrxml" ).getAbsolutePath() );
             break;
          case 11: // common
              report.setPath( new File( compositeCommonReports, report.getName() + ".jrxml" ).getAbsolutePath() );
              break;
           case 12: // security
               report.setPath( new File( compositeSecuityReports, report.getName() + ".jrxml" ).getAbsolutePath() );
               break;
           default:
               break;
            }
    }
}
