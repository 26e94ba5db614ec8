/*
 * Holds one row of JDBC type metadata, read from the column names used by
 * DatabaseMetaData.getTypeInfo. The constructor reads the ResultSet's current row, so the caller
 * must have moved the cursor onto a row first. Each column is read in its own try block, so a
 * missing or unreadable column leaves only that field at its default and the rest are still
 * filled. Type names are upper-cased after reading. After construction the object is only read
 * through getters, though subclasses can reach the protected fields.
 */
package fr.c3t.sql;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * Define a Jdbc data type for a database
 */
public class DatabaseDataType {

    protected String  name;
    /**
     * Read with getShort and widened to int.
     */
    protected int     type;             //data type as defined in java.sql.Types
    protected int     precision;
    /**
     * The string placed before a literal of this type; JDBC reports null when none applies.
     */
    protected String  literalPrefix;
    protected String  literalSuffix;
    protected String  createParams;     //sql parameters: ex for varchar(x)
    /**
     * Holds one of the DatabaseMetaData codes typeNoNulls, typeNullable or typeNullableUnknown.
     */
    protected short   nullable;         //whether the type supports null values
    protected boolean caseSensitive;
    /**
     * Holds one of the DatabaseMetaData codes typePredNone, typePredChar, typePredBasic or
     * typeSearchable.
     */
    protected short   searchable;       //how the column can be searched in a where clause
    protected boolean unsigned;
    protected boolean fixedPrecisionScale;
    protected boolean autoIncrementable; //true if the type supports auto increment values
    protected String  localizedName;
    /**
     * Like the other numeric fields, stays 0 when the column is SQL NULL or cannot be read.
     */
    protected short   minimumScale;
    protected short   maximumScale;
    protected int     radix;              //number base

    /**
     * Reads the current row only and does not advance the cursor, so a caller builds one instance
     * per row while iterating.
     */
    public DatabaseDataType(ResultSet resultSet) throws SQLException {
        super();
        parseResultSet(resultSet);
    }
    
    @Override
    public String toString() {
        return super.toString() +
                   ", name = " + (this.name != null?this.name:"null") +
                   ", type = " + this.type +
                   ", precision = " + this.precision +
                   ", literal prefix = " + (this.literalPrefix != null?this.literalPrefix:"null") +
                   ", literal suffix = " + (this.literalSuffix != null?this.literalSuffix:"null") +
                   ", create params = " + (this.createParams != null?this.createParams:"null") +
                   ", nullable = " + this.nullable +
                   ", case sensitive = " + this.caseSensitive +
                   ", searchable = " + this.searchable +
                   ", unsigned = " + this.unsigned +
                   ", fixed precision = " + this.fixedPrecisionScale +
                   ", auto incrementable = " + this.autoIncrementable +
                   ", localized name = " + (this.localizedName != null?this.localizedName:"null") +
                   ", min scale = " + this.minimumScale +
                   ", max scale = " + this.maximumScale +
                   ", radix = " + this.radix;
    }
    
    /**
     * Every read swallows its own SQLException, so this method never actually throws. For SQL
     * NULL, getShort and getInt return 0 and getBoolean returns false, so a field left at its
     * default and a stored zero look the same.
     */
    protected void parseResultSet(ResultSet resultSet) throws SQLException {
        try {
            this.name = resultSet.getString("TYPE_NAME");
        } catch(SQLException ex) {}
        try {
            // DATA_TYPE is read as a short; its codes from java.sql.Types fit, and the assignment
            // widens it to int.
            this.type = resultSet.getShort("DATA_TYPE");
        } catch(SQLException ex) {}
        try {
            this.precision = resultSet.getInt("PRECISION");
        } catch(SQLException ex) {}
        try {
            this.literalPrefix = resultSet.getString("LITERAL_PREFIX");
        } catch(SQLException ex) {}
        try {
            this.literalSuffix = resultSet.getString("LITERAL_SUFFIX");
        } catch(SQLException ex) {}
        try {
            this.createParams = resultSet.getString("CREATE_PARAMS");
        } catch(SQLException ex) {}
        try {
            this.nullable = resultSet.getShort("NULLABLE");
        } catch(SQLException ex) {}
        try {
            this.caseSensitive = resultSet.getBoolean("CASE_SENSITIVE");
        } catch(SQLException ex) {}
        try {
            this.searchable = resultSet.getShort("SEARCHABLE");
        } catch(SQLException ex) {}
        try {
            this.unsigned = resultSet.getBoolean("UNSIGNED_ATTRIBUTE");
        } catch(SQLException ex) {}
        try {
            this.fixedPrecisionScale = resultSet.getBoolean("FIXED_PREC_SCALE");
        } catch(SQLException ex) {}
        try {
            this.autoIncrementable = resultSet.getBoolean("AUTO_INCREMENT");
        } catch(SQLException ex) {}
        try {
            this.localizedName = resultSet.getString("LOCAL_TYPE_NAME");
        } catch(SQLException ex) {}
        try {
            this.minimumScale = resultSet.getShort("MINIMUM_SCALE");
        } catch(SQLException ex) {}
        try {
            this.maximumScale = resultSet.getShort("MAXIMUM_SCALE");
        } catch(SQLException ex) {}
        try {
            this.radix = resultSet.getInt("NUM_PREC_RADIX");
        } catch(SQLException ex) {}

        // Upper-casing uses the default locale, so "varchar" becomes "VARCHAR" and getName can be
        // compared against upper-case names; a null name stays null.
        this.name = this.name != null?this.name.toUpperCase():null;
        this.localizedName = this.localizedName != null?this.localizedName.toUpperCase():null;
    }

    /**
     * Returns the upper-cased TYPE_NAME, or null if it was absent or unreadable.
     */
    public String getName() {
        return this.name;
    }

    public int getType() {
        return this.type;
    }

    public int getPrecision() {
        return this.precision;
    }

    public String getLiteralPrefix() {
        return this.literalPrefix;
    }

    public String getLiteralSuffix() {
        return this.literalSuffix;
    }

    public String getCreateParams() {
        return this.createParams;
    }

    public short getNullable() {
        return this.nullable;
    }

    public boolean getCaseSensitive() {
        return this.caseSensitive;
    }

    public short getSearchable() {
        return this.searchable;
    }

    public boolean getUnsigned() {
        return this.unsigned;
    }

    public boolean getFixedPrecisionScale() {
        return this.fixedPrecisionScale;
    }

    public boolean getAutoIncrementable() {
        return this.autoIncrementable;
    }

    /**
     * Returns the upper-cased LOCAL_TYPE_NAME, or null.
     */
    public String getLocalizedName() {
        return this.localizedName;
    }

    public short getMinimumScale() {
        return this.minimumScale;
    }

    public short getMaximumScale() {
        return this.maximumScale;
    }

    public int getRadix() {
        return this.radix;
    }
}
