package com.velvinex.eardoctor.network;

/**
 * What a RequestTask hands to its listener: the parsed reply, or null when the request or the
 * parser failed.
 */
public class TaskResult {

	public Object retObj;

}
