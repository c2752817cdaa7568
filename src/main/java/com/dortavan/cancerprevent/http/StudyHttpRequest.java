/*
 * Runnable wrapper for a blocking HTTP call through HttpConnecter. run picks a GET, a form POST,
 * or a POST with file attachments. It then passes the body to onSuccess or, on IOException, calls
 * onFailure with null. Subclasses override these two empty hooks. The task can be handed to
 * RequestExecutor.doAsync, in which case the hooks run on a pool thread, not the caller's.
 */
package com.dortavan.cancerprevent.http;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

/**
 * 请求任务对象
 */
public class StudyHttpRequest implements Runnable {
	public static final String POST = "post";
	public static final String GET = "get";
	private String uri;
	private String method = GET;
	private List<NameValuePair> formparams = new ArrayList<NameValuePair>();
	private List<File> attachments = new ArrayList<File>();

	/**
	 * 请求的构造函数, 没有附件
	 * 
	 * @param method
	 *            , 禁止为 null ; method 必须是get或者post
	 */
	public StudyHttpRequest(String uri, String method,
			ArrayList<NameValuePair> formparams) {
		this.uri = uri;
		this.method = method;
		this.formparams = formparams;
	}

	/**
	 * 请求的构造函数, 有附件
	 * 
	 * @param method
	 *            , 禁止为 null ; method 必须是get或者post
	 */
	public StudyHttpRequest(String uri, String method,
			ArrayList<NameValuePair> formparams, ArrayList<File> attachments) {
		this.uri = uri;
		this.method = method;
		this.formparams = formparams;
		this.attachments = attachments;
	}

	/**
	 * get请求的构造函数
	 * 
	 * @param uri
	 */
	public StudyHttpRequest(String uri) {
		// Passes null form parameters, which run reads only for POST.
		this(uri, GET, null);
	}

	/**
	 * 如果请求成功，将回调此方法
	 */
	protected void onSuccess(String jsonString) {

	}

	/**
	 * 如果请求失败，回调此方法
	 */
	protected void onFailure(String content) {

	}

	/**
	 * 执行请求
	 */
	@Override
	public void run() {
		// Stays null when method is neither get nor post, since the match is case-sensitive, and
		// onSuccess then receives null.
		String jsonString = null;
		try {

			// GET ?
			if (method.equals(GET)) {
				jsonString = HttpConnecter.get(uri);
			}
			// POST ?
			else if (method.equals(POST)) {
				// An empty list selects the form-only post; attachments must not be null at this
				// point.
				if (attachments.size() == 0)
					jsonString = HttpConnecter.post(uri, formparams);
				else
					jsonString = HttpConnecter.post(uri, formparams,
							attachments);
			}

		} catch (IOException ioe) {
			ioe.printStackTrace();
			onFailure(null);
			// Returning here keeps onSuccess from also firing after a failure.
			return;
		}
		onSuccess(jsonString);
	}

}
