package fr.c3t.statwriter;

import fr.c3t.component.Component;
import fr.c3t.component.Startable;

import java.util.Map;

/**
 *	Template class for a writing stats with java
 */
public interface Writer extends Component, Startable
{
	/*****************************************************************************
	 ********************************** METHODS **********************************
	 ******************************************************************************/

	/**
	 * Function called by the engine to write the stats
	 *
	 * @param mapData statistic data to be written
	 * @return true if the data has been written
	 */
	boolean write(Map<String, Object> mapData);
}
