package fr.c3t.swing;

import java.util.Comparator;

import javax.swing.DefaultComboBoxModel;

/**
 * A ComboBoxModel that keeps elements sorted in the model.
 * Elements contained in the model must implement Comparable interface
 * or provide a Comparator in the constructor.
 */
public class SortedComboBoxModel extends DefaultComboBoxModel
{
	private static final long serialVersionUID = 1L;
	protected Comparator<Object> comparator;

  public SortedComboBoxModel()
    {
      // The default comparator needs non-null Comparable elements, otherwise compare throws.
      this(new Comparator<Object>(){
		public int compare(Object o1, Object o2)
	       {
	         return ((Comparable)o1).compareTo(o2);
	       }
      });
    }

  public SortedComboBoxModel(Comparator<Object> comparator)
    {
      super();
      this.comparator = comparator;
    }

  @Override
	public void addElement(Object anObject)
    {
      // The index is irrelevant because insertElementAt computes the sorted position itself.
      insertElementAt(anObject, 0);

      // The first element is selected when nothing was selected before.
      if (getSize() == 1 && getSelectedItem() == null && anObject != null) {
        setSelectedItem(anObject);
      }
    }

  @Override
	public void insertElementAt(Object anObject, int index)
    {
      int min = 0;
      int max = getSize();

      // Binary search for the position that keeps model in sorted order
      while (max > min)
        {
          index = (max + min) >> 1;

          // This finds the first element not less than the new one, so equal elements go before
          // existing equals. Example: inserting b into [a, c] gives position 1.
          if (comparator.compare(getElementAt(index), anObject) < 0) {
            min = index + 1;
          } else {
            max = index;
          }
        }

      super.insertElementAt(anObject, min);
    }
}
