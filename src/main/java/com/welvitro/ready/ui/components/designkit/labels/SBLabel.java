package com.welvitro.ready.ui.components.designkit.labels;

import javax.swing.JLabel;

public class SBLabel extends JLabel {
}
