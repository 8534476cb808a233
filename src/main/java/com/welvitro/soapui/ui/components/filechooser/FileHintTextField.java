package com.welvitro.soapui.ui.components.filechooser;

import com.welvitro.soapui.ui.components.textfield.TextFieldFactory;
import com.welvitro.soapui.ui.components.textfield.hinttextfield.HintTextField;

import java.awt.BorderLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * A hint text field for a file path with a button that picks the file.
 */
public class FileHintTextField extends JPanel {
    private final HintTextField textField;
    private String title;
    private String fileType;
    private String[] extensions = new String[0];
    private File currentDirectory;

    public FileHintTextField(String hintText, File currentDirectory) {
        super(new BorderLayout(4, 0));
        this.currentDirectory = currentDirectory;
        textField = TextFieldFactory.createHintTextField(hintText);
        JButton browseButton = new JButton("Browse...");
        browseButton.addActionListener(e -> chooseFile());
        add(textField, BorderLayout.CENTER);
        add(browseButton, BorderLayout.EAST);
    }

    private void chooseFile() {
        JFileChooser chooser = new JFileChooser(currentDirectory);
        chooser.setDialogTitle(title);
        if (fileType != null && extensions.length > 0) {
            String[] suffixes = new String[extensions.length];
            for (int i = 0; i < extensions.length; i++) {
                suffixes[i] = extensions[i].startsWith(".") ? extensions[i].substring(1) : extensions[i];
            }
            chooser.setFileFilter(new FileNameExtensionFilter(fileType, suffixes));
        }
        if (chooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
            currentDirectory = chooser.getCurrentDirectory();
            textField.setText(chooser.getSelectedFile().getAbsolutePath());
        }
    }

    public HintTextField getTextField() {
        return textField;
    }

    public String getText() {
        return textField.getText();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setHintText(String hintText) {
        textField.setHintText(hintText);
    }

    public void setExtensions(String[] extensions) {
        this.extensions = extensions;
    }
}
