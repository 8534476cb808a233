/*
 * Edits a ProxyInformation object in place through four fields: host, port, user and password.
 * Each field starts with the object's current value and has this panel as its document listener.
 * Every insertion, removal or attribute change therefore writes that field's complete text
 * straight back into the object, and no separate apply step exists.
 */
package com.welvitro.ready.license.ui.views;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.JLabelBuilder;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.JPasswordFieldBuilder;
import com.welvitro.ready.ui.swing.JTextFieldBuilder;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

import net.miginfocom.swing.MigLayout;

/**
 * Panel that allows to input proxy host, port and credentials.
 */
public class ProxyInformationPanel extends JPanel implements DocumentListener {
    private JPanelBuilder panelBuilder = new JPanelBuilder();
    private JLabelBuilder labelBuilder = new JLabelBuilder();
    private JTextFieldBuilder textFieldBuilder = new JTextFieldBuilder();
    private JPasswordFieldBuilder passwordFieldBuilder = new JPasswordFieldBuilder();
    /**
     * Shared with the caller and mutated on every edit, so the caller sees changes as they are
     * typed.
     */
    private ProxyInformation proxyInformation;

    private JTextField proxyHost;
    private JTextField proxyPort;
    private JTextField proxyUser;
    private JPasswordField proxyUserPassword;

    public ProxyInformationPanel(ProxyInformation proxyInformation) {
        this.proxyInformation = proxyInformation;

        setBorder(BorderFactory.createMatteBorder(1, 1, 1, 1, GlobalStyles.getDefaultBorderColor() ));
        // One growing column: a heading row, then a growing row that holds the nested field grid.
        setLayout(new MigLayout("wrap", "8[grow, fill]8", "8[]8[grow, fill]16"));

        build();
    }

    private void build() {
        labelBuilder.withText("Proxy Configuration")
                .withFont(GlobalStyles.regularBoldFont())
                .addTo(this);

        // Two columns, labels then fields; "wrap 2" starts a new row after each label and field
        // pair.
        JPanel panel = panelBuilder.withLayout(new MigLayout("wrap 2",  "8[]16[grow, fill]8", "0[]2"))
                .addTo(this);

        labelBuilder.withText("HTTP Proxy:")
                .addTo(panel);
        // The returned field is kept so that updateProxyInformation can tell which document fired
        // an event.
        proxyHost = textFieldBuilder.withText(proxyInformation.getProxyHost())
                .withDocumentListener(this)
                .addTo(panel);

        labelBuilder.withText("HTTP Port:")
                .addTo(panel);
        proxyPort = textFieldBuilder.withText(proxyInformation.getProxyPort())
                .withDocumentListener(this)
                .addTo(panel);

        labelBuilder.withText("User:")
                .addTo(panel);
        proxyUser = textFieldBuilder.withText(proxyInformation.getProxyUser())
                .withDocumentListener(this)
                .addTo(panel);

        labelBuilder.withText("Password:")
                .addTo(panel);
        proxyUserPassword = passwordFieldBuilder.withText(proxyInformation.getProxyUserPassword())
                .withDocumentListener(this)
                .addTo(panel);
    }

    /**
     * The whole current text is copied on each event, not just the inserted or removed part.
     */
    private void updateProxyInformation(DocumentEvent e) {
        Document document = e.getDocument();

        // Fields are told apart by Document identity; an event from any other document changes
        // nothing.
        if (document == proxyHost.getDocument()) {
            proxyInformation.setProxyHost(proxyHost.getText());
        } else if (document == proxyPort.getDocument()) {
            proxyInformation.setProxyPort(proxyPort.getText());
        } else if (document == proxyUser.getDocument()) {
            proxyInformation.setProxyUser(proxyUser.getText());
        } else if (document == proxyUserPassword.getDocument()) {
            // JPasswordField exposes its content only as a char array, so it is turned into a
            // String before it is stored.
            char[] password = proxyUserPassword.getPassword();
            proxyInformation.setProxyUserPassword(String.valueOf(password));
        }
    }

    /**
     * All three listener callbacks route to the same update, so typing, deleting and attribute
     * changes are all written back.
     */
    @Override
    public void insertUpdate(DocumentEvent e) {
        updateProxyInformation(e);
    }

    @Override
    public void removeUpdate(DocumentEvent e) {
        updateProxyInformation(e);
    }

    @Override
    public void changedUpdate(DocumentEvent e) {
        updateProxyInformation(e);
    }

}
