package fr.c3t.swing.border;

import javax.swing.JCheckBox;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;

/**
 * A TitledBorder with a JCheckBox as Title Component.
 */
public class CheckBoxBorder extends JComponentTitledBorder
{
    public CheckBoxBorder() {
        this(null);
    }

    public CheckBoxBorder(String title) {
        this(null, title);
    }

    public CheckBoxBorder(Border border, String title) {
      this(border, title, TitledBorder.LEFT, TitledBorder.TOP);
    }

    public CheckBoxBorder(Border border, String title, int titleJustification, int titlePosition) {
        super(border, new JCheckBox(title), titleJustification, titlePosition);
    }
    
    @Override
    public void setTitle(String title) {
    	((JCheckBox)getTitleComponent()).setText(title);
    }

    @Override
    public String getTitle() {
    	return ((JCheckBox)getTitleComponent()).getText();
    }

    public JCheckBox getCheckBox() {
      return (JCheckBox)getTitleComponent();
    }

    public boolean isSelected() {
      return getCheckBox().isSelected();
    }

    public void setSelected(boolean selected) {
      getCheckBox().setSelected(selected);
      repaintBorder();
    }
}
