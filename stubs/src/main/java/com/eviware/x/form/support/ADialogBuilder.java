// Stand-in for the functional-test platform's dialog builder: a Swing form of the @AField constants
// of an @AForm class (no part holds the platform).
package com.eviware.x.form.support;

import com.eviware.soapui.support.UISupport;
import com.eviware.x.form.XFormDialog;
import com.eviware.x.form.XFormField;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import java.awt.GridLayout;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

public class ADialogBuilder {
    public static XFormDialog buildDialog(Class<?> formClass) {
        return new FormDialog(formClass);
    }

    public static XFormDialog buildTabbedDialog(Class<?> formClass, Object actions) {
        return new FormDialog(formClass);
    }

    private static class FormDialog implements XFormDialog {
        private final String title;
        private final Map<String, JComponent> fields = new LinkedHashMap<>();
        private final JPanel panel = new JPanel(new GridLayout(0, 2, 5, 5));

        FormDialog(Class<?> formClass) {
            AForm form = formClass.getAnnotation(AForm.class);
            title = form == null ? formClass.getSimpleName() : form.name();
            for (Class<?> current = formClass; current != null; current = current.getEnclosingClass()) {
                addFields(current);
                if (!fields.isEmpty()) {
                    break;
                }
            }
        }

        private void addFields(Class<?> formClass) {
            for (Field field : formClass.getDeclaredFields()) {
                AField annotation = field.getAnnotation(AField.class);
                if (annotation == null) {
                    continue;
                }
                JComponent component;
                switch (annotation.type()) {
                    case BOOLEAN:
                        component = new JCheckBox();
                        break;
                    case ENUMERATION:
                    case RADIOGROUP:
                        component = new JComboBox<Object>(annotation.values());
                        break;
                    case LABEL:
                    case LABEL_LINK:
                        component = new JLabel(annotation.description());
                        break;
                    default:
                        component = new JTextField(20);
                }
                fields.put(annotation.name(), component);
                panel.add(new JLabel(annotation.name()));
                panel.add(component);
            }
        }

        public boolean show() {
            if (UISupport.isHeadless()) {
                return false;
            }
            return JOptionPane.showConfirmDialog(UISupport.getMainFrame(), panel, title, JOptionPane.OK_CANCEL_OPTION)
                    == JOptionPane.OK_OPTION;
        }

        public String getValue(String field) {
            JComponent component = fields.get(field);
            if (component instanceof JTextField) {
                return ((JTextField) component).getText();
            }
            if (component instanceof JCheckBox) {
                return String.valueOf(((JCheckBox) component).isSelected());
            }
            if (component instanceof JComboBox) {
                Object selected = ((JComboBox<?>) component).getSelectedItem();
                return selected == null ? null : selected.toString();
            }
            return component instanceof JLabel ? ((JLabel) component).getText() : null;
        }

        public void setValue(String field, String value) {
            JComponent component = fields.get(field);
            if (component instanceof JTextField) {
                ((JTextField) component).setText(value);
            } else if (component instanceof JCheckBox) {
                ((JCheckBox) component).setSelected(Boolean.parseBoolean(value));
            } else if (component instanceof JComboBox) {
                ((JComboBox<?>) component).setSelectedItem(value);
            } else if (component instanceof JLabel) {
                ((JLabel) component).setText(value);
            }
        }

        public boolean getBooleanValue(String field) {
            return Boolean.parseBoolean(getValue(field));
        }

        public void setBooleanValue(String field, boolean value) {
            setValue(field, String.valueOf(value));
        }

        public int getValueIndex(String field) {
            JComponent component = fields.get(field);
            return component instanceof JComboBox ? ((JComboBox<?>) component).getSelectedIndex() : -1;
        }

        @SuppressWarnings({"unchecked", "rawtypes"})
        public void setOptions(String field, Object[] options) {
            JComponent component = fields.get(field);
            if (component instanceof JComboBox) {
                JComboBox comboBox = (JComboBox) component;
                comboBox.removeAllItems();
                for (Object option : options) {
                    comboBox.addItem(option);
                }
            }
        }

        public XFormField getFormField(String name) {
            JComponent component = fields.get(name);
            if (component == null) {
                return null;
            }
            return new XFormField() {
                public String getValue() {
                    return FormDialog.this.getValue(name);
                }

                public void setValue(String value) {
                    FormDialog.this.setValue(name, value);
                }

                public void setEnabled(boolean enabled) {
                    component.setEnabled(enabled);
                }

                public JComponent getComponent() {
                    return fields.get(name);
                }

                public void setProperty(String property, Object value) {
                    JComponent current = fields.get(name);
                    if ("component".equals(property)) {
                        JComponent replacement = value == null ? new JLabel() : (JComponent) value;
                        int index = java.util.Arrays.asList(panel.getComponents()).indexOf(current);
                        panel.remove(index);
                        panel.add(replacement, index);
                        fields.put(name, replacement);
                    } else if ("preferredSize".equals(property)) {
                        current.setPreferredSize((java.awt.Dimension) value);
                    }
                }

                public void addFormFieldListener(com.eviware.x.form.XFormFieldListener listener) {
                    String[] last = {getValue()};
                    Runnable changed = () -> {
                        String value = getValue();
                        listener.valueChanged(this, value, last[0]);
                        last[0] = value;
                    };
                    if (component instanceof javax.swing.AbstractButton) {
                        ((javax.swing.AbstractButton) component).addActionListener(e -> changed.run());
                    } else if (component instanceof JComboBox) {
                        ((JComboBox<?>) component).addActionListener(e -> changed.run());
                    } else if (component instanceof JTextField) {
                        ((JTextField) component).getDocument().addDocumentListener(new com.eviware.soapui.support.DocumentListenerAdapter() {
                            @Override
                            public void update(javax.swing.text.Document document) {
                                changed.run();
                            }
                        });
                    }
                }

                public void addComponentEnabler(XFormField field, String value) {
                    Runnable update = () -> field.setEnabled(value.equals(getValue()));
                    if (component instanceof javax.swing.AbstractButton) {
                        ((javax.swing.AbstractButton) component).addActionListener(e -> update.run());
                    } else if (component instanceof JComboBox) {
                        ((JComboBox<?>) component).addActionListener(e -> update.run());
                    }
                    update.run();
                }
            };
        }

        public void setSize(int width, int height) {
            panel.setPreferredSize(new java.awt.Dimension(width, height));
        }

        public void setResizable(boolean resizable) {
        }

        public void release() {
            fields.clear();
        }
    }
}
