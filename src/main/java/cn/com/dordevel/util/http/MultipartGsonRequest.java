/*
 * GsonRequest variant that sends its body as a multipart entity. It passes null params to the
 * parent, so getParams builds its own map. getBody copies those fixed parameters into
 * MultipartRequestParams and writes the entity out as bytes. getBodyContentType reads the content
 * type from the entity that getBody stores, so getBody must run first; otherwise httpEntity is
 * null.
 */
package cn.com.dordevel.util.http;

import android.content.Context;

import cn.com.dordevel.util.volley.AuthFailureError;
import cn.com.dordevel.util.volley.Response;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;

/**
 * 发送带有文件类型的post请求
 * 
 * @param <T>
 */
public class MultipartGsonRequest<T> extends GsonRequest<T> {
	private MultipartRequestParams params = null;
	private HttpEntity httpEntity = null;

	/**
	 * 构造函数
	 * 
	 * @param context
	 * @param url
	 *            请求地址
	 * @param clazz
	 *            schema类
	 * @param listener
	 *            请求监听器
	 * @param errorListener
	 *            请求错误监听器
	 * @param params
	 *            请求参数
	 */
	public MultipartGsonRequest(Context context, int method, String url,
			Class<T> clazz, Response.Listener<T> listener,
			GsonErrorListener errorListener, MultipartRequestParams params) {
		super(context, method, url, clazz, listener, errorListener, null);
		this.params = params;
	}

	/**
	 * (非 Javadoc) 获取内容的方法，这里实现多文本或文件上传具体逻辑
	 * 
	 * @return
	 * @throws AuthFailureError
	 * 
	 */
	@Override
	public byte[] getBody() throws AuthFailureError {
		if (params == null) {
			params = new MultipartRequestParams();
		}
		//拼接body参数
		for (String key : this.getParams().keySet()) {
			params.put(key, this.getParams().get(key));
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		if (params != null) {
			httpEntity = params.getEntity();
			try {
				httpEntity.writeTo(baos);
			} catch (IOException e) {
				// A write failure is reported as an AuthFailureError that keeps the IOException as
				// its cause.
				throw new AuthFailureError("Unable to write multipart body", e);
			}
		}
		return baos.toByteArray();
	}

	/**
	 * (非 Javadoc) 重写父类getBodyContentType方法，使用multipart实体的content-type
	 * 
	 * @return
	 */
	@Override
	public String getBodyContentType() {
		return httpEntity.getContentType().getValue();
	}

}
