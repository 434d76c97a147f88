/*
 * Keeps a registry of page classes, built by reflection, and invokes their listener methods by
 * item id. registerPage reads a class's Page annotation once and creates empty maps through
 * initClassInfo. It then fills them from ListenerAdapter methods and ViewItem fields.
 * invokeMethod, getItemMap and getLayoutId only read these static maps, so a class must be
 * registered before they return anything for it.
 */
package com.cyvarix.framework;

import android.annotation.SuppressLint;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class InvokeMapperManager {
	private static final Map<Class, HashMap<Integer, Method>> MethodMap=new HashMap<Class, HashMap<Integer, Method>>();
	
	private static final Map<Class, HashMap<Integer, Field>> FieldMap =new HashMap<Class, HashMap<Integer, Field>>();

	private static final Map<Class,Integer> classMap= new HashMap<Class, Integer>();
	
	public static boolean isClassLoaded(Class cls){
		if(classMap.containsKey(cls)){
			return true;
		}else{
			return false;
		}
	}
	
	/**
	 * 注册一个页面
	 * @param cls
	 */
	public static void registerPage(Class cls) {
		// A class already in classMap is skipped, so repeated registration does not rescan it.
		if (isClassLoaded(cls))return;
		
		Annotation temp=cls.getAnnotation(Page.class);
		if (temp == null || !(temp instanceof Page)) return;
		Page page=(Page)temp;
		initClassInfo(cls, page.layoutId());
		
		Method[] methods=cls.getDeclaredMethods();
		for(Method method:methods){
			ListenerAdapter listener=method.getAnnotation(ListenerAdapter.class);
			// Methods left at the default itemId of -1, or any value at or below zero, are not
			// mapped. A later method with the same itemId replaces an earlier one.
			if(listener==null || listener.itemId()<=0)
				continue;
			HashMap<Integer, Method> methodMap=MethodMap.get(cls);
			methodMap.put(listener.itemId(), method);
		}
		
		Field[] fields=cls.getDeclaredFields();
		for(Field field:fields){
			ViewItem viewItem=field.getAnnotation(ViewItem.class);
			if (viewItem == null)
				continue;
			HashMap<Integer, Field> methodMap=FieldMap.get(cls);
			methodMap.put(viewItem.itemId(), field);
		}
	}
	
	/**
	 * 调用方法
	 * @param thisObject
	 * @param itemId
	 * @param values
	 * @return
	 */
	public static InvokeResult invokeMethod(Object thisObject,int itemId, Object... values){
		InvokeResult result= new InvokeResult();
		
		if (thisObject==null){
			result.setMessage("参数为空或者方法名称为空");
			result.setStatus(1);
			result.setResult(null);
			return result;
		}
		
		// Lookup uses the exact runtime class, so an instance of an unregistered subclass of a
		// page gets status 2.
		HashMap<Integer, Method> methodMap=MethodMap.get(thisObject.getClass());
		if(methodMap==null){
			result.setMessage("类" + thisObject.getClass().getName() + "没有注册");
			result.setStatus(2);
			result.setResult(null);
			return result;
		}
		Method method=methodMap.get(itemId);
		
		
		
		// Status 0 means the call ran, 1 a null target, 2 an unregistered class or item id, and 3
		// a reflection or invoked-method failure.
		if (method != null) {
			try {
				method.setAccessible(true);
				result.setResult(method.invoke(thisObject, values));
				result.setStatus(0);
			} catch (Exception e) {
				result.setMessage("反射调用错误：" + e.getMessage());
				result.setException(e);
				result.setStatus(3);
				result.setResult(null);
			}
		} else {
			result.setMessage("该类没有注册名为："+itemId+"的方法");
			result.setStatus(2);
			result.setResult(null);
		}
		return result;
	}
	
	public static HashMap<Integer, Field> getItemMap(Class cls){
		return FieldMap.get(cls);
	}
	
	public static Integer getLayoutId(Class cls){
		return classMap.get(cls);
	}
	
	private static void initClassInfo(Class cls, Integer layoutId){
		classMap.put(cls, layoutId);
		MethodMap.put(cls, new HashMap<Integer, Method>());
		FieldMap.put(cls, new HashMap<Integer, Field>());
	}
}
