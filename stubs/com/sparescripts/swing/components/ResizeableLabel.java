/*
 * Stand-in for the helper library's ResizeableLabel: a plain Swing label.
 */
package com.sparescripts.swing.components;

import javax.swing.JLabel;

public class ResizeableLabel extends JLabel {
}
