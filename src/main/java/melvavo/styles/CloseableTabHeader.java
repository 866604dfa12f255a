/*
 * Builds a transparent tab header holding a title label and an "x" button that removes whichever
 * tab currently shows this header.
 */
package melvavo.styles;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Tab-Kopf mit Titel und kleinem Schließen-Button,
 * der den Tab entfernt, zu dem dieser Kopf gehört.
 */
public class CloseableTabHeader extends JPanel {

    public CloseableTabHeader(JTabbedPane tabs, String title) {
        super(new FlowLayout(FlowLayout.LEFT, 5, 0));
        setOpaque(false);
        add(new JLabel(title));

        JButton close = new JButton("x");
        close.setMargin(new java.awt.Insets(0, 4, 0, 4));
        close.setFocusable(false);
        close.addActionListener(e -> {
            // The index is looked up at click time, since closing other tabs shifts positions; -1
            // means the header is no longer a tab component.
            int index = tabs.indexOfTabComponent(this);
            if (index >= 0) {
                tabs.remove(index);
            }
        });
        add(close);
    }
}
