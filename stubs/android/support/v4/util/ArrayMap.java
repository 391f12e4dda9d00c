// Stand-in for the support library's ArrayMap, written from this app's calls:
// a java.util.Map.
package android.support.v4.util;

import java.util.HashMap;

/**
 * Unlike the library's ArrayMap, a HashMap.
 */
public class ArrayMap<K, V> extends HashMap<K, V> {

	public ArrayMap() {
	}
}
