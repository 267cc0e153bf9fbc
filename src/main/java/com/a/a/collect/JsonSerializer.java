package com.a.a.collect;

import android.util.Log;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple serializer to fill JSONObject by public fields using reflecting tech.
 */
public class JsonSerializer {

	public String TAG = "Json";
	
	public static final String SUCCESS = "success";

	public static final String FAIL = "fail";

	public static final String TEST = "test";

	public static final String RESULT = "result";

	/**
	 * Never filled here; it is cleared after each string conversion.
	 */
	private List<String> ignoredFields = new ArrayList<String>();

	/**
	 * put specific target object to JSONObject, using its field name as json
	 * key and field value as json value
	 * 
	 * @param json
	 *            JSONObject
	 * @param target
	 *            object whose declared fields are serialized
	 * @throws IllegalAccessException
	 * @throws JSONException
	 */
	public void fillJsonObject(JSONObject json, Object target)
			throws IllegalAccessException, JSONException {
		Field[] allFields = null;
		String fieldName = null;

		Object obj = null;
		String value = "";
		allFields = target.getClass().getDeclaredFields();

		for (Field f : allFields) {
			f.setAccessible(true);
			// Every declared field is cast to String, so any non-string field throws
			// ClassCastException and aborts the fill.
			obj = f.get(target);
			if(obj != null){
				value = (String)obj;
			}else{
				value = "";
			}

			fieldName = f.getName();

			Log.e(TAG," fillJsonObject " + fieldName + " value --> "+ value);

			// skip ignored fields
			if (ignoredFields.contains(fieldName))
				continue;

			// an annotated field uses the annotation value as json key
			DataLoader key = f.getAnnotation(DataLoader.class);
			if (key != null) {
				fieldName = key.value(); // override
				// field name
			}
			json.put(fieldName, value);
			
		}
	}

	/**
	 * Properties to put to final json
	 */
	private HashMap<String, Object> entries = new HashMap<String, Object>();

	/**
	 * put specific target object to JSONObject with a field key
	 * 
	 * @param key
	 *            json key
	 * @param o
	 *            object to serialize
	 * @return current serializer
	 */
	public JsonSerializer putEntry(String key, Object o) {
		// The first value stored under a key wins; later puts with the same key are dropped.
		if (!entries.containsKey(key))
			entries.put(key, o);
		return this;
	}

	/**
	 * Get json object from entity.
	 */

	public JSONObject toJsonObject(Object o)
			throws IllegalAccessException, JSONException {

		JSONObject json = new JSONObject();

		fillJsonObject(json, o);
		return json;
	}

	/**
	 * serialize properties to json string with it's property name as key, and
	 * it's value as value
	 * 
	 * @return json string
	 */
	public String toJsonString() throws IllegalAccessException, JSONException {
		JSONObject json = new JSONObject();
		Object o;
		for (Map.Entry<String, Object> entry : entries.entrySet()) {
			// This unconditional put reflects over an array value as if it were an object, before
			// the branch below replaces the key.
			json.put(entry.getKey(), toJsonObject(entry.getValue()));
			o = entry.getValue();
			// Array entries become a JSON array with one object per element.
			if (o instanceof Object[]) { // when property value is an array type
				Object[] array = (Object[]) o;
				JSONArray jsonArray = new JSONArray();
				for (int i = 0; i < array.length; i++) {
					jsonArray.put(toJsonObject(array[i]));
				}
				json.put(entry.getKey(), jsonArray);
			} else { // property value is a value type
				json.put(entry.getKey(), toJsonObject(entry.getValue()));
			}
		}
		// Clearing after output means ignore settings last for one conversion only.
		ignoredFields.clear();
		return json.toString();
	}

}
