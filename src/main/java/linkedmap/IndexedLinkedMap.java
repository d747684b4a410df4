package linkedmap;

import java.util.HashMap;
import java.util.Map;

/**
 * IndexedLinkedMap works the same way as LinkedMap but has an internal index.
 * Lookups by key go through a HashMap instead of walking the list.
 * 
 * 
 */
public class IndexedLinkedMap extends LinkedMap {
	
	/**
	 * Maps each key to its list node, so keys need consistent hashCode and equals. Every put and
	 * remove keeps this in step with the list.
	 */
	private HashMap index = new HashMap();
	
	/**
	 * @param key The object to query
	 * @return Returns true if the key exists in the Map, false otherwise
	 */
	public boolean contains(Object key) {
		return index.containsKey(key);
	}
	
	@Override
	protected LinkedMap.Node findNode(Object key) {
		return (Node)index.get(key);
	}
	
	
	/*
	 * Object put(key, value)
	 * Appends a new entry at the end of the list if the key is not present yet.
	 * An existing entry is left unchanged and its value is returned.
	 *  
	 * @param key		: The entry key object
	 * @param value		: The value object
	 */	
	@Override
	public Object put(Object key, Object value) {
		Node node = findNode(key);
		if (node != null) return node.value;
		// addNode returns the appended node, which becomes the index entry for the key.
		index.put(key, addNode(key, value));
		return null;
	}
	
	@Override
	public Object remove(Object key) {
		// super.remove finds the node through findNode, so the index entry must still exist; it is
		// dropped only afterwards.
		Object result = super.remove(key);
		index.remove(key);
		return result;
	}
	
	/**
	 * @param key
	 * @return Returns the entry stored before the one with the given key,
	 *         or null if the key is absent or its entry is the first one
	 */
	public Map.Entry getEntry(Object key) {
		if (contains(key)) {
			return ((Node)index.get(key)).prev;
		} else {
			return null;
		}
	}
}
