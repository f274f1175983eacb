/*
 * Free-list object pool. obtain pops the last freed object or builds a new one by reflection, and
 * free pushes objects back without resetting them, so callers must reinitialize whatever they
 * obtain.
 */
package com.cydelin.eggwardslab;

import com.badlogic.gdx.utils.Array;

public class Pool<T>
{
	public Array<T> freeObjects;

	public Pool()
	{
		// Unordered array with an initial capacity of 16; it grows as needed, so the pool has no
		// size limit.
		freeObjects = new Array<T>(false, 16);
	}
	
	public boolean contains (T object)
	{
		return freeObjects.contains (object, false);
	}

	public T newObject(Class<T> c)
	{
		T o = null;
		try
		{
			// Needs an accessible no-argument constructor. If instantiation fails, the exception
			// is dropped and null is returned.
			o = c.newInstance();
		}
		catch (InstantiationException e)
		{
		}
		catch (IllegalAccessException e)
		{
		}
		return o;
	}

	public T obtain(Class<T> c)
	{
		if (freeObjects.size == 0)
		{
			return newObject(c);
		}
		else
		{
			return freeObjects.pop();
		}
	}

	public void free(T object)
	{
		// Rejecting null here means a null never enters the free list.
		if (object == null)
		{
			throw new IllegalArgumentException ("object cannot be null.");
		}
		freeObjects.add (object);
	}
	
	public void free (Array<T> objects)
	{
		for (int i = 0; i < objects.size; i++)
		{
			free(objects.get(i));
		}
	}

	public void clear()
	{
		freeObjects.clear();
	}	
}
