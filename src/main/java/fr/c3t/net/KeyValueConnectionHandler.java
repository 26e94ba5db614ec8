package fr.c3t.net;

import fr.c3t.util.Strings;

import java.util.Map;

/**
 * This class takes a KeyValue map transported in a String, it manages it and returns a KeyValue map encoded in a String
 *
 */
public class KeyValueConnectionHandler extends AbstractConnectionHandler {
  /**
   * Requests and replies are maps carried as strings, with ";" separating the entries.
   */
  protected Object decode(Object data) throws Exception { // data is the key/value map data to decode
    return Strings.stringToMap((String) data, ";");
  }

  protected Object encode(Object data) throws Exception { // data is the key/value map data to return
    return Strings.mapToString((Map) data, ";");
  }
}
