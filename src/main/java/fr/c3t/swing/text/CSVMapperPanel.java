/*
 * Lets the user pair each column of a CSV file with one of a set of target fields, in a two-column
 * table whose second column is edited through one shared combo box. setFields or setMappingFields
 * fills the combo, and setCSVFields fills the rows. Either call clears the mapping and then
 * preselects a field for each column whose label matches a field value. Choices live in mappingMap
 * keyed by row index, and picking a field already used on another row resets that row. check
 * validates the result, and two getters return it in either direction.
 */
package fr.c3t.swing.text;

import fr.c3t.swing.PropertySheetErrorException;
import fr.c3t.swing.PropertySheetException;
import fr.c3t.swing.StandardPropertySheet;
import fr.c3t.swing.SwingUtil;
import fr.c3t.swing.text.CSVFilePreviewPanel.CSVField;

import java.awt.BorderLayout;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

public class CSVMapperPanel extends JPanel implements StandardPropertySheet {
	
	/**
	 * Sentinel meaning "no mapping", always the first combo entry; code compares it by identity,
	 * and its value is null, so every reader of getValue skips it.
	 */
	private static final MappingField NULL_FIELD = new MappingField("Pas de correspondance", null, false);
    
    /**
     * Row index, which is also the position in csvFields, mapped to the chosen field;
     * ConcurrentHashMap holds no null values, so an unmapped row is either absent or NULL_FIELD.
     */
    private Map<Integer, MappingField> mappingMap = new ConcurrentHashMap<Integer, MappingField>();
    private List<CSVField> csvFields = new ArrayList<CSVField>();

    private JTable mappingTable = new JTable();
    private MappingTableModel mappingTableModel;
    private DefaultCellEditor cellEditor;
    /**
     * Stays null until setFields or setMappingFields runs, and preselectFields does nothing while
     * it is null.
     */
    private List<MappingField> mappingFields;

    public CSVMapperPanel() {
        setLayout(new BorderLayout());
        setBorder(BorderFactory.createEmptyBorder(12, 12, 11, 11));
        // The combo starts with only the sentinel; check and setMappingFields later reach this
        // same instance through cellEditor.getComponent().
        JComboBox combo = new JComboBox(new DefaultComboBoxModel(new Object[]{NULL_FIELD}));
        cellEditor = new DefaultCellEditor(combo);
        mappingTableModel = createMappingTableModel();
        mappingTable.setModel(mappingTableModel);
        mappingTable.getColumnModel().getColumn(1).setCellEditor(cellEditor);
        // Rows take the combo's preferred height so the editor fits inside a cell.
        mappingTable.setRowHeight((int) combo.getPreferredSize().getHeight());
        mappingTableModel.fireTableDataChanged();
        add(new JScrollPane(mappingTable), BorderLayout.CENTER);
        
        putClientProperty(SwingUtil.TITLE_KEY, "Correspondance des champs");
        putClientProperty(SwingUtil.DESCRIPTION_KEY, "Veuillez définir la correspondance des champs du fichier.");
    }

    public boolean apply() {
        return true;
    }

    public void cancel() {
    }

    /**
     * Required fields are read from the combo items, not from mappingFields, and containsValue
     * relies on MappingField's inherited identity equals. The first missing required field in
     * sorted label order is reported, then an all-empty mapping is rejected.
     */
    public void check() throws PropertySheetException {
        JComboBox combo = (JComboBox) cellEditor.getComponent();
        for (int i = 0; i < combo.getItemCount(); i++) {
            MappingField field = (MappingField) combo.getItemAt(i);
            if (field.isRequired() && !mappingMap.containsValue(field)) {
                throw new PropertySheetErrorException("Vous devez associer '" + field.getLabel() + "' à un champs du fichier.", null);
            }
        }
        if(getCSVIndexToFieldMap().isEmpty()) {
            throw new PropertySheetErrorException("Vous devez définir au moins une assocation.", null);
        }
    }

    public void editedObjectPropertiesChanged() {
    }

    public void help() {
    }

    public void setEditedObject(Object obj) {
    }

    /**
     * A null argument leaves everything unchanged; otherwise the same list instance is refilled,
     * so a list obtained earlier from getCsvFields sees the new columns.
     */
    public void setCSVFields(Collection<CSVField> csvFields) {
        if (csvFields != null) {
            this.csvFields.clear();
            for (CSVField f : csvFields) {
                this.csvFields.add(f);
            }
            clearMapping();
        }
    }
    
    public List<CSVField> getCsvFields() {
        return csvFields;
    }
    
    /**
     * Each string becomes both label and value of a non-required field.
     */
    public void setFields(Collection<String> fields) {
        if (fields != null) {
            mappingFields = new LinkedList<MappingField>();
            for (String s : fields) {
                mappingFields.add(new MappingField(s, s, false));
            }
            setMappingFields(mappingFields);
        }
    }
    
    public void setMappingFields(Collection<MappingField> fields) {
        mappingFields = new LinkedList<MappingField>(fields);
        // Ends any open edit before the combo items are replaced; the committed value is wiped by
        // clearMapping anyway.
        cellEditor.stopCellEditing();
        JComboBox combo = (JComboBox) cellEditor.getComponent();
        combo.removeAllItems();
        combo.addItem(NULL_FIELD);
        // The TreeSet orders entries by label, and fields whose labels compare equal collapse to
        // one combo entry, while mappingFields keeps them all for preselection.
        Set<MappingField> s = new TreeSet<MappingField>(fields);
        for (MappingField field : s) {
            combo.addItem(field);
        }
        clearMapping();
    }
    
