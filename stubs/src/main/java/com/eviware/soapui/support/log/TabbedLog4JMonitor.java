// Stand-in for the functional-test platform's tabbed log panel (no part holds the platform): one
// tab per log; each tab shows the INFO and higher events of its logger, and the default tab shows
// the events that no other tab takes. The events come from a logback appender on the root logger.
package com.eviware.soapui.support.log;

import ch.qos.logback.classic.Level;
import ch.qos.logback.classic.spi.ILoggingEvent;
import ch.qos.logback.core.AppenderBase;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.slf4j.LoggerFactory;

public class TabbedLog4JMonitor extends JTabbedPane {
    private final Map<String, JTextArea> areasByLogger = new ConcurrentHashMap<>();
    private volatile JTextArea defaultArea;

    public TabbedLog4JMonitor() {
        AppenderBase<ILoggingEvent> appender = new AppenderBase<ILoggingEvent>() {
            @Override
            protected void append(ILoggingEvent event) {
                if (event.getLevel().isGreaterOrEqual(Level.INFO)) {
                    JTextArea area = areasByLogger.getOrDefault(event.getLoggerName(), defaultArea);
                    if (area != null) {
                        String line = event.getLevel() + " " + event.getLoggerName() + ": " + event.getFormattedMessage() + "\n";
                        SwingUtilities.invokeLater(() -> area.append(line));
                    }
                }
            }
        };
        ch.qos.logback.classic.Logger root = (ch.qos.logback.classic.Logger) LoggerFactory.getLogger(org.slf4j.Logger.ROOT_LOGGER_NAME);
        appender.setContext(root.getLoggerContext());
        appender.start();
        root.addAppender(appender);
    }

    public void addLogArea(String title, String loggerName, boolean isDefault, boolean editable) {
        JTextArea area = new JTextArea();
        area.setEditable(editable);
        areasByLogger.put(loggerName, area);
        if (isDefault) {
            defaultArea = area;
        }
        addTab(title, new JScrollPane(area));
    }
}
