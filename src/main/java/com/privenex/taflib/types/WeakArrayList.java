/*
 * Holds items through weak references in a copy-on-write list, so the listeners and callbacks it
 * stores can be collected when nothing else refers to them. Lookups compare the referenced objects
 * by identity, and the iterator skips and removes cleared entries as it goes.
 */
package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

public class WeakArrayList implements Iterable {
	
	CopyOnWriteArrayList mList;


	public WeakArrayList()
	{
		init();
	}
	
	public WeakArrayList(CopyOnWriteArrayList list)
	{
		mList = list;
	}
	
	private void init()
	{
		mList = new CopyOnWriteArrayList();
	}
	
	public synchronized void add(Object item)
	{
	    // Duplicates are allowed here; see addUnique().
	    mList.add(new WeakReference(item));
	}
	
	public synchronized void addUnique(Object item)
	{
		// Identity check, so an equal but distinct object is still added.
		if (!contains(item))
		    mList.add(new WeakReference(item));
	}
	
	public synchronized WeakReference remove(int index)
	{
		return (WeakReference) mList.remove(index);
	}
	
	public synchronized boolean remove(Object item)
	{
		boolean found = false;
		for (Iterator iterator = mList.iterator(); iterator.hasNext();) {
			WeakReference element = (WeakReference) iterator.next();
			// Matches the first entry referring to the same object; cleared entries never match a
			// non-null item.
			if (element.get() == item) {
				mList.remove(element);
				found = true;
				break;
			}
		}
		
		return found;
		
	}
	
	public synchronized boolean contains(Object item)
	{
		boolean found = false;
		for (Iterator iterator = mList.iterator(); iterator.hasNext();) {
			WeakReference element = (WeakReference) iterator.next();
			if (element.get() == item) {
				found = true;
				break;
			}
		}
		return found;
	}
	
	public synchronized void clear()
	{
		mList.clear();
	}

	public synchronized int size()
	{
		return mList.size();
	}

	
	public synchronized Object get (int index)
	{
		// Returns null if the item was collected.
		return((WeakReference)mList.get(index)).get();
	}
	  @Override
	    public Iterator iterator() {

		  
		    return new Iterator() {
		        int pos = -1;
		        Object nextItem = null;

		        @Override
		        public boolean hasNext() {
		            // Looks ahead from pos+1 and deletes cleared entries in place, so the live
		            // item found stays at pos+1 for next().
		            nextItem = null;
		            boolean res= false;
		            // drops cleared references while looking for the next live item
		            while (pos < mList.size()-1) {
		                nextItem = ((WeakReference)mList.get(pos+1)).get();
		                if (nextItem != null) {
		                    res = true;
		                    break;
		                }
		                else
		                	mList.remove(pos+1);

		            }
		            return res;
		        }

		        @Override
		        public Object next() {
		        	
		            // Relies on hasNext() having just skipped cleared entries; calling next()
		            // without it can return null.
		            pos++;
		            Object res = ((WeakReference)mList.get(pos)).get();
		            nextItem = null;
		            return res;
		                  
		        }

				@Override
				public void remove() {
					// removal through the iterator is not supported
				}
		    };
	  }
}
