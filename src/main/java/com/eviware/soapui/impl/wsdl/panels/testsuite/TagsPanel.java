/*
 * Swing panel for filtering, checking and creating tags, using a text field above a check-box
 * list. Each edit of the field runs onFilterChanged, which narrows the visible list from allTags
 * and shows a "new tag" row when the trimmed text names no known tag. Enter, Space, clicks on rows
 * and clicks on the new-tag row all go through selectTag, which adds or toggles the entry in
 * tagSelectionStates and reports the change to the selector listener. allTags holds every tag in
 * sorted order, listModel the shown subset, and tagSelectionStates the check state; setTags
 * replaces all three. A listener callback that reports failure flips the check back.
 */
package com.eviware.soapui.impl.wsdl.panels.testsuite;

import com.eviware.soapui.impl.wsdl.tags.Tag;
import com.eviware.soapui.support.CommonJScrollPane;
import com.eviware.soapui.support.DocumentListenerAdapter;
import com.eviware.soapui.support.MessageSupport;
import com.eviware.soapui.support.UISupport;
import com.welvitro.ready.ui.style.GlobalStyles;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import javax.swing.BorderFactory;
import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.text.Document;

import org.jdesktop.swingx.JXList;

public class TagsPanel extends JPanel {

    private static final MessageSupport messages = MessageSupport.getMessages(TagsPanel.class);
    /**
     * The list never asks for more rows than this; with more tags the scroll pane scrolls.
     */
    private static final int MAX_VISIBLE_ROWS = 8;
    private static final int PANEL_GAP = 5;
    /**
     * getPreferredSize forces the width to this value and clamps the height between MIN_HEIGHT and
     * MAX_HEIGHT.
     */
    private static final int PREFERRED_WIDTH = 220;
    private static final int MIN_HEIGHT = 50;
    private static final int MAX_HEIGHT = 200;
    private static final String QUOTED_TAG_FORMAT = "\"%s\"";
    private static final String NEW_TAG_SUFFIX = " (new tag)";
    /**
     * Bold quoted tag followed by the plain suffix, inside nobr so the row does not wrap;
     * measureTagWidth measures the same two pieces with matching fonts.
     */
    private static final String NEW_TAG_HTML_FORMAT = "<html><body><nobr><b>" + QUOTED_TAG_FORMAT + "</b>"
            + NEW_TAG_SUFFIX + "</nobr></body></html>";
    private static final String ELLIPSIS = "\u2026";
    /**
     * Number of characters removed on each step of the shortening loop in showNewTagLabel.
     */
    private static final int ONE_UNIT = 1;
    private static final String ACCESSIBLE_INPUT_NAME = "AssignTag textfield";
    private static final String ACCESSIBLE_LIST_NAME = "Tags";

    private JTextField tagInputField;
    private JList tagList;
    private JLabel newTagLabel;
    private DefaultListModel<Tag> listModel;
    /**
     * Keyed by Tag, so lookups with Tag objects newly built from typed text rely on Tag's equals
     * and hashCode.
     */
    private final Map<Tag, Boolean> tagSelectionStates = new HashMap<>();
    private TagDropDownSelector.TagSelectorListener selectorListener;
    private TagsSelectorContainer selectorContainer;
    private Tag newTag;
    /**
     * Kept sorted because selectTag finds the place for a new tag with a binary search over this
     * list.
     */
    private List<Tag> allTags = new ArrayList<>();
    private Font boldFont;

    public TagsPanel(TagsSelectorContainer container) {
        this.selectorContainer = container;
        setLayout(new BorderLayout(PANEL_GAP, PANEL_GAP));
        setBorder(BorderFactory.createEmptyBorder(PANEL_GAP, PANEL_GAP, PANEL_GAP, PANEL_GAP));

        add(createInputPanel(), BorderLayout.NORTH);
        add(createListPanel(), BorderLayout.CENTER);

        // Each time the panel is shown, clearing the text fires onFilterChanged, which restores
        // the full list; the list stays hidden when no tags exist.
        addComponentListener(new ComponentAdapter() {
            @Override
            public void componentShown(ComponentEvent e) {
                tagInputField.setText(null);
                tagList.setVisible(!tagSelectionStates.isEmpty());
            }
        });
    }

