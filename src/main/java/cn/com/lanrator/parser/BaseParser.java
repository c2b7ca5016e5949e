/*
 * Base for parsers that turn an API response JSON string into a typed result.
 */
package cn.com.lanrator.parser;

import org.json.JSONException;

/**
 * 把接口返回的json解析成对象
 */
public abstract class BaseParser<T> {
	public abstract T parseJSON(String jsonStr) throws JSONException;
}
