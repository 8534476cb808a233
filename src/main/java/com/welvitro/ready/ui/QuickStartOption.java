package com.welvitro.ready.ui;

/**
 * One choice of a {@link QuickStartDialog}: its title (which the quick-start action matches to
 * build its wizard), a description, the text of its button, and whether a line sets it apart from
 * the choice above.
 */
public class QuickStartOption {
    private final String title;
    private final String description;
    private final String buttonText;
    private final boolean separated;

    public QuickStartOption(String title, String description) {
        this(title, description, "Select");
    }

    public QuickStartOption(String title, String description, String buttonText) {
        this(title, description, buttonText, false);
    }

    public QuickStartOption(String title, String description, String buttonText, boolean separated) {
        this.title = title;
        this.description = description;
        this.buttonText = buttonText;
        this.separated = separated;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getButtonText() {
        return buttonText;
    }

    public boolean isSeparated() {
        return separated;
    }
}