    /**
     * A null inputTags leaves everything empty; a tag starts checked only when its name is also in
     * selectedTags, and a null selectedTags checks none.
     */
    public void setTags(Set<String> inputTags, Set<String> selectedTags) {
        listModel.clear();
        tagSelectionStates.clear();
        allTags.clear();

        if (inputTags != null) {
            // Sorting by name keeps listModel and allTags in the same order, which the binary
            // search in selectTag depends on.
            List<String> sortedTags = new ArrayList<>(inputTags);
            Collections.sort(sortedTags);

            for (String tagName : sortedTags) {
                Tag tag = new Tag(tagName);
                boolean isSelected = selectedTags != null && selectedTags.contains(tagName);
                tagSelectionStates.put(tag, isSelected);
                listModel.addElement(tag);
                allTags.add(tag);
            }
        }

        updateVisibleRowCount();
    }

    public void setTagSelectorListener(TagDropDownSelector.TagSelectorListener listener) {
        this.selectorListener = listener;
    }
    private JPanel createInputPanel() {
        JPanel panel = new JPanel(new BorderLayout(0, 3));

        JLabel label = new JLabel(messages.get("TagDropDownSelector.Label.AssignTag"));
        label.getAccessibleContext().setAccessibleName("");
        panel.add(label, BorderLayout.NORTH);

        tagInputField = new JTextField();
        tagInputField.getDocument().addDocumentListener(new DocumentListenerAdapter() {
            @Override
            public void update(Document doc) {
                onFilterChanged();
            }
        });
        tagInputField.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter takes the highlighted row or, when none is highlighted, the trimmed text.
                // The text is read before clearing it, and the full list is restored before
                // selectTag so a new tag's insertion index is valid in listModel as well as in
                // allTags.
                if (KeyStroke.getKeyStrokeForEvent(e).equals(KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0))) {
                    Tag fromList = tagList.isSelectionEmpty()? new Tag(tagInputField.getText().trim()) : (Tag) tagList.getSelectedValue();
                    tagInputField.setText(null);
                    showAllTags();
                    selectTag(fromList);
                } else if (KeyStroke.getKeyStrokeForEvent(e).equals(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0))) {
                    tagInputField.setText(null);
                    showAllTags();
                } else if (KeyStroke.getKeyStrokeForEvent(e).equals(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0))) {
                    // Up from the first row yields -1, which moveSelection may turn into a jump
                    // back to the input.
                    moveSelection(Math.max(tagList.getSelectedIndex() - 1, -1));
                } else if (KeyStroke.getKeyStrokeForEvent(e).equals(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0))) {
                    // Past the last row JList.setSelectedIndex does nothing, so the selection
                    // stays on the last row.
                    moveSelection(tagList.getSelectedIndex() + 1);
                }
            }
        });
        tagInputField.getAccessibleContext().setAccessibleName(ACCESSIBLE_INPUT_NAME);

        panel.add(tagInputField, BorderLayout.CENTER);

        // Matches the text field's height so the new-tag row lines up with the input.
        JPanel newTagPanel = new JPanel(new BorderLayout()) {
            @Override
            public Dimension getPreferredSize() {
                Dimension preferredSize = super.getPreferredSize();
                preferredSize.setSize(preferredSize.width, tagInputField.getHeight());
                return preferredSize;
            }
        };

        newTagPanel.setVisible(false);
        // The width comes from the label; the overridden getPreferredSize replaces the height.
        newTagPanel.setPreferredSize(new Dimension(label.getPreferredSize()));

        newTagLabel = new JLabel();
        newTagLabel.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // The text is read before setText(null) empties it. With the selection cleared,
                // selectTag treats an unknown tag as new and adds it.
                Tag newTag = new Tag(tagInputField.getText().trim());
                tagList.clearSelection();
                tagInputField.setText(null);
                showAllTags();
                selectTag(newTag);
            }
        });

        newTagPanel.add(newTagLabel, BorderLayout.CENTER);
        panel.add(newTagPanel, BorderLayout.SOUTH);
        return panel;
    }

    /**
     * A negative index while the new-tag row is shown, or an empty list, returns to the input;
     * otherwise the row is selected and scrolled into view.
     */
    private void moveSelection(int index) {
        if ((index < 0 && newTagLabel.getParent().isVisible()) || listModel.isEmpty()) {
            focusInput();
        } else {
            resetInputBackground();
            tagList.setSelectedIndex(index);
            tagList.ensureIndexIsVisible(tagList.getSelectedIndex());
        }
    }

    private void focusInput() {
        // The highlighted background marks the new-tag row as what Enter will act on, since no
        // list row stays selected.
        newTagLabel.getParent().setBackground(GlobalStyles.defaultSelectedColor());
        tagList.clearSelection();
        tagInputField.requestFocusInWindow();
    }

    private void resetInputBackground() {
        newTagLabel.getParent().setBackground(GlobalStyles.Common.BACKGROUND_COLOR);
    }

    private JPanel createListPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        listModel = new DefaultListModel<>();
        tagList = new JXList(listModel, true);
        tagList.setCellRenderer(new TagsCheckListRenderer());
        tagList.setBorder(BorderFactory.createEmptyBorder(PANEL_GAP, 0, 0, 0));
        tagList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        tagList.setSelectionForeground(GlobalStyles.Common.ENABLED_TEXT_COLOR);
        tagList.setSelectionBackground(GlobalStyles.defaultSelectedColor());
        // Zero rows until setTags or selectTag calls updateVisibleRowCount.
        tagList.setVisibleRowCount(0);
        tagList.setFocusable(true);
        tagList.getAccessibleContext().setAccessibleName(ACCESSIBLE_LIST_NAME);

        tagList.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = tagList.locationToIndex(e.getPoint());

                // -1 means the click hit no row, for example when the list is empty.
                if (index != -1 && tagList.isEnabled()) {
                    tagList.setSelectedIndex(index);
                    Tag tag = (Tag) tagList.getSelectedValue();
                    selectTag(tag);
                }
            }
        });

        tagList.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                int index = tagList.getSelectedIndex();

                // Enter and Space toggle the highlighted row; the event is consumed so the key
                // goes no further.
                if (e.getKeyCode() == KeyEvent.VK_ENTER || e.getKeyCode() == KeyEvent.VK_SPACE) {
                    if (index >= 0 && index < listModel.size()){
                        Tag tag = listModel.get(index);
                        selectTag(tag);
                    }
                    e.consume();
                }

                // Up on the first row hands control back to the input and its new-tag row.
                if (KeyStroke.getKeyStrokeForEvent(e).equals(KeyStroke.getKeyStroke(KeyEvent.VK_UP, 0)) && tagList.getSelectedIndex() == 0) {
                    moveSelection(-1);
                }
            }
        });

        CommonJScrollPane scrollPane = new CommonJScrollPane(tagList, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED,
                JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        scrollPane.setBorder(BorderFactory.createEmptyBorder());
        panel.add(scrollPane, BorderLayout.CENTER);
        return panel;
    }

    /**
     * The trimmed text filters the list. Unknown non-empty text shows the new-tag row and
     * highlights either the first match or the input. The container is resized only when the row
     * first appears, not on every keystroke. Otherwise the row is hidden and an exact match, if
     * any, is selected.
     */
    private void onFilterChanged() {
        Tag filterTag = new Tag(tagInputField.getText().trim());
        filterTagList(filterTag);

        // allTags.contains compares with Tag.equals, so only an exact match hides the new-tag row.
        if (filterTag.hasContent() && !allTags.contains(filterTag)) {
            boolean currentlyVisible = newTagLabel.getParent().isVisible();
            newTagLabel.getParent().setVisible(true);
            showNewTagLabel(filterTag);

            if (listModel.size() > 0) {
                resetInputBackground();
                tagList.setSelectedIndex(0);
                tagList.ensureIndexIsVisible(tagList.getSelectedIndex());
            } else {
                focusInput();
            }

            if (!currentlyVisible) {
                selectorContainer.update();
            }
        } else {
            newTagLabel.getParent().setVisible(false);
            newTagLabel.setText("");
            tagList.setSelectedValue(filterTag, true);
            selectorContainer.update();
        }
    }

    private void showNewTagLabel(Tag filterTag) {
        String tag = String.format(NEW_TAG_HTML_FORMAT, filterTag.toString());

        // newTag holds the longest start of the text that fits. When the text is too wide, the
        // label shows that start minus one character plus an ellipsis. For example, if "abcdef"
        // fits and "abcdefg" does not, the label shows "abcde…".
        if (isTagTooWide(filterTag)) {
            String fitting = filterTag.toString();
            // Stops at the empty string, so the loop ends even if nothing fits.
            while (!fitting.isEmpty() && isTagTooWide(new Tag(fitting))) {
                fitting = fitting.substring(0, fitting.length() - ONE_UNIT);
            }
            newTag = new Tag(fitting);
            // One more character is removed to make room for the ellipsis; Math.max keeps this at
            // zero length for an empty prefix.
            String reducedTag = newTag.toString().substring(0, Math.max(0, newTag.toString().length() - ONE_UNIT)).concat(ELLIPSIS);
            tag = String.format(NEW_TAG_HTML_FORMAT, reducedTag);
        } else {
            newTag = filterTag;
        }
        newTagLabel.setText(tag);
    }

    /**
     * Before layout the parent width is 0, so nothing counts as too wide and the full text is
     * shown. A width equal to the container counts as too wide.
     */
    private boolean isTagTooWide(Tag tag) {
        int containerWidth = newTagLabel.getParent().getWidth();
        int tagLabelWidth = measureTagWidth(tag);

        return containerWidth > 0 && tagLabelWidth >= containerWidth;
    }

    private int measureTagWidth(Tag tag) {
        Font labelFont = newTagLabel.getFont();
        // The quoted tag is measured in bold and the suffix in the label font, mirroring the HTML
        // in NEW_TAG_HTML_FORMAT.
        FontMetrics accessibleFontMetrics = newTagLabel.getFontMetrics(getBoldFont());
        FontMetrics usualFontMetrics = newTagLabel.getFontMetrics(labelFont);

        return accessibleFontMetrics.stringWidth(String.format(QUOTED_TAG_FORMAT, tag.toString())) + usualFontMetrics.stringWidth(NEW_TAG_SUFFIX);
    }

    private Font getBoldFont() {
        // Built on first use from the label's font at that time; later font changes on the label
        // are not picked up.
        if (Objects.isNull(boldFont)) {
            boldFont = new Font(newTagLabel.getFont().getFontName(), Font.BOLD, newTagLabel.getFont().getSize());
        }
        return boldFont;
    }

    /**
     * Refills listModel in allTags order, so their indices match again, and clears the highlight.
     */
    private void showAllTags() {
        listModel.clear();
        for (Tag tag : allTags) {
            listModel.addElement(tag);
        }
        tagList.clearSelection();
    }

    /**
     * Keeps only the tags for which Tag.contains accepts the filter, in allTags order. A null or
     * empty filter shows everything.
     */
    private void filterTagList(Tag filterTag) {
        if (filterTag == null || !filterTag.hasContent()) {
            showAllTags();
        } else {
            listModel.clear();

            for (Tag tag : allTags) {
                if (tag.contains(filterTag)) {
                    listModel.addElement(tag);
                }
            }

            tagList.clearSelection();
        }
    }

    /**
     * Empty tags are ignored. An invalid name shows an error and changes nothing. An unknown tag
     * is added as checked only when no row is highlighted; any other tag has its check flipped.
     * The container is updated after the listener is told.
     */
    private void selectTag(Tag tag) {
        if (tag.hasContent()) {
            if (!tag.isValid()) {
                UISupport.showErrorMessage(String.format(messages.get("TagDropDownSelector.Tag.Incorrect.Name"), tag));
                return;
            } else if (!tagSelectionStates.containsKey(tag) && tagList.isSelectionEmpty()) {
                tagSelectionStates.put(tag, true);

                // A negative result encodes the insertion point. For example, with allTags [api,
                // map] and new tag db ordered like its text, the result is -2, so db goes in at
                // index 1. A non-negative result means the tag is already listed.
                int index = Collections.binarySearch(allTags, tag);
                if (index < 0) {
                    int insertionPoint = -index - 1;
                    listModel.insertElementAt(tag, insertionPoint);
                    allTags.add(insertionPoint, tag);
                }
                newTagLabel.getParent().setBackground(GlobalStyles.defaultSelectedColor());
                updateVisibleRowCount();
            } else {
                boolean newValue = !tagSelectionStates.get(tag);
                tagSelectionStates.put(tag, newValue);
            }

            // The list is made visible because it may have been hidden while no tags existed.
            tagList.setVisible(true);
            tagList.setSelectedValue(tag, true);
            tagList.repaint();

            if (tagSelectionStates.get(tag)) {
                notifyTagSelected(tag);
            } else {
                notifyTagRemoved(tag);
            }

            selectorContainer.update();
        }
    }

    /**
     * Row count is the shown tag count capped at MAX_VISIBLE_ROWS: 12 tags give 8 rows with
     * scrolling, 3 tags give 3 rows.
     */
    private void updateVisibleRowCount() {
        int itemCount = listModel.size();

        if (itemCount > MAX_VISIBLE_ROWS) {
            tagList.setVisibleRowCount(MAX_VISIBLE_ROWS);
        } else {
            tagList.setVisibleRowCount(itemCount);
        }
        tagList.repaint();
    }

    @Override
    public Dimension getPreferredSize() {
        Dimension prefSize = super.getPreferredSize();
        int width = (int) prefSize.getWidth();
        int height = (int) prefSize.getHeight();

        // The width is always 220, whatever the content asks for.
        if (width < PREFERRED_WIDTH || width > PREFERRED_WIDTH) {
            width = PREFERRED_WIDTH;
        }

        // Height is clamped, for example 30 becomes 50 and 350 becomes 200.
        if (height < MIN_HEIGHT) {
            height = MIN_HEIGHT;
        } else if (height > MAX_HEIGHT) {
            height = MAX_HEIGHT;
        }
        return new Dimension(width, height);
    }

    /**
     * Counts checked entries in the whole map, including tags hidden by the current filter.
     */
    public int getSelectedTagCount() {
        int counter = 0;

        for (Boolean value : tagSelectionStates.values()) {
            if (value) {
                counter++;
            }
        }

        return counter;
    }

    /**
     * One check box is reused for every row; its tick comes from tagSelectionStates rather than
     * from list selection.
     */
    private class TagsCheckListRenderer extends JCheckBox implements ListCellRenderer<Tag> {

        TagsCheckListRenderer() {
            setBorder(BorderFactory.createEmptyBorder(3, 3, 3, 3));
        }

        @Override
        public Component getListCellRendererComponent(JList<? extends Tag> list, Tag tag, int index, boolean isSelected,
                                                      boolean hasFocus) {
            this.setText(tag.toString());
            setSelected(tagSelectionStates.get(tag));

            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            return this;
        }
    }

    /**
     * The callback may run later; on failure the tag is unchecked again and the list repainted,
     * which also changes getSelectedTagCount.
     */
    private void notifyTagSelected(Tag tag) {
        if (selectorListener != null) {
            selectorListener.tagSelected(tag.toString(), (result) -> {
                if (!result.wasSuccessful()) {
                    tagSelectionStates.put(tag, false);
                    this.tagList.repaint();
                }
            });
        }
    }

    /**
     * Mirrors notifyTagSelected: a failed removal checks the tag again.
     */
    private void notifyTagRemoved(Tag tag) {
        if (selectorListener != null) {
            selectorListener.tagRemoved(tag.toString(), (result) -> {
                if (!result.wasSuccessful()) {
                    tagSelectionStates.put(tag, true);
                    this.tagList.repaint();
                }
            });
        }
    }
}
