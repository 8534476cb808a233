package com.welvitro.ready.ui.components.designkit.link;

import com.eviware.soapui.support.SoapUITools;
import com.eviware.soapui.support.UISupport;

import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;

/**
 * A link that opens its URL in the browser; a URL starting with "/" is a page of the help site.
 */
public class SBLink extends JLabel {
    private final String url;

    public SBLink(String text, String url) {
        super("<html><a href=\"#\">" + text + "</a></html>");
        this.url = url;
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                SoapUITools.openURL(UISupport.modifyUrl(SBLink.this.url, 0));
            }
        });
    }

    public String getUrl() {
        return url;
    }
}
