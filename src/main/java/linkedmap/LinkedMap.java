package linkedmap;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

/**
 * LinkedMap keeps its entries in insertion order as a doubly linked list.
 * Iterators created by this map stay valid while entries are removed.
 * 
 * 
 */
public class LinkedMap implements Iterable {
	/**
	 * Nodes form a doubly linked list in insertion order; head and tail are both null exactly when
	 * the map is empty.
	 */
	private Node head;
	private Node tail;
	/**
	 * Every iterator handed out is registered here so that remove can move it off a node being
	 * removed. Weak keys let unused iterators drop out, and the stored value is never read.
	 */
	private WeakHashMap iterators = new WeakHashMap();

	private int count = 0;
	
	/**
	 * @return Returns an iterator over the elements of this linked map in reverse order 
	 */
	public Iterator reverseIterator() {
		// BackwardIterator starts at tail and steps through prev until it has returned head.
		BackwardIterator iter = new BackwardIterator(tail, head);
		iterators.put(iter, false);
		return iter;
	}
	
	
	/*
	 *  Get the first Map.Entry
	 */
	public Map.Entry getHead() {
		return head;
	}
	
	/**
	 * This is a linear scan from head. Subclasses may replace it with an index, and put and remove
	 * both look keys up through this method.
	 */
	protected Node findNode(Object key) {
		Node it = this.head;
		while (it!=null && !it.key.equals(key) ) it = it.next;  // stored keys must not be null
		return it;
	}
	
	public MutableEntryIterator mutableIterator() {
		MutableEntryIterator iter = new MutableEntryIterator();
		iterators.put(iter, false);
		return iter;
	}
	
	/**
	 * Unlike the other iterators, next() returns null past the end instead of throwing.
	 */
	private class MutableEntryIterator implements Iterator, Listener {
		private Node current;
		private boolean atHead = true;
		
		@Override
		public void onRemove(Node removed) {
			// Step back to the predecessor so the following next() returns the node after the
			// removed one. With no predecessor, restart from whatever is head then.
			if (removed == current) {
				current = current.prev;
				atHead = current == null;
			}
		}

		@Override
		public Map.Entry next() {
			if (atHead) {
				atHead = false;
				current = head;
			} else {
				current = current != null ? current.next : null;
			}
			return current;
		}

		@Override
		public boolean hasNext() {
			return atHead ? (head != null) : 
				(current != null && current.next != null);
		}
		
	}

	
	/**
	 * Overrides the Object equality method.
	 * @return true if the objects contains the same amount of entries and it's entries are in the same order
	 */
	@Override
	public boolean equals(Object obj) {
	    if (obj == this) return true;
	    if (!(obj instanceof LinkedMap)) return false;
	    LinkedMap that = (LinkedMap)obj;
		if (this.size() != that.size()) {
			return false;
		}
		Iterator it1 = this.iterator();
		Iterator it2 = that.iterator();
		while (it1.hasNext() && it2.hasNext()) {
			Map.Entry e1 = (Map.Entry)it1.next();
			Object e2 = it2.next();
	        // Node.equals calls equals on both key and value, so entries compared here need
	        // non-null keys and values.
	        if ((e1 == null && e2 != null)
		        || (e1 != null && !e1.equals(e2))) {
	        	return false;
	        }
		}   
		return it1.hasNext() || it2.hasNext() ? false : true;
	}
	
	
	/*
	 *  Get the last Map.Entry of this array
	 */
	public Map.Entry getTail() {
		return tail;
	}
	
	
	/**
	 * This appends without a duplicate check, so callers look the key up first.
	 */
	protected Node addNode(Object key, Object value) {
		Node node = new Node(key, value);
		count++;
		if (tail == null) {
			tail = head = node;
		} else {
			tail.next = node;
			node.prev = tail;
			tail = node;
		}
		return node;
	}
	
	
	/*
	 * Object put(key, value)
	 * Appends a new entry at the end of the list if the key is not present yet.
	 * An existing entry is left unchanged and its value is returned.
	 *  
	 * @param key		: The entry key object
	 * @param value		: The value object
	 */	
	public Object put(Object key, Object value) {
		Node node = findNode(key);
		// The first value stored for a key wins; a later put never replaces it.
		if (node != null) return node.value;
		addNode(key, value);
		return null;
	}
	
