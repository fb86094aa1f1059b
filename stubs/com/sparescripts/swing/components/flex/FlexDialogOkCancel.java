/*
 * Stand-in for the helper library's FlexDialogOkCancel: a dialog with a main panel above OK and
 * Cancel. showDialog hands the data to updateData and shows the dialog; OK closes it with
 * parseData() once performDataValidation passes, and Cancel or closing the window gives null.
 */
package com.sparescripts.swing.components.flex;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;

public abstract class FlexDialogOkCancel<T, R> extends JDialog {
    private R result = null;

    public FlexDialogOkCancel(JFrame frame, boolean modal)
    {
        super(frame, modal);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        JButton ok = new JButton("OK");
        ok.addActionListener(e -> {
            if(performDataValidation())
            {
                result = parseData();
                dispose();
            }
        });

        JButton cancel = new JButton("Cancel");
        cancel.addActionListener(e -> dispose());

        JPanel buttons = new JPanel();
        buttons.add(ok);
        buttons.add(cancel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
    }

    public void setMainPanel(JPanel panel)
    {
        getContentPane().add(panel, BorderLayout.CENTER);
    }

    public abstract void updateData(T data);

    public abstract R parseData();

    public boolean performDataValidation()
    {
        return true;
    }

    public R showDialog(T data)
    {
        result = null;
        updateData(data);
        setVisible(true);
        return result;
    }
}
