package fr.c3t.swing.autocompleter;

import fr.c3t.util.Strings;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.text.JTextComponent;

/**
 * <code>ListAutoCompleter</code> completion is done with a String list,
 * using specified <code>textComponent</code>.
 */
public class ListAutoCompleter extends AbstractListAutoCompleter {
	
	/**
	 * Completion list.
	 */
	private Collection<?> completionList;
	
  /**
   * @param textComponent starting sequence provider
   * @param completionList completion list
   */
  public ListAutoCompleter(JTextComponent textComponent, Collection<?> completionList) {
    super(textComponent);
    this.completionList = completionList;
  }

  @Override
  protected void acceptedListItem(String selected) {
    if (selected == null) {
      return;
    }
    textComponent.setText(selected);
  }

  @Override
  protected boolean updateListData() {
    String value = textComponent.getText();
    if (Strings.isEmpty(value)) {
      return false;
    }
    List<String> possibleStrings = new ArrayList<String>();
    for (Object o : completionList) {
      String entry = (o instanceof String ? (String)o : o.toString());
      if (entry.toLowerCase().contains(value.toLowerCase())) {
        possibleStrings.add(entry);
      }
    }
    list.setListData(possibleStrings.toArray());
    return list.getModel().getSize() > 0;
  }
}
