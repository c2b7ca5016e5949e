/*
 * Wraps one untyped result of a synchronous request; callers cast it.
 */
package cn.com.lanrator.vo;

/**
 * 同步请求的结果
 */
public class Response {
	public Object result;
}
