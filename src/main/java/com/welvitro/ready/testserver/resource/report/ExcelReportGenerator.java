/*
 * Builds one worksheet in a caller-supplied workbook from a TestJobReport: a bold key/value
 * summary block at the top, two blank rows, a header row, then one row per test step, each test
 * case's steps followed by a case total row. Project and test suite jobs also get a suite total
 * row after each suite's cases. Security test jobs write one row per security scan instead of per
 * step and insert a Scan column, which moves Status, Total Time and Message one column right. The
 * three cell styles are created once per call and passed down. Each helper takes the next free row
 * index and returns the index after what it wrote.
 */
package com.welvitro.ready.testserver.resource.report;

import com.welvitro.ready.testserver.models.SecurityScan;
import com.welvitro.ready.testserver.models.SecurityScanRequestResults;
import com.welvitro.ready.testserver.models.TestCaseResultReport;
import com.welvitro.ready.testserver.models.TestJobReport;
import com.welvitro.ready.testserver.models.TestJobSummary.JobTypeEnum;
import com.welvitro.ready.testserver.models.TestStepResultReport;
import com.welvitro.ready.testserver.models.TestSuiteResultReport;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelReportGenerator {

    /**
     * Excel number format codes; an m next to h is read as minutes, elsewhere as month.
     */
    private static final String DATE_TIME_FORMAT = "m/d/yy h:mm";
    private static final String TIME_FORMAT = "h:mm:ss";
    /**
     * Covers column indexes 0 to 8, which is the widest header row, the nine columns of a security
     * test job.
     */
    private static final int AUTO_SIZE_COLUMN_COUNT = 9;

    private ExcelReportGenerator() {
    }

    /**
     * Creates an Excel report for the provided test job report and writes it to the existing workbook.
     *
     * @param workbook The existing {@code XSSFWorkbook} to which the report will be written.
     * @param report   The test job report containing the test data to be included in the report.
     */
    public static void createExcelReport(XSSFWorkbook workbook, TestJobReport report) {
        // The safe name swaps characters that sheet names cannot hold and shortens it to the sheet
        // name limit; POI rejects a second sheet with the same name, so two reports for one
        // project cannot share a workbook.
        XSSFSheet sheet = workbook.createSheet(WorkbookUtil.createSafeSheetName(report.getProjectName()));

        CreationHelper creationHelper = workbook.getCreationHelper();

        // The bold style has no wrap or number format; it is used for summary keys, headers and
        // total cells.
        CellStyle bold = workbook.createCellStyle();
        CellStyle dateStyle = workbook.createCellStyle();
        dateStyle.setWrapText(true);
        dateStyle.setDataFormat(creationHelper.createDataFormat().getFormat(DATE_TIME_FORMAT));
        CellStyle timeStyle = workbook.createCellStyle();
        timeStyle.setWrapText(true);
        timeStyle.setDataFormat(creationHelper.createDataFormat().getFormat(TIME_FORMAT));

        XSSFFont boldFont = workbook.createFont();
        boldFont.setBold(true);
        boldFont.setFontName("Arial");
        boldFont.setFontHeightInPoints((short) 10);
        bold.setFont(boldFont);

        // The summary returns the row where the job table must start, already past the blank gap.
        int currentRow = writeSummarySection(report, sheet, bold, dateStyle);

        writeJobSection(report, sheet, bold, timeStyle, currentRow);

        autoSizeColumns(sheet);
    }

    /**
     * Iterates over the provided list of pairs and writes the key-value pairs to the sheet, starting from the specified
     * row index.
     *
     * The first item in a row is the key, and the second is the value. The value can be a string, a number, or a date.
     * The method applies a bold style to the key cell and a date format to the value cell when the value is a date.
     *
     * @param pairs     The list containing the key-value pairs to be written.
     * @param sheet     The sheet in which the key-value pairs will be written.
     * @param boldStyle The style to be applied to the key cell.
     * @param dateStyle The style to be applied to date value cells.
     * @param rowNumber The row index from which writing will start.
     * @return The next value of the row index where data should be written.
     */
    private static int writeKeyValueRows(List<Pair<String, Object>> pairs, XSSFSheet sheet, CellStyle boldStyle, CellStyle dateStyle, int rowNumber) {
        int currentRow = rowNumber;

        for (Pair<String, Object> pair : pairs) {
            Row row = sheet.createRow(currentRow++);

            Cell keyCell = row.createCell(0);
            keyCell.setCellStyle(boldStyle);
            keyCell.setCellValue(pair.getKey());

            Cell valueCell = row.createCell(1);
            Object value = pair.getValue();
            // Any other value type, null included, leaves the value cell created but blank.
            if (value instanceof String) {
                valueCell.setCellValue((String) value);
            } else if (value instanceof Number) {
                // Numbers are stored as doubles, so millisecond totals become numeric cells that
                // Excel can sum.
                valueCell.setCellValue(((Number) value).doubleValue());
            } else if (value instanceof Date) {
                valueCell.setCellValue((Date) value);
                valueCell.setCellStyle(dateStyle);
            }
        }

        return currentRow;
    }

    /**
     * Creates a list of key-value pairs summarizing the provided report data.
     *
     * @param report The test job report containing the report data.
     * @return A list containing the summary data.
     */
    private static List<Pair<String, Object>> buildSummaryPairs(TestJobReport report) {
        // The ArrayList copy makes the list growable for the adds below; a missing start time
        // yields a null value, which writeKeyValueRows leaves as a blank cell.
        List<Pair<String, Object>> pairs = new ArrayList<>(List.of(
            Pair.of("Project",                 report.getProjectName()),
            Pair.of("Date",                    report.getStartTime() == null ? null : new Date(report.getStartTime())),
            Pair.of("Queue Time (ms)",         report.getQueueTime()),
            Pair.of("Total Time (ms)",         report.getTotalTime())
        ));

        // Security jobs show only the security test name; other jobs show suite, case and tags,
        // with "*" standing in for any that are unset.
        if (isJobTypeIn(report, JobTypeEnum.SECURITY_TEST)) {
            pairs.add(Pair.of("Security Test Name", report.getExecutionParameters().getSecurityTestName()));
        } else {
            pairs.addAll(List.of(
                Pair.of("TestSuite Name", StringUtils.defaultString(report.getExecutionParameters().getTestSuiteName(), "*")),
                Pair.of("TestCase Name" , StringUtils.defaultString(report.getExecutionParameters().getTestCaseName(), "*")),
                Pair.of("Tags"          , ObjectUtils.defaultIfNull(report.getExecutionParameters().getTags(), "*"))
            ));
        }

        pairs.addAll(List.of(
            Pair.of("Status",              report.getStatus().getValue()),
            Pair.of("Message",             report.getMessage())
        ));
        return pairs;
    }

    private static int writeSummarySection(TestJobReport report, XSSFSheet sheet, CellStyle boldStyle, CellStyle dateStyle) {
        List<Pair<String, Object>> pairs = buildSummaryPairs(report);
        int lastRowIndex = 0;
        lastRowIndex = writeKeyValueRows(pairs, sheet, boldStyle, dateStyle, lastRowIndex);
        // Skips two rows: a non-security report has nine summary pairs in rows 0 to 8, so the next
        // free row is 9, the header goes to row 11, and rows 9 and 10 stay empty.
        return lastRowIndex + 2;
    }

    private static void writeJobSection(TestJobReport report, XSSFSheet sheet, CellStyle boldStyle, CellStyle timeStyle, int currentRowIndex) {
        int rowIndex = currentRowIndex;
        // The header takes the given row and the data rows start on the row after it.
        writeHeaderRow(sheet, boldStyle, rowIndex++, report.getJobType());
        writeSuiteRows(report, sheet, boldStyle, timeStyle, rowIndex);
    }

    private static void writeHeaderRow(XSSFSheet sheet, CellStyle boldStyle, int rowNumber, JobTypeEnum jobType) {
        int curCell = 0;
        // Header columns: 0 timestamp, 1 to 4 names and step type, then Status, Total Time and
        // Message at 5 to 7, or at 6 to 8 after the Scan column.
        List<String> headers = new ArrayList<>(List.of("TimeStamp", "TestSuite Name", "TestCase Name", "TestStep Name", "TestStep Type"));
        if (jobType == JobTypeEnum.SECURITY_TEST) {
            headers.add("Scan");
        }
        headers.addAll(List.of("Status","Total Time (ms)","Message"));

        Row headerRow = sheet.createRow(rowNumber);

        for (String cellValue : headers) {
            Cell cell = headerRow.createCell(curCell++);
            cell.setCellStyle(boldStyle);
            cell.setCellValue(cellValue);
        }
    }

    private static void writeSuiteRows(TestJobReport report, XSSFSheet sheet, CellStyle boldStyle, CellStyle timeStyle, int currentRowIndex) {
        int rowIndex = currentRowIndex;
        // Order per suite: for each case, its step rows then its case total row; the suite total
        // row comes after all of that suite's cases.
        for (TestSuiteResultReport testSuiteReport : report.getTestSuiteResultReports()) {
            for (TestCaseResultReport testCaseReport : testSuiteReport.getTestCaseResultReports()) {
                for (TestStepResultReport testStepReport : testCaseReport.getTestStepResultReports()) {
                    rowIndex = writeStepRows(report, sheet, timeStyle, rowIndex, testSuiteReport, testCaseReport, testStepReport);
                }
                rowIndex = writeCaseRow(sheet, boldStyle, rowIndex, testSuiteReport, testCaseReport, report.getJobType());
            }

            if (isJobTypeIn(report, JobTypeEnum.PROJECT, JobTypeEnum.TEST_SUITE)) {
                rowIndex = writeSuiteRow(sheet, boldStyle, rowIndex, testSuiteReport, report.getJobType());
            }
        }
    }

    /**
     * Enum constants are singletons, so == comparison tests membership.
     */
    private static boolean isJobTypeIn(TestJobReport report, JobTypeEnum... jobTypes) {
        for (JobTypeEnum jobType : jobTypes) {
            if (report.getJobType() == jobType) {
                return true;
            }
        }
        return false;
    }

    private static int writeStepRows(TestJobReport report, XSSFSheet sheet, CellStyle timeStyle, int rowIndex, TestSuiteResultReport testSuiteReport, TestCaseResultReport testCaseReport, TestStepResultReport testStepReport) {
        // A step whose scan list is empty writes no row of its own in a security job.
        if (isJobTypeIn(report, JobTypeEnum.SECURITY_TEST)) {
            for (SecurityScan scan : testStepReport.getSecurityScans()) {
                rowIndex = writeSecurityScanRow(sheet, timeStyle, rowIndex, testSuiteReport, testCaseReport, testStepReport, scan);
            }
        }
        else {
            rowIndex = writeStepRow(sheet, timeStyle, rowIndex, testSuiteReport, testCaseReport, testStepReport, report.getJobType());
        }
        return rowIndex;
    }

    private static int writeSecurityScanRow(XSSFSheet sheet, CellStyle timeStyle, int rowIndex, TestSuiteResultReport testSuiteReport, TestCaseResultReport testCaseReport, TestStepResultReport testStepReport, SecurityScan scan) {
        Row row = sheet.createRow(rowIndex++);

        // Uses the timestamp of the first request result that has timings; with none, column 0 is
        // not created.
        Long timeStamp = findFirstTimeStamp(scan);
        if (timeStamp != null) {
            Cell cell = row.createCell(0);
            cell.setCellStyle(timeStyle);
            cell.setCellValue(new Date(timeStamp));
        }

        int column = writeNameCells(testSuiteReport, testCaseReport, testStepReport, row);

        // Scan type, status and scan time go to columns 5, 6 and 7, matching the security header;
        // messages go to column 8.
        row.createCell(column++).setCellValue(scan.getCheckType());
        row.createCell(column++).setCellValue(scan.getStatus().getValue());
        row.createCell(column++).setCellValue(scan.getTotalSecurityScanTime());

        List<String> messages = collectScanMessages(scan);
        writeMessages(sheet, row, column, messages);

        return rowIndex;
    }

    private static Long findFirstTimeStamp(SecurityScan scan) {
        // orEmpty turns a null request result list into an empty loop.
        for (SecurityScanRequestResults requestResult : orEmpty(scan.getSecurityScanRequestResults())) {
            if (requestResult.getRequestTimings() != null) {
                return requestResult.getRequestTimings().getTimeStamp();
            }
        }

        return null;
    }

    private static void writeMessages(XSSFSheet sheet, Row row, int column, List<String> messages) {
        if (!messages.isEmpty()) {
            Cell messageCell = row.createCell(column);

            //Messages join
            String messagesJoined = String.join("\n", messages);
            // Height scales with the line count: three messages joined by two newlines give three
            // times the default row height, and newlines inside a message are counted as well.
            row.setHeightInPoints((org.springframework.util.StringUtils.countOccurrencesOf(messagesJoined, "\n") + 1) * sheet.getDefaultRowHeightInPoints());
            messageCell.setCellValue(messagesJoined);
        }
    }

    private static int writeNameCells(TestSuiteResultReport testSuiteReport, TestCaseResultReport testCaseReport, TestStepResultReport testStepReport, Row row) {
        // Column 0 holds the timestamp, so names start at 1; the return value is 5, the first
        // column after the step type.
        int column = 1;
        row.createCell(column++).setCellValue(testSuiteReport.getTestSuiteName());
        row.createCell(column++).setCellValue(testCaseReport.getTestCaseName());
        row.createCell(column++).setCellValue(testStepReport.getTestStepName());
        row.createCell(column++).setCellValue(testStepReport.getTestStepType());

        return column;
    }

    private static List<String> collectScanMessages(SecurityScan scan) {
        List<SecurityScanRequestResults> results = scan.getSecurityScanRequestResults();

        // A null result list gives an empty list, result entries with null message lists are
        // skipped, and the rest are flattened in result order.
        return (results != null) ? results.stream().map(SecurityScanRequestResults::getMessages).filter(Objects::nonNull).flatMap(Collection::stream).collect(Collectors.toList()) : Collections.emptyList();
    }

    private static List<String> getStepMessages(TestStepResultReport testStepReport) {
        // A null message list becomes empty, so writeMessages writes no cell.
        return Objects.requireNonNullElse(testStepReport.getMessages(), Collections.emptyList());
    }

    private static int writeStepRow(XSSFSheet sheet, CellStyle timeStyle, int rowIndex, TestSuiteResultReport testSuiteReport, TestCaseResultReport testCaseReport, TestStepResultReport testStepReport, JobTypeEnum jobType) {
        Row row = sheet.createRow(rowIndex++);

        Cell cell = row.createCell(0);
        // Column 0 is always created but gets a value and time style only when the step has
        // request timings.
        if (testStepReport.getRequestTimings() != null) {
            cell.setCellStyle(timeStyle);
            cell.setCellValue(new Date(testStepReport.getRequestTimings().getTimeStamp()));
        }

        int column = writeNameCells(testSuiteReport, testCaseReport, testStepReport, row);

        // For a security job, column 5 is skipped so Status lines up under its header at 6.
        if (jobType == JobTypeEnum.SECURITY_TEST) {
            column++;
        }

        // For other jobs, status goes to 5, total time to 6 and messages to 7.
        row.createCell(column++).setCellValue(testStepReport.getAssertionStatus().getValue());
        row.createCell(column++).setCellValue(testStepReport.getTotalTestStepTime());

        // Step messages go only into non-security rows; security jobs take their messages from
        // scan rows.
        if (jobType != JobTypeEnum.SECURITY_TEST) {
            writeMessages(sheet, row, column, getStepMessages(testStepReport));
        }

        return rowIndex;
    }

    private static <T> Collection<T> orEmpty(Collection<T> collection) {
        return Objects.requireNonNullElse(collection, Collections.emptyList());
    }

    /**
     * Suite name goes to column 1; the time cell is written only when the suite total is present.
     */
    private static int writeSuiteRow(XSSFSheet sheet, CellStyle boldStyle, int currentRowIndex, TestSuiteResultReport testSuiteReport, JobTypeEnum jobType) {
        int rowIndex = currentRowIndex;
        Row rowSuite = sheet.createRow(rowIndex++);
        rowSuite.createCell(1).setCellValue(testSuiteReport.getTestSuiteName());
        if (testSuiteReport.getTotalTestSuiteTime() != null) {
            Cell cell = rowSuite.createCell(getTimeColumnIndex(jobType));
            cell.setCellValue(testSuiteReport.getTotalTestSuiteTime());
            cell.setCellStyle(boldStyle);
        }

        return rowIndex;
    }

    private static int writeCaseRow(XSSFSheet sheet, CellStyle boldStyle, int currentRowIndex, TestSuiteResultReport testSuiteReport, TestCaseResultReport testCaseReport, JobTypeEnum jobType) {
        int rowIndex = currentRowIndex;
        Row rowCase = sheet.createRow(rowIndex++);
        rowCase.createCell(1).setCellValue(testSuiteReport.getTestSuiteName());
        rowCase.createCell(2).setCellValue(testCaseReport.getTestCaseName());
        // The case total is written without a null check, unlike the suite total.
        Cell cell = rowCase.createCell(getTimeColumnIndex(jobType));
        cell.setCellValue(testCaseReport.getTotalTestCaseTime());
        cell.setCellStyle(boldStyle);

        return rowIndex;
    }

    private static int getTimeColumnIndex(JobTypeEnum jobType) {
        // Index of the Total Time (ms) header: 6 normally, 7 when the Scan column is present.
        return jobType == JobTypeEnum.SECURITY_TEST ? 7 : 6;
    }

    private static void autoSizeColumns(XSSFSheet sheet) {
        // Autosizing runs after all rows exist so widths fit every value written above.
        for (int i = 0; i < AUTO_SIZE_COLUMN_COUNT; i++) {
            sheet.autoSizeColumn(i);
        }
    }

}