    /**
     * @return A map with CSV field index as key and mapped field value as value.
     */
    public Map<Integer, String> getCSVIndexToFieldMap() {
        // Example: row 0 holding a field with value "nom" and row 1 holding NULL_FIELD give
        // {0="nom"}.
        Map<Integer, String> out = new HashMap<Integer, String>();
        for (Map.Entry<Integer, MappingField> e : mappingMap.entrySet()) {
            if (e.getValue() != null && e.getValue() != NULL_FIELD) {
                out.put(e.getKey(), e.getValue().getValue());
            }
        }
        return out;
    }
    
    /**
     * Like {@link #getCSVIndexToFieldMap()}, except that mapped field value is key and csv field index is value.
     */
    public Map<String, Integer> getFieldToCSVIndexMap() {
        // If two rows hold fields with the same value, only one row survives, chosen by the map's
        // iteration order; preselectFields can produce such duplicates.
        Map<String, Integer> out = new HashMap<String, Integer>();
        for (Map.Entry<Integer, MappingField> e : mappingMap.entrySet()) {
            if (e.getValue() != null && e.getValue() != NULL_FIELD) {
                out.put(e.getValue().getValue(), e.getKey());
            }
        }
        return out;
    }
    
    /**
     * Clears first, then redraws every row, then reapplies the automatic matches on the empty map.
     */
    private void clearMapping() {
        mappingMap.clear();
        mappingTableModel.fireTableDataChanged();
        preselectFields();
    }

    /**
     * Runs after setValueAt has stored the choice; it resets the first other row holding the same
     * instance to NULL_FIELD and repaints that cell. Example: row 0 holds A, the user picks A on
     * row 2, and row 0 becomes "Pas de correspondance".
     */
    protected void mapped(MappingField selectedItem, int row) {
        if (selectedItem == null || selectedItem == NULL_FIELD) {
            return;
        }
        for (int i = 0; i < csvFields.size(); i++) {
            if (i != row) {
                MappingField f = mappingMap.get(i);
                if (f == selectedItem) {
                    mappingMap.put(i, NULL_FIELD);
                    mappingTableModel.fireTableCellUpdated(i, 1);
                    break;
                }
            }
        }
    }

    /**
     * Spaces and underscores are stripped and case is ignored, so column "Code_Postal" matches
     * value "code postal". The first match in mappingFields order wins, and unmatched columns get
     * NULL_FIELD. mapped is not called here, so two columns may receive the same field.
     */
    protected void preselectFields() {
        if(mappingFields == null) {
            return;
        }
        int r = 0;
        for (CSVField csvField : csvFields) {
            MappingField field = NULL_FIELD;
            for (MappingField f : mappingFields) {
                if (csvField.getLabel().replaceAll("[ _]+", "").equalsIgnoreCase(f.getValue().replaceAll("[ _]+", ""))) {
                    field = f;
                    break;
                }
            }
            mappingMap.put(r, field);
            mappingTableModel.fireTableCellUpdated(r, 1);
            r++;
        }
    }

    /**
     * Factory called from the constructor; a subclass may return its own model, but its own fields
     * are not yet initialised when this runs.
     */
    protected MappingTableModel createMappingTableModel(){
        return new MappingTableModel();
    }
    
    public JTable getMappingTable() {
        return mappingTable;
    }

    /**
     * One row per entry of csvFields; column 0 shows the CSV field's text and column 1 its
     * MappingField.
     */
    protected class MappingTableModel extends AbstractTableModel {
        public MappingTableModel() {
        }

        public int getColumnCount() {
            return 2;
        }

        public String getColumnName(int columnIndex) {
            switch (columnIndex) {
                case 0:
                    return "Champs du fichier";
                case 1:
                    return "Correspondance";
            }
            return null;
        }

        public int getRowCount() {
            return csvFields.size();
        }

        /**
         * A row past csvFields yields null, and a row with no map entry displays the sentinel.
         */
        public Object getValueAt(int rowIndex, int columnIndex) {
            if(rowIndex < csvFields.size()) {
                try {
                    String csvField = csvFields.get(rowIndex).toString();
                    if (columnIndex == 0) {
                        return csvField;
                    }
                    MappingField field = mappingMap.get(rowIndex);
                    return field != null ? field : NULL_FIELD;
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                    return null;
                }
            }
            return null;
        }

        public boolean isCellEditable(int rowIndex, int columnIndex) {
            return columnIndex == 1;
        }

        /**
         * Stores the choice, then lets mapped clear any other row that held the same field.
         */
        public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
            if (columnIndex == 1) {
                try {
                    mappingMap.put(rowIndex, (MappingField) aValue);
                    mapped((MappingField) aValue, rowIndex);
                } catch (ArrayIndexOutOfBoundsException aioobe) {
                }
            }
        }
    }

    /**
     * Ordered by label only; equals is not overridden, so maps and containsValue match instances,
     * not contents. toString, which the combo displays, adds " (requis)" to required fields.
     */
    public static class MappingField implements Comparable<MappingField>{
        private String label;
        private String value;
        private boolean required;

        public MappingField(String label, String value, boolean required) {
            this.label = label;
            this.value = value;
            this.required = required;
        }

        public String toString() {
            return label + (required ? " (requis)" : "");
        }

        public int compareTo(MappingField o) {
            return label.compareTo(o.label);
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }

        public boolean isRequired() {
            return required;
        }
        
    }
}
