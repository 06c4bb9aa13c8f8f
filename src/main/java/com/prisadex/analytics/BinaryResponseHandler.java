package com.prisadex.analytics;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.ResponseHandler;
import org.apache.http.util.EntityUtils;

/**
 * Gives an HTTP answer's body as bytes, or null when it has none.
 */
public class BinaryResponseHandler implements ResponseHandler<byte[]> {
	public byte[] handleResponse(HttpResponse response) throws IOException {
		HttpEntity entity = response.getEntity();
		// Reads the whole body into memory; a response without an entity gives null rather than an
		// empty array.
		return entity == null ? null : EntityUtils.toByteArray(entity);
	}
}
