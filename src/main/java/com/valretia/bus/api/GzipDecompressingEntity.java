/*
 * Wraps another entity in the Apache HttpClient gzip-decompressing entity under a name in this
 * package, adding nothing of its own.
 */
package com.valretia.bus.api;

import org.apache.http.HttpEntity;

/**
 * Gives a gzip-encoded response entity's content gunzipped.
 */
public class GzipDecompressingEntity extends org.apache.http.client.entity.GzipDecompressingEntity {

	public GzipDecompressingEntity(HttpEntity entity) {
		super(entity);
	}
}
