/*
 * Shows an estimated price for running the test's enabled cloud agents, and holds back the test
 * start until the user confirms. The constructor clears the result's allow-start flag, and only OK
 * sets it again. beforeShow starts a background thread that fills the details table. For each
 * provider agent it asks a pricing web service, then hands each row and the final total to the
 * Swing thread. DetailsPanel expands or collapses that table and resizes the dialog to match. The
 * "do not show again" checkbox added beside the buttons is read back through getShowAgain.
 */
package com.eviware.loadui.ui.view.agent;

import com.eviware.soapui.impl.wsdl.actions.iface.AbstractSwingAction;
import com.eviware.soapui.impl.wsdl.actions.project.FlatDialog;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.load.facade.CheckStartTestResult;
import com.welvitro.load.facade.LoadTestFacade;
import com.welvitro.load.facade.agent.LoadCloudAgent;
import com.welvitro.load.impl.facade.agent.LoadAmazonAgentImpl;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.codec.binary.Hex;
import org.apache.commons.io.IOUtils;

public class CloudPriceDialog extends FlatDialog {

    private final static MessageSupport messages = MessageSupport.getMessages(CloudPriceDialog.class);

    /**
     * Passed to the superclass as the help link, with its own label.
     */
    private static final String AMAZON_EC2_PRICING_WEB_PAGE_URL = "https://aws.amazon.com/ec2/pricing";

    private static final int DIALOG_WIDTH = 500;
    /**
     * Extra height added to the dialog while the details table is expanded.
     */
    private static final int TABLE_HEIGHT = 150;

    private final LoadTestFacade loadTestFacade;
    private final CheckStartTestResult result;

    private final JLabel headerLabel = new JLabel();
    private final JLabel priceLabel = new JLabel();
    private final JLabel footerLabel = new JLabel();

    private JPanel mainPanel;

    private JCheckBox checkBox;
    /**
     * Assigned by the DetailsPanel constructor, so buildContent must run before the calculation
     * thread started in beforeShow uses it.
     */
    private DetailsPanel.DetailsTableModel tableModel;

    public CloudPriceDialog(LoadTestFacade loadTestFacade, CheckStartTestResult result)
    {
        super(messages.get("CloudPriceDialog.Caption"),
                messages.get("CloudPriceDialog.Description"),
                AMAZON_EC2_PRICING_WEB_PAGE_URL,
                messages.get("CloudPriceDialog.Help.Label"), true);

        setOkButtonLabel(messages.get("CloudPriceDialog.Continue.Label"));

        this.loadTestFacade = loadTestFacade;
        this.result = result;
        // Start stays blocked unless OK is pressed; closing or cancelling leaves the flag false.
        this.result.setAllowStart(false);
    }

    @Override
    protected Component buildContent() {
        mainPanel = UISupport.createEmptyPanel(8, 8, 8, 8);
        mainPanel.setLayout(new MigLayout("wrap1", "0[grow, fill]0", "0[]8[]8[]8[]0"));

        headerLabel.setText(messages.get("CloudPriceDialog.Header.Label"));
        headerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        // The header's preferred width of 500 is what sets the dialog's width.
        headerLabel.setPreferredSize(new Dimension(DIALOG_WIDTH, 10));
        mainPanel.add(headerLabel);

        // A single space gives the 40-point label its line height before the price arrives, so the
        // layout does not jump when the text changes.
        priceLabel.setText(" ");
        priceLabel.setFont(new Font("Dialog", Font.PLAIN, 40));
        priceLabel.setHorizontalAlignment(SwingConstants.CENTER);
        mainPanel.add(priceLabel);

        footerLabel.setText(messages.get("CloudPriceDialog.Footer.Label"));
        footerLabel.setHorizontalAlignment(SwingConstants.CENTER);
        mainPanel.add(footerLabel);

        mainPanel.add(new DetailsPanel());

        return mainPanel;
    }

    @Override
    protected void modifyButtons() {
        checkBox = new JCheckBox(messages.get("CloudPriceDialog.DoNotShowAgain"));
        // checkBoxPanel is inherited from the superclass; the checkbox exists only after this hook
        // has run.
        checkBoxPanel.add(checkBox);
    }

