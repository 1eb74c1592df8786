package dk.jw.tools;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.ListSelectionModel;

/**
 * A list whose items are JCheckBoxes. Each item is drawn as its check box, and a click on an
 * item toggles it.
 */
public class JCheckBoxList extends JList {

	private static final long serialVersionUID = 1L;

	public JCheckBoxList(DefaultListModel model) {
		super(model);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// The renderer returns the model's own JCheckBox, so painting shows its current tick; only
		// font and colours are set to match the list and the selection.
		setCellRenderer((list, value, index, isSelected, cellHasFocus) -> {
			JCheckBox check = (JCheckBox) value;
			check.setFont(getFont());
			check.setBackground(isSelected ? getSelectionBackground() : getBackground());
			check.setForeground(isSelected ? getSelectionForeground() : getForeground());
			return check;
		});
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				int index = locationToIndex(e.getPoint());
				// locationToIndex gives the nearest item, so a click below the last one is ignored.
				if (index >= 0 && getCellBounds(index, index).contains(e.getPoint())) {
					JCheckBox check = (JCheckBox) getModel().getElementAt(index);
					// This changes the item in the model itself, and only its cell is repainted.
					check.setSelected(!check.isSelected());
					repaint(getCellBounds(index, index));
				}
			}
		});
	}
}
