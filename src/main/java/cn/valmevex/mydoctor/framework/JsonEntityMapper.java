/*
 * Converts between model entities and JSON: Gson writes entities and lists with a chosen date
 * format, while reading goes through a reflective mapper. parseJson classifies a response body,
 * jsonToEntityByType picks the model class from the "_type" key, and jsonToEntity fills that
 * class's public fields key by key. Nested entities and list elements recurse through
 * jsonToEntityByType. Reading errors are mostly swallowed, so missing or mistyped keys leave
 * fields at their defaults rather than failing.
 */
package cn.valmevex.mydoctor.framework;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import cn.valmevex.mydoctor.utils.DateUtils;

import com.valmevex.yuguolibrary.text.StringUtils2;

public class JsonEntityMapper {

	/**
	 * Serializes the entity to a JSON string.
	 */
	public static String toJson(Entity data) {
		return toJsonWithFormat(data,"yyyy-MM-dd HH:mm:ss");
	}

	public static String toDateJson(Entity data){
		return toJsonWithFormat(data,"yyyy-MM-dd");
	}
	public static String toJsonWithFormat(Entity data,String format) {
		String str = new com.google.gson.GsonBuilder().setDateFormat(format)
				.create().toJson(data);

		return str;
	}

	public static String listToJson(List<? extends Entity> data) {
		return listToJsonWithFormat(data,"yyyy-MM-dd HH:mm:ss");
	}

	public static String listToJsonWithFormat(List<? extends Entity> data, String format) {
		return new com.google.gson.GsonBuilder().setDateFormat(format)
				.create().toJson(data);
	}
	/**
	 * Collects the public fields of the class and every superclass, subclass fields first; the
	 * walk ends after Object, whose superclass is null.
	 */
	private static List<Field> getPublicFields(Class<?> clazz) {
		List<Field> fieldList = new ArrayList<Field>();

		for (Field field : clazz.getDeclaredFields()) {
			if (Modifier.isPublic(field.getModifiers())) {
				fieldList.add(field);
			}
		}

		if (clazz.getSuperclass() != null)
			fieldList.addAll(getPublicFields(clazz.getSuperclass()));
		return fieldList;
	}

