/*
 * Copies the items of a list or an array into a new ArrayList, dropping each item for which a
 * ListFilterInterface returns true.
 */
package hk.com.lanberel.xml.model;

import java.util.ArrayList;

public class ListFilter
{
	public interface ListFilterInterface
	{

		public boolean shouldFilter(Object item);

	}

	private static ListFilterInterface defaultListFilter = null;

	/**
	 * Builds its filter on first use and reuses it. That filter keeps every item, so filtering
	 * with it just copies the input.
	 */
	public static ListFilterInterface getDefault()
	{
		if (defaultListFilter == null)
		{
			defaultListFilter = new ListFilterInterface()
			{

				public boolean shouldFilter(Object item)
				{
					return false;
				}

			};
		}
		return defaultListFilter;
	}

	/**
	 * Any Throwable (null input, null filter, or an exception from shouldFilter) ends the loop
	 * early and the items kept so far are returned, never an exception.
	 */
	public static <T> ArrayList<T> filterArray(final ArrayList<T> input, final ListFilterInterface lf)
	{
		ArrayList<T> output = new ArrayList<T>();
		try
		{
			for (int i = 0; i < input.size(); i++)
			{
				T object = input.get(i);
				if (!lf.shouldFilter(object))
				{
					output.add(object);
				}
			}
		}
		catch (Throwable e)
		{
		}
		return output;
	}

	/**
	 * Same contract as the list version. A null array gives an empty list.
	 */
	public static <T> ArrayList<T> filterArray(final T[] input, final ListFilterInterface lf)
	{
		ArrayList<T> output = new ArrayList<T>();
		try
		{
			for (int i = 0; i < input.length; i++)
			{
				T object = input[i];
				if (!lf.shouldFilter(object))
				{
					output.add(object);
				}
			}
		}
		catch (Throwable e)
		{
		}
		return output;
	}
}
