/*
 * Bundles what one API call needs: the context, the method name resource id, the parameters and
 * the parser that turns the reply into a result.
 */
package cn.com.lanrator.vo;

import android.content.Context;

import cn.com.lanrator.parser.BaseParser;

import java.util.Map;

/**
 * 一次接口请求：接口方法(R.string.api_method_*)、参数和解析器
 */
public class Request {
	public Context context;
	public int requestUrl; // 接口方法名的字符串资源id
	public Map<String, String> requestDataMap; // 请求参数
	public BaseParser<?> jsonParser; // 返回json的解析器
}