	public Object remove(Object key) {
		Node toRemove = findNode(key);
		if (toRemove == null) return null;
		
		count--;
		
		// Listeners run before unlinking so they can still follow the removed node's prev and next
		// links.
		if (!iterators.isEmpty())
			for (Listener i : (Set<Listener>)iterators.keySet())
				i.onRemove(toRemove);
		
		//unlink
		Node prev = toRemove.prev;
		if (prev != null) prev.next = toRemove.next;
		else head = toRemove.next;
		Node nxt = toRemove.next;
		if (nxt != null) nxt.prev = prev;
		else tail = prev;
		// Links are cleared only after every iterator has moved off this node.
		toRemove.next = toRemove.prev = null;
	
		return toRemove.value;
	}
	
	/*
	 *  Get iterator
	 */
	@Override public Iterator iterator() {
		// ForwardIterator starts at head and steps through next to tail, in insertion order.
		Iterator iter = new ForwardIterator(head, tail);
		iterators.put(iter, false);
		return iter;
	}

	/*
	 * Size of the array
	 */
	public int size() {
		return count;
	}
	
	/**
	 * Key-value Map entry to form a double-chained list 
	 */
	static class Node implements Map.Entry {
		Node next, prev;
		/**
		 * Key and value are final, and setValue always throws.
		 */
		final Object key, value;
		
		Node(Object key, Object value) {
			this.key = key;
			this.value = value;
		}
		
	    @Override
		public boolean equals(Object obj) {       		
	        if (obj == this) return true;
	        if (!(obj instanceof Node)) return false;
	        Node otherEntry = (Node)obj;
	        return key.equals(otherEntry.key)
	                && value.equals(otherEntry.value);
	    }
	    
		@Override 
		public Object getKey() {
			return key;
		}

		@Override 
		public Object getValue() {
			return value;
		}

		@Override 
		public Object setValue(Object value) {
			throw new UnsupportedOperationException("An entry modification is not supported");
		}
		
		@Override 
		public String toString() {
			return key + "=" + value;
		}
	}

	interface Listener {
		void onRemove(Node removed);
	}
	
	/**
	 * next is the node the following next() returns, and end is the last node to return. A null
	 * end means iteration stops after next.
	 */
	static private abstract class BaseIterator implements Iterator, Listener {
		Node end, next;
		BaseIterator(Node next, Node end) {
			this.end = end;
			this.next = next;
		}

		abstract Node retreatNode(Node n);
		abstract Node advanceNode(Node n);
		
		private Node advance() {
			// Reaching end, or having no end, stops iteration. advanceNode is the step in the
			// direction of travel.
			return (next != end && end != null) ? advanceNode(next) : null;
		}
		@Override
		public void onRemove(Node removed) {
			// The removed node was the only one still due, so iteration ends.
			if (end == removed && removed == next)
				end = next = null;
			// A removed end moves one step back toward the start, against the direction of travel.
			if (end == removed)
				end = retreatNode(end);
			if (next == removed)
				next = advance();
		}
		@Override
		public Map.Entry next() {
			Map.Entry r = next;
			next = advance();
			return r;
		}

		@Override
		public boolean hasNext() {
			return next != null;
		}
	}
	
	private static class BackwardIterator extends BaseIterator {
		BackwardIterator(Node next, Node end) {
			super(next, end);
		}
		@Override
		Node retreatNode(Node n) {			
			return n.next;
		}

		@Override
		Node advanceNode(Node n) {
			return n.prev;
		}
		
	}

	static class ForwardIterator extends BaseIterator {
		ForwardIterator(Node next, Node end) {
			super(next, end);
		}
		@Override
		Node retreatNode(Node n) {			
			return n.prev;
		}

		@Override
		Node advanceNode(Node n) {
			return n.next;
		}		
	}
	
	@Override 
	public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append("["); 
		for (Iterator it = iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry)it.next();
			sb.append(e.toString());
			if (it.hasNext()) {
				sb.append(", ");
			}
		}
		return sb.append("]").toString();
	}

}
