package fr.c3t.sql.schema;

/**
 * Clef primaire
 */
public interface PrimaryKey extends Index {
}
