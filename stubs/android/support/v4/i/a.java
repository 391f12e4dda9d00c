// Stand-in for the support library's ArrayMap (android.support.v4.i.a), written from this app's calls:
// a java.util.Map.
package android.support.v4.i;

import java.util.HashMap;

public class a<K, V> extends HashMap<K, V> {

	public a() {
	}
}