	@SuppressWarnings("unchecked")
	public static <T> T jsonToEntity(JSONObject json, Class<T> cls) {

		Class<?> cl = cls;
		Object obj = null;
		if (cl != null) {
			try {
				List<Field> fields = getPublicFields(cl);
				// Needs an accessible no-argument constructor; if it fails, the outer catch leaves
				// obj null.
				obj = cl.newInstance();
				for (Field field : fields) {
					if (field.getType() == int.class) {
						// Each field is read by its own name; a missing key or a value of the
						// wrong type throws, is ignored and leaves the field's default.
						try {
							field.setInt(obj, json.getInt(field.getName()));
						} catch (Exception e) {
						}
					} else if (field.getType() == float.class) {
						try {
							field.setFloat(obj, (float) json.getDouble(field.getName()));
						} catch (Exception e) {
						}
					} else if (field.getType() == String.class) {
						try {
							String value = json.getString(field.getName());
							if (StringUtils2.isNullOrEmpty(value)) {
								value = "";
							}
							field.set(obj, value);
						} catch (Exception e) {
						}
					} else if(field.getType() == Date.class){
						try {
							String value = json.getString(field.getName());
							// An empty or unparseable date leaves the field untouched.
							if(!StringUtils2.isNullOrEmpty(value)){
								Date date = parseDate(value);
								if(date != null){
									field.set(obj, date);
								}
							}
						} catch (Exception e) {
						}
					} else if (field.getType() == boolean.class) {
						try {
							field.setBoolean(obj, json.getBoolean(field.getName()));
						} catch (Exception e) {
						}
					} else if (field.getType() == Boolean.class) {
						try {
							field.set(obj, json.getBoolean(field.getName()));
						} catch (Exception e) {
						}
					} else if (field.getType() == double.class) {
						try {
							field.setDouble(obj, json.getDouble(field.getName()));
						} catch (Exception e) {
						}
					} else if (field.getType() == long.class) {
						try {
							field.setLong(obj, json.getLong(field.getName()));
						} catch (Exception e) {
						}
					} else if (field.getType() == List.class) {
						// The list is created before reading, so a missing key still sets an empty
						// list, and a failure mid-array keeps the elements read so far.
						List<Object> list = new ArrayList<Object>();
						try {
							JSONArray ja = json.getJSONArray(field.getName());
							for (int i = 0; i < ja.length(); i++) {
								Object obj2 = ja.get(i);
								if (obj2 instanceof String) {
									String value = obj2.toString();
									if (StringUtils2.isNullOrEmpty(value)) {
										value = "";
									}
									list.add(value);
								} else if (obj2 instanceof Integer) {
									list.add(obj2);
								} else {
									Object obj3 = jsonToEntityByType(ja.getJSONObject(i));
									list.add(obj3);
								}
							}
						} catch (Exception e) {
						}
						field.set(obj, list);
					} else if (field.getType().getSuperclass() == Entity.class) {
						try {
							JSONObject json2 = json.getJSONObject(field.getName());
							if (json2 != null) {
								field.set(obj, jsonToEntityByType(json2));
							}
						} catch (Exception e) {
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return (T) obj;
	}

	/**
	 * Same as jsonToEntityByType.
	 */
	public static Object fromJson(JSONObject json) {
		return jsonToEntityByType(json);
	}

	public static Object jsonToEntityByType(JSONObject json) {
		Object object = null;
		try {
			Class<?> clazz = getEntityClass(json);
			object = JsonEntityMapper.jsonToEntity(json, clazz);
		} catch (Exception e) {
			// A missing "_type" or a name with no matching model class gives null instead of an
			// exception.
			object = null;
		}
		return object;
	}

	/**
	 * Parses a response body: a "data" array becomes a list of entities, a "data" object
	 * an entity, an "error" body an ApiError; anything else is returned as the raw string.
	 */
	public static Object parseJson(String json) {
		Object obj = null;
		JSONObject obj2 = null;
		try {
			obj2 = new JSONObject(json);
		} catch (JSONException e1) {
			// A body that is not a JSON object comes back unchanged as its string.
			return json;
		}
		try {
			JSONArray jarray = obj2.getJSONArray("data");
			List<Object> list = new ArrayList<Object>();
			obj = list;
			for (int i = 0; i < jarray.length(); i++) {
				try {
					// Elements without a loadable "_type" are dropped, while elements that are not
					// objects are kept raw, so {"data":[{"_type":"Doctor"},5]} gives a list of a
					// YGDoctor and 5.
					Object temp_obj = jsonToEntityByType(jarray.getJSONObject(i));
					if (temp_obj != null) {
						((List<Object>) obj).add(temp_obj);
					}
				} catch (JSONException es) {
					((List<Object>) obj).add(jarray.get(i));
				}
			}
		} catch (JSONException e) {
			try {
				JSONObject objData = obj2.getJSONObject("data");
				// A "data" object returns directly, so a null from jsonToEntityByType reaches the
				// caller as null.
				return jsonToEntityByType(objData);
			} catch (JSONException ew) {
				obj = null;
			}
		}
		if (obj == null) {
			try {
				// With no "data" array or object, a top-level "error" key maps the whole body onto
				// ApiError; otherwise the raw string is returned, as for {"data":"ok"}.
				String err = obj2.getString("error");
				if (err != null) {
					obj = JsonEntityMapper.jsonToEntity(obj2, ApiError.class);
				}
			} catch (JSONException e) {
				obj = json;
			}
		}
		return obj;
	}

	private static Date parseDate(String param){
		Date date = DateUtils.parseDateWithPattern(param, "yyyy-MM-dd HH:mm:ss");
		return date == null? DateUtils.parseDate(param): date;
	}

	private static Class<?> getEntityClass(JSONObject data) throws ClassNotFoundException, JSONException {
		// For example, "_type": "Doctor" loads cn.valmevex.mydoctor.model.YGDoctor.
		String type = data.getString("_type");
		return Class.forName("cn.valmevex.mydoctor.model.YG" + type);
	}
}
