// Stands in for the maker's utility library, which no registry serves; written from this program's calls.
package com.evoretail.util.gui.dialogs;

import java.awt.Component;

import javax.swing.JOptionPane;

public class BasicDialogs {

    /** A modal error box; the message is shown as HTML, so "<br>" breaks the line. */
    public static void showError(Component parent, String message) {
        JOptionPane.showMessageDialog(parent, "<html>" + message, "Error", JOptionPane.ERROR_MESSAGE);
    }

    /** A modal Yes/No question; returns JOptionPane.YES_OPTION or NO_OPTION. */
    public static int askQuestion(Component parent, String message) {
        return JOptionPane.showConfirmDialog(parent, "<html>" + message, "Question", JOptionPane.YES_NO_OPTION);
    }
}
