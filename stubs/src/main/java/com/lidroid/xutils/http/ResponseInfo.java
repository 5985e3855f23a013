// Stand-in for xUtils 2's ResponseInfo: the answer's body text.
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

	public final T result;

	@SuppressWarnings("unchecked")
	public ResponseInfo(String body) {
		result = (T) body;
	}
}
