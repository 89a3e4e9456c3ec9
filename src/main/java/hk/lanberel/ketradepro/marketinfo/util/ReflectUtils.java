/*
 * Reads and writes a named field by reflection. It searches the target's class first and then each
 * superclass until one declares the name, and setAccessible lets private fields be used. If no
 * class in the chain works, the first exception is thrown, which comes from the most derived
 * class.
 */
package hk.lanberel.ketradepro.marketinfo.util;

import java.lang.reflect.Field;

public class ReflectUtils
{
	final static String TAG = ReflectUtils.class.getSimpleName();

  public static Object getField(Object target, String fieldName) throws Exception
  {
	  Class<?> clazz = asClass(target);
	  Field field;
	  Exception ex = null;

	  while (clazz != null)
	  {
		  try
		  {
			  field = clazz.getDeclaredField(fieldName);
			  field.setAccessible(true);
			  return field.get(target);
		  }
		  catch (Exception e)
		  {
			  if (ex == null) ex = e;
		  }
		  
		  clazz = clazz.getSuperclass();
	  }
	  
	  throw ex;
  }

  public static void setField(Object target, String fieldName, Object value) throws Exception
  {
	  Class<?> clazz = asClass(target);
	  Field field;
	  Exception ex = null;

	  while (clazz != null)
	  {
		  try
		  {
			  field = clazz.getDeclaredField(fieldName);
			  field.setAccessible(true);
			  field.set(target, value);
			  return;
		  }
		  catch (Exception e)
		  {
			  if (ex == null) ex = e;
		  }
		  
		  clazz = clazz.getSuperclass();
	  }
	  
	  throw ex;
  }
  
  private static Class<?> asClass(Object target)
  {
  	// Passing a Class starts the search at that class, and the Class object itself is then used as
  	// the target, which works for static fields; an instance field throws, is caught, and the
  	// search moves to the superclass.
  	if (target instanceof Class)
  	{
  		return (Class<?>) target;
  	}
  	else
  	{
  		return target.getClass();
  	}
  }
}
