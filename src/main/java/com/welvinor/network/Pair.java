/*
 * Name and value holder whose equality and hash treat null fields as equal to each other.
 */
package com.welvinor.network;

public final class Pair
{
	public String name;
	public Object value;

	public Pair(String name, Object value)
	{
		this.name	= name;
		this.value	= value;
	}
	
	private static boolean valuesEqual(Object obj, Object obj1)
	{
		return obj == null && obj1 == null || obj != null && obj.equals(obj1);
	}

	public final boolean equals(Object obj)
	{
		if(obj instanceof Pair)
		{
			if(valuesEqual(name, ((Pair)obj).name))
				return valuesEqual(value, ((Pair)obj).value);
		}
		return false;
	}

	public final int hashCode()
	{
		// Example: name "a" (hash 97) with a null value gives 99, and both null give 0; equal
		// pairs take the same branch, so their hashes match.
		return name != null ? value == null ? name.hashCode() + 2 :name.hashCode() * 17 + value.hashCode() : value != null ? value.hashCode() + 1 : 0;
	}

	public final String toString()
	{
		return (new StringBuilder()).append("Pair[").append(name).append(",").append(value).append("]").toString();
	}
}
