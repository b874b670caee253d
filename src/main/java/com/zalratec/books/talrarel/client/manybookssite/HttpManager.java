/*
 * Routes every HEAD and GET request from these screens through one static HttpClient. The client
 * is created when the class is loaded, and the private constructor keeps the class from being
 * instantiated.
 */
package com.zalratec.books.talrarel.client.manybookssite;

import com.talvaren.network.HttpClient;

import java.io.IOException;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;

/**
 * The one HTTP client the ManyBooks and Gutenberg screens share for their requests.
 */
public final class HttpManager {
	private static final HttpClient sClient = HttpClient.newInstance();

	private HttpManager() {
	}

	public static HttpResponse execute(HttpHead head) throws IOException {
		return sClient.execute(head);
	}

	public static HttpResponse execute(HttpHost host, HttpGet get) throws IOException {
		return sClient.execute(host, get);
	}
}
