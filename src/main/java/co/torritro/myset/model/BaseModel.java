package co.torritro.myset.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * @function: 实体基类
 * */
public abstract class BaseModel<T> implements Serializable {

	/**
	 * Default serial version UID used for serializable classes.
	 */
	private static final long serialVersionUID = 1L;
	
	/**
	 * Implementations here fill the receiver, return it, and return null for null json.
	 */
	public abstract T parse(JSONObject json);

}
