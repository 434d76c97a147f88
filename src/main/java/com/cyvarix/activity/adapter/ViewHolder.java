/*
 * Wraps a row view and finds child views in it, and can fill fields that subclasses mark with
 * ViewItem by reflection. Each class's annotated fields are scanned once and cached in a static
 * map keyed by class.
 */
package com.cyvarix.activity.adapter;

import android.util.Log;
import android.util.SparseArray;
import android.view.View;

import com.cyvarix.framework.ViewItem;

import java.lang.reflect.Field;
import java.util.HashMap;

class ViewHolder {

	private static HashMap<Class<? extends ViewHolder>, SparseArray<Field>> fieldsMap = new HashMap<Class<? extends ViewHolder>, SparseArray<Field>>();

	private View v;

	// Binds fields annotated with @ViewItem to the matching child views.
	ViewHolder(View v) {
		Log.d("ViewHolder", "create view holder : " + this);
		this.v = v;
		Class<? extends ViewHolder> cls = getClass();
		SparseArray<Field> itemMap = fieldsMap.get(cls);
		if (itemMap == null) {
			itemMap = new SparseArray<Field>();
			Field[] fields = cls.getDeclaredFields();
			for (Field field : fields) {
				ViewItem viewItem = field.getAnnotation(ViewItem.class);
				if (viewItem != null) {
					itemMap.put(viewItem.itemId(), field);
				}
			}
			fieldsMap.put(cls, itemMap);
		}
		// Ids not found in the row leave their field null; a failing set is logged and skipped.
		for (int i = itemMap.size(); i > 0; i--) {
			int itemId = itemMap.keyAt(i - 1);
			Field field = itemMap.valueAt(i - 1);
			View target = findViewById(itemId);
			if (target != null) {
				try {
					field.set(this, target);
				} catch (Exception e) {
					Log.e(cls.getSimpleName(), "set field error", e);
				}
			}
		}
	}

	/**
	 * Unchecked cast: a wrong class fails with ClassCastException where the caller uses the
	 * result.
	 */
	public <T extends View> T findViewById(int id, Class<T> cls) {
		View res = v.findViewById(id);
		return (T) res;
	}

	public View findViewById(int id) {
		return v.findViewById(id);
	}

	public View getView() {
		return v;
	}
}
