/*
 * Map that also keeps its keys in an insertion-ordered list, so values can be read or removed by
 * position; put() and remove() update the map and the list together.
 */
package com.privenex.taflib.types;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class IndexedHashMap extends LinkedHashMap {
	private ArrayList mTags;
	
	public IndexedHashMap()
	{
		init();
	}
	
	public IndexedHashMap(ArrayList tags)
	{
		mTags = tags;
	}
	
	
	private void init()
	{
	mTags = new ArrayList();
	}
	
	 public Object put(Object key, Object value)
	 {
		 if (!containsKey(key))
			 mTags.add(key);
		 return super.put(key, value);
	 }

	 public Object remove(Object obj)
	 {
		 mTags.remove(obj);
		 return super.remove(obj);
	 }

	 /**
	  * An int argument selects this positional removal; removing an Integer key needs an explicit
	  * Integer.
	  */
	 public Object remove(int pos)
	 {
		 Object obj = super.remove(mTags.get(pos));
		 mTags.remove(pos);
		 return obj;
	 }

	 /**
	  * Compares values by identity, not equals(), and returns -1 when none matches.
	  */
	 public int indexOf(Object item)
	 {
		int index = -1;
			
		for (int i = 0; i < size(); i++)
		{
			if (get(i) == item)
			{
				index = i;
				break;
			}
		}	
		return  index;
	 }

	 public Object get(int index)
	 {
	   	 return super.get(mTags.get(index));
	 }

	 public Object getByKey(Object tag)
	 {
	   	 return super.get(tag);
	 }

	 public Object getByIndex(int pos)
	 {
	   	 return super.get(mTags.get(pos));
	 }

	 public Object getKey(int index)
	 {
		 return  (mTags.get(index));
	 }

	 public int getKeyIndex(Object key)
	 {
		 return(mTags.indexOf(key));
	 }
	
}
