/*
 * Shows a modal dialog with a prompt label above one text field where the user types a license
 * key. The base dialog drives it: parseData hands back the typed text as the result, and
 * performDataValidation stops an empty or whitespace-only entry with an error box.
 */
package com.common.omu.license;

import com.sparescripts.swing.components.ResizeableLabel;
import com.sparescripts.swing.components.flex.FlexDialogOkCancel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class DialogEnterLicense extends FlexDialogOkCancel<String, String> {
    private ResizeableLabel label = new ResizeableLabel();
    private JTextField tvLicense = new JTextField();
    /**
     * Owner frame, kept so the validation error box is centred on it; it may be null.
     */
    private JFrame frame = null;

    public DialogEnterLicense(JFrame frame) {
        super(frame, true);
        this.frame = frame;
        setTitle("Validate User");
        initComponents();
        pack();
        setLocationRelativeTo(getOwner());
        setResizable(false);
    }

    private void initComponents() {
        // Fixed size: pack in the constructor uses this preferred size, and setResizable(false)
        // then keeps it.
        setPreferredSize(new Dimension(300, 150));

        JPanel mainPanel = new JPanel();
        mainPanel.setLayout(new GridBagLayout());

        label.setText("Please enter your license key.");

        GridBagConstraints constraints = new GridBagConstraints();
        // The label is anchored to the bottom of its row and the field to the top of its row, and
        // both rows take equal vertical weight, so the pair meets near the middle of the panel.
        constraints.anchor = GridBagConstraints.SOUTHWEST;
        constraints.weighty = 1.0;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1.0;
        constraints.insets = new Insets(5, 5, 5, 5);
        constraints.gridy = 0;
        constraints.gridx = 0;

        mainPanel.add(label, constraints);

        constraints = new GridBagConstraints();
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weighty = 1.0;
        // No top inset, so the field sits right under the label's 5-pixel bottom inset.
        constraints.insets = new Insets(0, 5, 5, 5);
        constraints.gridy = 1;
        constraints.gridx = 0;

        mainPanel.add(tvLicense, constraints);

        setMainPanel(mainPanel);
    }

    @Override
    public void updateData(String data) {
    }

    @Override
    public String parseData()
    {
        return tvLicense.getText();
    }

    /**
     * Returns false after the error box only when the text is blank, so "   " is rejected; any
     * other text passes here unchecked.
     */
    public boolean performDataValidation() {
        String license = tvLicense.getText();

        if (license == null || license.isBlank()) {
            JOptionPane.showMessageDialog(frame, "License field is empty, please type your license key.", "Error", JOptionPane.ERROR_MESSAGE);
            return false;
        }

        return true;
    }


}
