package com.welvitro.loadui.view.profile;

import javax.swing.JPanel;

/**
 * The base of the views that edit a scenario's load profile.
 */
public abstract class AbstractProfileView extends JPanel
{
}
