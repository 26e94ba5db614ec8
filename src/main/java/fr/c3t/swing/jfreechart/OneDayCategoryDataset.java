/*
 * Adapts a set of categories to an hour-by-hour dataset for the current day. The constructor wraps
 * each given category in a OneDayCategoryWrapper and registers the wrappers with the superclass.
 * doGetValue then hands each lookup to the wrapper, which asks the subclass's getIntervalValue and
 * keeps the results per hour. Earlier hours are refetched each time the clock hour changes, and
 * the current hour is refetched on every read.
 */
package fr.c3t.swing.jfreechart;

import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public abstract class OneDayCategoryDataset<T, V extends Number> extends DefaultTimeIntervalCategoryDataset<OneDayCategoryDataset.OneDayCategoryWrapper<T,V>, V> {

  public OneDayCategoryDataset(T... datacategories) {
    // 24 matches the hours 0 to 23 returned by getCurrentHour.
    super(24);
    List<OneDayCategoryWrapper<T,V>> wrappers = new LinkedList<OneDayCategoryWrapper<T,V>>();
    for (T category : datacategories) {
      wrappers.add(createWrapper(category));
    }
    setCategories(wrappers);
  }
  
  protected V doGetValue(OneDayCategoryWrapper<T,V> wrapper, Integer timeInterval) throws Exception {
    return wrapper.getValue(timeInterval, this);
  }

  protected OneDayCategoryWrapper<T,V> createWrapper(T category) {
    return new OneDayCategoryWrapper<T,V>(category, category.toString());
  }

  protected  OneDayCategoryWrapper<T,V> getWrapper(T category) {
    OneDayCategoryWrapper<T,V> categoryWrapper = CategoryWrapper.getWrapper(getCategories(), category);
    // A category not among the registered wrappers gets a new, unregistered wrapper on each call,
    // so its cache starts empty every time.
    return categoryWrapper != null ? categoryWrapper : createWrapper(category);
  }
  

  /**
   * Return value for category at the given hour interval
   */
  protected abstract V getIntervalValue(T category, int currentInterval) throws Exception;
  
  
  public static class OneDayCategoryWrapper<T, V extends Number> extends CategoryWrapper<T> {

    /**
     * -1 is never returned by getCurrentHour, so the first getValue always fills the cache.
     */
    private int                     lastHour = -1;
    private Map<Integer, V>  cache;

    public OneDayCategoryWrapper(T category, String label) {
      super(label, category);
      cache = new HashMap<Integer, V>();
    }

    protected V getValue(int hour, OneDayCategoryDataset<T, V> dataSource) throws Exception {
      int currentHour = dataSource.getCurrentHour();
      if (currentHour != lastHour) {
        fillCache(currentHour,dataSource);
        lastHour = currentHour;
      }
      // The current hour is always refetched because its value can still change. Other hours are
      // fetched only when absent: hour 20 read at 14:00 is fetched once and served from cache
      // until 20:00, when it becomes the current hour.
      if (!cache.containsKey(hour) || hour == currentHour) {
        setValue(hour, dataSource.getIntervalValue(getCategory(), hour));
      }
      return cache.get(hour);
    }

    private void fillCache(int currentHour, OneDayCategoryDataset<T, V> dataSource) throws Exception {
      // Overwrites every hour before the current one, so a new hour at 15:00 reloads hours 0 to
      // 14; the current and later hours are left to getValue.
      for (int hour = 0; hour < currentHour; hour++) {
        setValue(hour, dataSource.getIntervalValue(getCategory(), hour));
      }
    }

    public void clearCache() {
      cache.clear();
    }

    public void setValue(int hour, V value) {
      cache.put(hour, value);
    }
  }

  protected int getCurrentHour() {
    Calendar calendar = Calendar.getInstance();
    return calendar.get(Calendar.HOUR_OF_DAY);
  }
}
