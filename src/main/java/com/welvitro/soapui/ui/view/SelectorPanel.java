package com.welvitro.soapui.ui.view;

import com.welvitro.ready.ui.style.GlobalStyles;
import com.welvitro.ready.ui.swing.JPanelBuilder;
import com.welvitro.ready.ui.swing.style.JPanelStyle;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;

/**
 * A list of items on the left and a card for the selected one on the right. Subclasses say how an
 * item looks and build the cards, named by the item's text; a double click is taken as OK.
 */
public abstract class SelectorPanel<T> extends JPanel {
    protected final JPanelBuilder panelBuilder = new JPanelBuilder();
    protected final Styles styles = new Styles();
    private final DefaultListModel<T> listModel = new DefaultListModel<>();
    private final JList<T> list = new JList<>(listModel);
    private final CardLayout cardLayout = new CardLayout();
    private final JPanel cardPanel = new JPanel(cardLayout);

    protected abstract void createNorthPanel(JPanel parentPanel);

    protected abstract void createSouthPanel(JPanel parentPanel);

    protected abstract void createCenterPanels(JPanel parentCardLayoutPanel);

    protected abstract T itemFor(String selection);

    protected abstract boolean licenceOk(T item);

    protected abstract String textFor(T item);

    protected abstract List<T> allItems();

    protected abstract Icon iconFor(T item);

    protected abstract Icon leadingIconFor(T item);

    /** The small text under an item; null for none. */
    protected abstract String southLabelFor(T item);

    /** Run when an item without a licence is chosen; null for nothing. */
    protected abstract Runnable activateTrialCallback();

    protected abstract void onOk(Object event);

    protected void doBuild() {
        JPanel root = panelBuilder.withLayout(new BorderLayout()).addTo(this);
        JPanel northPanel = panelBuilder.withLayout(new BorderLayout()).addTo(root, BorderLayout.NORTH);
        createNorthPanel(northPanel);

        list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        list.setCellRenderer(new ItemRenderer());
        list.addListSelectionListener(e -> {
            if (!e.getValueIsAdjusting() && list.getSelectedValue() != null) {
                showSelected(list.getSelectedValue());
            }
        });
        list.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (e.getClickCount() == 2 && list.getSelectedValue() != null) {
                    onOk(e);
                }
            }
        });
        JScrollPane listScrollPane = new JScrollPane(list);
        listScrollPane.setBorder(BorderFactory.createMatteBorder(0, 0, 0, 1, GlobalStyles.defaultBorderColor()));
        root.add(listScrollPane, BorderLayout.WEST);

        root.add(cardPanel, BorderLayout.CENTER);
        createCenterPanels(cardPanel);

        JPanel southPanel = panelBuilder.withLayout(new BorderLayout()).addTo(root, BorderLayout.SOUTH);
        createSouthPanel(southPanel);

        refreshItems();
        if (!listModel.isEmpty()) {
            list.setSelectedIndex(0);
        }
    }

    private void showSelected(T item) {
        cardLayout.show(cardPanel, textFor(item));
        Runnable trialCallback = activateTrialCallback();
        if (!licenceOk(item) && trialCallback != null) {
            trialCallback.run();
        }
    }

    public void setCurrentOption(T item) {
        list.setSelectedValue(item, true);
    }

    /** Reads the items again, keeping the selection by its text. */
    public void refreshItems() {
        T selected = list.getSelectedValue();
        listModel.clear();
        for (T item : allItems()) {
            listModel.addElement(item);
        }
        if (selected != null) {
            T item = itemFor(textFor(selected));
            list.setSelectedValue(item != null ? item : selected, true);
        }
        list.repaint();
    }

    public static class Styles {
        public JPanelStyle getHelpLinkPanelStyle() {
            JPanelStyle style = new JPanelStyle();
            style.layout = new FlowLayout(FlowLayout.LEFT, 8, 8);
            style.border = BorderFactory.createMatteBorder(1, 0, 0, 0, GlobalStyles.defaultBorderColor());
            style.background = GlobalStyles.defaultPanelBackgroundColor();
            return style;
        }
    }

    private class ItemRenderer implements ListCellRenderer<T> {
        @Override
        public Component getListCellRendererComponent(JList<? extends T> itemList, T item, int index,
                boolean isSelected, boolean cellHasFocus) {
            JPanel cell = new JPanel(new BorderLayout(6, 0));
            cell.setBorder(BorderFactory.createEmptyBorder(6, 8, 6, 8));
            cell.setBackground(isSelected ? GlobalStyles.defaultSelectedColor() : GlobalStyles.defaultPanelBackgroundColor());
            cell.add(new JLabel(leadingIconFor(item)), BorderLayout.WEST);
            JLabel text = new JLabel(textFor(item), iconFor(item), JLabel.LEADING);
            text.setEnabled(licenceOk(item));
            cell.add(text, BorderLayout.CENTER);
            String southLabel = southLabelFor(item);
            if (southLabel != null) {
                JLabel south = new JLabel(southLabel);
                south.setFont(GlobalStyles.subtextFont());
                cell.add(south, BorderLayout.SOUTH);
            }
            return cell;
        }
    }
}
