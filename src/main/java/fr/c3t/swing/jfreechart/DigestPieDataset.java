package fr.c3t.swing.jfreechart;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.general.Dataset;
import org.jfree.data.general.DatasetChangeEvent;
import org.jfree.data.general.DatasetChangeListener;
import org.jfree.data.general.PieDataset;

/**
 * A dataset that digests several categorized datasets to be used with a pie
 * plot by summing all the category values of each row. Pie datasets are
 * merged by summing the values of identical keys.
 */
@SuppressWarnings("serial")
public class DigestPieDataset extends DefaultPieDataset implements
		DatasetChangeListener {
	private static Logger logger = Logger.getLogger(DigestPieDataset.class);

	/** The list of dtaset to digest. */
	private List<Dataset> datasets = new LinkedList<Dataset>();

	/**
	 * Creates a blank digest pie data with no sub-datasets.
	 */
	public DigestPieDataset() {
		super();
	}

	/**
	 * Creates a new digest pie data with the given sub-datasets.
	 * 
	 * @param datasets
	 *            the collection of datasets to digest.
	 */
	public DigestPieDataset(Dataset... datasets) {
		this(Arrays.asList(datasets));
	}

	/**
	 * Creates a new digest pie data with the given sub-datasets.
	 * 
	 * @param datasets
	 *            the collection of datasets to digest.
	 */
	public DigestPieDataset(Collection<? extends Dataset> datasets) {
		super();
		setDatasets(datasets);
	}

	/** {@inheritDoc} */
	public void datasetChanged(DatasetChangeEvent event) {
		refresh();
	}

	/**
	 * Sets the collection of datasets to digest.
	 * 
	 * @param datasets
	 *            the collection of datasets to digest.
	 */
	public void setDatasets(Collection<? extends Dataset> datasets) {
		// remove listeners from current datasets
		for (Dataset dataset : this.datasets) {
			// Old datasets are detached so they stop triggering refreshes.
			dataset.removeChangeListener(this);
		}

		List<Dataset> list = new LinkedList<Dataset>();
		// A null element throws at addChangeListener. A dataset listed twice is summed twice.
		for (Dataset dataset : datasets) {
			list.add(dataset);

			// register a listener onto the given dataset
			dataset.addChangeListener(this);
		}
		this.datasets = list;

		refresh();
	}

	/**
	 * Sets the array of datasets to digest.
	 * 
	 * @param datasets
	 *            the collection of datasets to digest.
	 */
	public void setDatasets(Dataset... datasets) {
		setDatasets(Arrays.asList(datasets));
	}

	/**
	 * Refreshes the pie data using the list of datasets.
	 */
	@SuppressWarnings("unchecked")
	private void refresh() {
		// Keys keep first-seen order, so slice order follows dataset order.
		Map<Comparable<?>, Double> data = new LinkedHashMap<Comparable<?>, Double>();

		// parses all our datasets and merges them
		for (Dataset dataset : datasets) {
			if (dataset instanceof CategoryDataset) {
				CategoryDataset categoryDataset = (CategoryDataset) dataset;
				// get all rows (columns hopefully will be appropriately
				// discriminating)
				List<Comparable<?>> rows = categoryDataset.getRowKeys();
				List<Comparable<?>> columns = categoryDataset.getColumnKeys();
				for (Comparable<?> rowKey : rows) {
					// Null cells are skipped. Row A with cells 2, null and 3 totals 5, and a row
					// of only null cells still gets 0.
					double total = 0;
					for (Comparable<?> columnKey : columns) {
						Number number = categoryDataset.getValue(rowKey, columnKey);
						if (number != null) {
							total = total + number.doubleValue();
						}
					}
					// A key seen in an earlier dataset is summed: row A totalling 5 here and 4 in
					// an earlier dataset gives 9. Pie and category keys share one map, so they
					// merge across kinds.
					Double previousValue = data.put(rowKey, total);
					if (previousValue != null) {
						data.put(rowKey, total + previousValue);
					}
				}
			} else if (dataset instanceof PieDataset) {
				PieDataset pie = (PieDataset) dataset;
				List<Comparable<?>> keys = pie.getKeys();
				for (Comparable<?> key : keys) {
					Number number = pie.getValue(key);
					// Null pie values are skipped outright, so a key with only null values gets no
					// slice.
					if (number != null) {
						Double previousValue = data.put(key, number
								.doubleValue());
						if (previousValue != null) {
							data.put(key, number.doubleValue() + previousValue);
						}
					}
				}
			}
		}

		// update the datatset with data
		if (logger.isTraceEnabled()) {
			logger.trace("refresh : " + data);
		}
		setData(data);
	}
}