    @Override
    protected boolean handleOk() {
        result.setAllowStart(true);
        return true;
    }

    @Override
    protected void beforeShow() {
        super.beforeShow();

        // The price lookup does network calls, so it runs off the Swing thread; calculate posts
        // every UI change back with invokeLater.
        Thread calcThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Short delay before calculating; an interruption just cuts the wait short.
                    Thread.sleep(100);
                } catch (InterruptedException e) { }
                tableModel.calculate();
            }
        });
        calcThread.start();
    }

    /**
     * Returns "Show again" flag. If true the dialog should be shown next time.
     */
    public boolean getShowAgain() {
        // The inverse of the checkbox, so it needs modifyButtons to have created the checkbox.
        return !checkBox.isSelected();
    }

    /**
     * A header row with a filler label and the Details toggle button, plus a details panel with a
     * caption, the column header and the scrolling table. The details panel is added to this panel
     * or removed from it on each toggle.
     */
    private class DetailsPanel extends JPanel {

        private boolean opened = false;
        private JButton detailsButton = new JButton(new DetailsAction());
        private JPanel detailsTable;
        private int defaultHeight = 0;
        private JLabel tableHeader;

        public DetailsPanel() {
            super(new MigLayout("wrap 1", "0[grow, fill]0", "0[]0[grow, fill]0"));

            JPanel headerPanel = new JPanel(new MigLayout("wrap 2", "0[grow, fill]0[]0", "0[]0"));
            JLabel fillerLabel = new JLabel();
            headerPanel.add(fillerLabel);
            headerPanel.add(detailsButton);
            add(headerPanel);

            detailsTable = new JPanel(new MigLayout("wrap 1", "0[grow, fill]0", "0[]8[]0[]0"));
            tableHeader = new JLabel();
            detailsTable.add(tableHeader);

            tableModel = new DetailsTableModel();
            JTable table = new JTable(tableModel);
            detailsTable.add(table.getTableHeader());

            JScrollPane scrollPane = new JScrollPane(table);
            scrollPane.getViewport().setBackground(GlobalStyles.defaultPanelBackgroundColor());
            detailsTable.add(scrollPane);

            // Starts collapsed: defaultHeight is still 0, so no resize happens, and removing a
            // panel that was never added does nothing.
            close();
        }

        public class DetailsAction extends AbstractSwingAction<Object> {

            public DetailsAction() {
                super("Details", null, null);
            }

            @Override
            public void actionPerformed(ActionEvent arg0, Object obj) {
                // Toggles between the two states on each click.
                if ( opened ) {
                    close();
                }
                else {
                    open();
                }
            }
        }

        private void open() {
            opened = true;
            detailsButton.setIcon(UISupport.createImageIcon("/pop-down-close.png"));
            // Remembers the height before growing, so close can restore it exactly; for example,
            // 300 becomes 450 and then goes back to 300.
            defaultHeight = CloudPriceDialog.this.getHeight();
            CloudPriceDialog.this.setSize(new Dimension(CloudPriceDialog.this.getWidth(), defaultHeight + TABLE_HEIGHT));
            add(detailsTable);

            // updateUI forces a relayout after adding the panel.
            mainPanel.updateUI();
        }

        private void close() {
            opened = false;
            detailsButton.setIcon(UISupport.createImageIcon("/pop-down-open.png"));
            // Skips the resize before the panel has ever been opened.
            if (defaultHeight > 0) {
                CloudPriceDialog.this.setSize(new Dimension(CloudPriceDialog.this.getWidth(), defaultHeight));
            }
            remove(detailsTable);

            mainPanel.updateUI();
        }

        /**
         * Keeps its own rows in tableData instead of DefaultTableModel's vector. tableData is only
         * changed on the Swing thread, through invokeLater from calculate.
         */
        private class DetailsTableModel extends DefaultTableModel {
            private List<RowData> tableData = new ArrayList<RowData>();

            @Override
            public int getRowCount() {
                // The DefaultTableModel constructor calls getRowCount before this class's field
                // initialiser has run, so tableData can still be null here.
                if ( tableData == null ) {
                    return 0;
                }
                return tableData.size();
            }

            @Override
            public int getColumnCount() {
                return 4;
            }

            @Override
            public String getColumnName(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return messages.get("CloudPriceDialog.RegionColumn.Label");
                    case 1:
                        return messages.get("CloudPriceDialog.InstanceTypeColumn.Label");
                    case 2:
                        return messages.get("CloudPriceDialog.InstanceCountColumn.Label");
                    case 3:
                        return messages.get("CloudPriceDialog.SumColumn.Label");
                    default:
                        return "";
                }
            }

            /**
             * The count column is declared Integer so the table renders it as a number.
             */
            @Override
            public Class<?> getColumnClass(int columnIndex) {
                switch (columnIndex) {
                    case 0:
                        return String.class;
                    case 1:
                        return String.class;
                    case 2:
                        return Integer.class;
                    case 3:
                        return Double.class;
                    default:
                        return String.class;
                }
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                // The table is read-only.
                return false;
            }

            @Override
            public Object getValueAt(int row, int columnIndex) {
                RowData data = tableData.get(row);
                switch (columnIndex) {
                    case 0:
                        return data.region;
                    case 1:
                        return data.instanceType;
                    case 2:
                        return data.count;
                    case 3:
                        return data.price;
                    default:
                        return null;
                }
            }


            /**
             * One row per enabled cloud agent: region, instance type, number of instances, and
             * price for the whole run.
             */
            private class RowData {
                private String region;
                private String instanceType;
                private int count;
                private float price;
            }

            /**
             * Converts the test duration to whole hours and builds one row per enabled agent.
             * Provider agents are priced through the web service, and after the first failed
             * lookup every later agent gets 0 without a call. Other agents show "unknown" and 0.
             * The total is summed on this thread and shown at the end, or shown as unknown if any
             * lookup failed.
             */
            private void calculate() {

                // Runs on the calculating thread; the rows and labels change on the Swing thread.
                SwingUtilities.invokeLater(() -> priceLabel.setText(messages.get("CloudPriceDialog.Calculating")));

                int durationInHours = 1;

                // Set duration
                if ( loadTestFacade.getDuration() > 0 ) {
                    // Rounds up to whole hours, treating the duration as seconds: 5400 gives 1.5
                    // and then 2 hours. A duration of 0 or less keeps the 1-hour default.
                    durationInHours = (int)Math.ceil(loadTestFacade.getDuration() / 3600.0);
                }

                float totalPrice = 0f;
                boolean hasErrors = false;

                for ( LoadCloudAgent agent : loadTestFacade.getCloudAgents().getAgentList() ) {

                    // Check if agent is enabled
                    if ( !agent.getAgentEnabled() ) {
                        continue;
                    }

                    RowData data = new RowData();
                    data.count = agent.getNumberOfAgents();

                    // Check agent's provider type
                    if ( agent instanceof LoadAmazonAgentImpl ) {

                        LoadAmazonAgentImpl amazonAgent = (LoadAmazonAgentImpl)agent;
                        data.region = amazonAgent.getRegion();
                        data.instanceType = amazonAgent.getInstanceType();

                        // After one failure, further lookups are skipped and the price falls back
                        // to 0.
                        if ( !hasErrors ) {
                            // Calculate price using private service
                            try {
                                data.price = calculateAmazonPrice( amazonAgent, durationInHours );
                            }
                            // In case of error set data.price to 0f, set hasError to true and show message box
                            catch ( Exception e ) {
                                UISupport.showErrorMessage( e.getMessage() );

                                hasErrors = true;
                                data.price = 0f;
                            }
                        }
                        else {
                            data.price = 0f;
                        }
                    }
                    else {
                        data.region = messages.get("CloudPriceDialog.unknown");
                        data.instanceType = messages.get("CloudPriceDialog.unknown");
                        data.price = 0f;
                    }

                    // Each row is posted separately, so the table fills in as prices arrive; data
                    // is a fresh object on each pass, so the lambda captures it safely.
                    SwingUtilities.invokeLater(() -> {
                        tableData.add( data );
                        fireTableDataChanged();
                    });
                    totalPrice += data.price;
                }

                // The lambda below needs effectively final copies of these values.
                final boolean failed = hasErrors;
                final float total = totalPrice;
                final int hours = durationInHours;
                SwingUtilities.invokeLater(() -> {
                    if ( failed ) {
                        priceLabel.setText( messages.get("CloudPriceDialog.unknown") );
                    }
                    else {
                        // Formatted to two decimals, so a total of 3.5 shows as "$ 3.50".
                        priceLabel.setText( String.format( "$ %.2f", total ) );
                        // The table caption with the hour count is set only when every lookup
                        // succeeded.
                        tableHeader.setText( String.format( messages.get("CloudPriceDialog.TableHeader.Label"), hours ) );
                    }
                });
            }

            /**
             * Takes the current UTC time in whole seconds as a decimal string, then XORs each
             * character with the mask byte at index mod 8 and with its own index. The result is
             * hex-encoded, so a 10-digit seconds value gives 20 hex characters.
             */
            private String calculateHash() throws Exception {
                // XOR mask for the request hash
                byte[] mask = new byte[]{ 0x01, 0x02, 0x03, 0x04, 0x05, 0x06, 0x07, 0x08 };

                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
                String utcTime = sdf.format(new java.util.Date());

                // Formatting and parsing back in UTC drops the milliseconds, so the division below
                // gives exact epoch seconds.
                java.util.Date currentDate = sdf.parse(utcTime);

                Long currentSeconds = currentDate.getTime() / 1000;

                String str = currentSeconds.toString();

                byte[] result = new byte[str.length()];

                // A byte counter is enough, since the seconds string is far shorter than 127
                // characters.
                for ( byte index = 0; index < str.length(); index++ )
                {
                    result[index] = (byte)((byte)str.charAt(index) ^ mask[index%mask.length] ^ index);
                }

                return Hex.encodeHexString(result);
            }

            /**
             * Builds the query from the agent's region id, instance type, run time in minutes,
             * agent count and the time-based hash, then reads the whole response as UTF-8. A
             * response that matches the error pattern in full throws "price not found". Otherwise
             * the first group of the first cost-pattern match is the price. A price of 0 and a
             * response with no match each throw a different message. Any exception here, including
             * a number parse failure, is caught by calculate.
             */
            private float calculateAmazonPrice( LoadAmazonAgentImpl agent, int durationInHours ) throws Exception {

                String hash = calculateHash();

                String params = String.format( "method=instanceCost&region=%s&instanceType=%s&totalTime=%d&vmCount=%d&hash=%s",
                        agent.getRegionId(), agent.getInstanceType(), durationInHours*60, agent.getNumberOfAgents(), hash);

                String charset = "UTF-8";

                String requestUrl = "http://pricing.example/services/ec2/api.aspx?" + params;

                URL url = new URL(requestUrl);
                URLConnection connection = url.openConnection();
                connection.setRequestProperty("Accept-Charset", charset);
                String response = IOUtils.toString(connection.getInputStream(), charset);

                Pattern pattern = Pattern.compile(messages.get("CloudPriceDialog.ErrorPattern"));
                Matcher matcher = pattern.matcher(response);

                // matches() needs the entire response to fit the error pattern, while the cost
                // pattern below uses find() and may match anywhere.
                if ( matcher.matches() ) {
                    throw new Exception(messages.get("CloudPriceDialog.PriceNotFound"));
                }

                pattern = Pattern.compile(messages.get("CloudPriceDialog.CostPattern"));
                matcher = pattern.matcher(response);

                if ( matcher.find() ) {

                    float result = Float.parseFloat(matcher.group(1));

                    if ( result == 0f ) {
                        throw new Exception(messages.get("CloudPriceDialog.LegacyInstanceType"));
                    }
                    else {
                        return result;
                    }
                }
                else {
                    throw new Exception(messages.get("CloudPriceDialog.InvalidPriceFormat"));
                }
            }
        }
    }
}
