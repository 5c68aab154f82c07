package com.lidroid.xutils.http;

import java.io.File;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for xUtils 2's RequestParams (not served): the body parameters of a request, in the
 * order added. A File value makes HttpUtils send the request as multipart.
 */
public class RequestParams {

	private final List<Map.Entry<String, Object>> bodyParams = new ArrayList<Map.Entry<String, Object>>();

	public void addBodyParameter(String name, String value) {
		bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, value));
	}

	public void addBodyParameter(String name, File file) {
		bodyParams.add(new AbstractMap.SimpleEntry<String, Object>(name, file));
	}

	public List<Map.Entry<String, Object>> getBodyParams() {
		return bodyParams;
	}

	public boolean hasFile() {
		for (Map.Entry<String, Object> p : bodyParams) {
			if (p.getValue() instanceof File) {
				return true;
			}
		}
		return false;
	}

	/** name=value pairs joined by '&amp;', for logging. */
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, Object> p : bodyParams) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(p.getKey()).append('=').append(p.getValue());
		}
		return sb.toString();
	}
}
