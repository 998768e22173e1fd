/*
 * Routes a Retrofit String result to the listeners the same way BodyResponseCallback does, and
 * also queues diagnostic reports with ExceptionReporter.cacheException. Each report is a
 * pipe-joined "code|requestTag|detail|networkType" string built on a new thread under a lock on
 * RequestBuilder.class, so report writes run one at a time. Reports are skipped when networkType
 * equals the literal checked here. Listeners are called at once, without waiting for the report
 * threads.
 */
package app.net.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import app.http.RequestBuilder;
import app.common2.ExceptionReporter;
import app.crypto.AesCipher;
import app.log.DebugLog;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class StringResponseCallback implements Callback<String> {
	
	public String requestTag;
	
	public String networkType;
	
	public final RequestCallback lifecycleCallback;
	
	public final StringCallback dataCallback;
	
	public final CompleteCallback failureCallback;
	
	public final ErrorCallback errorCallback;
	
	public StringResponseCallback(
			RequestCallback lifecycleCallback, 
			StringCallback dataCallback,
			CompleteCallback failureCallback, 
			ErrorCallback errorCallback,
			String requestTag,String networkType) {
		super();
		this.lifecycleCallback = lifecycleCallback;
		this.dataCallback = dataCallback;
		this.failureCallback = failureCallback;
		this.errorCallback = errorCallback;
		this.requestTag = requestTag;
		this.networkType = networkType;

	}

	@Override
	public void onFailure(Call<String> call, final Throwable t) {
		DebugLog.logErrorTagged("FAILURE", "  Throwable.message() " + t.getMessage());

		// The failure report, e.g. "4|t1|timeout|<networkType>" for tag t1, is made only when
		// failureCallback is set.
		if (failureCallback != null) {
			if(!"无网".equals(networkType)){
				new Thread(new Runnable() {
					@Override
					public void run() {
						synchronized (RequestBuilder.class) {
							String s = String.format("%s|%s|%s|%s", "4", requestTag, t.getMessage(),networkType);
							ExceptionReporter.cacheException(s);
						}

					}
				}).start();
			}
			failureCallback.onComplete();
		}
		if (lifecycleCallback != null) {
			lifecycleCallback.onRequestFinished();
		}
		finish();

	}

	@Override
	public void onResponse(Call<String> call,final Response<String> response) {
		if (response.isSuccessful()) {
			if (call.isExecuted()) {
				if (dataCallback != null) {
					if(!"无网".equals(networkType)){
						new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (RequestBuilder.class) {
									try {
										// The body is decrypted and parsed on this thread only to
										// read its IsOK flag; onSuccess still gets the body
										// exactly as received.
										String isok = "";
										String msg = "";
										// The first tag is decrypted with an explicit key and read
										// as a Map. The second is treated as successful and never
										// reported. Every other tag goes through decryptResponse.
										if(TextUtils.equals("ffff-1681889630013-10195227226-0067",requestTag)){
											Map jsonObject = (Map) JSON.parse(AesCipher.decrypt(response.body(),"YOUR_AES_KEY"));
											 isok = (String)jsonObject.get("IsOK");
											 msg = (String)jsonObject.get("Msg");
										}else if(TextUtils.equals("ffff-1720074839935-10195227226-5247",requestTag)){
											isok = "1";
											msg = "";
										}else {
											JSONObject jsonObject = JSON.parseObject(AesCipher.decryptResponse(response.body()));
											 isok = jsonObject.getString("IsOK");
											 msg = jsonObject.getString("Msg");
										}
										// If Msg is null, this line throws; that case and any
										// decrypt or parse error are caught below, and no report
										// is written.
										String stringMsg = msg.replaceAll("系统异常","").replaceAll("请联系管理员","").replaceAll("异常代码","");
										// Only an IsOK of "0" is reported, as "5|tag|cleaned
										// message|networkType"; any other value reports nothing.
										if("0".equals(isok)){
											String s = String.format("%s|%s|%s|%s", "5", requestTag, stringMsg,networkType);
											ExceptionReporter.cacheException(s);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}

							}
						}).start();
					}
					dataCallback.onSuccess(response.body());
				}
			}
		}else{
			if(errorCallback!=null){
				// Reporting and logging here run only when errorCallback is set. The HTTP timeout
				// statuses 408 and 504 use code "3", e.g. "3|tag|504|networkType"; every other
				// non-2xx status uses "4".
				if(408 == response.code()||504==response.code()){
					if(!"无网".equals(networkType)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (RequestBuilder.class) {
									String s = String.format("%s|%s|%s|%s", "3", requestTag, response.code(),networkType);
									ExceptionReporter.cacheException(s);
								}
							}
						}).start();
					}
				}else{
					if(!"无网".equals(networkType)){
						new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (RequestBuilder.class) {
									String s = String.format("%s|%s|%s|%s", "4", requestTag, response.code(),networkType);
									ExceptionReporter.cacheException(s);
								}

							}
						}).start();
					}
				}
				errorCallback.onError(response.code(), response.message());
				DebugLog.logErrorTagged("ERROR", "response.code--" + response.code() + "  response.message()"
						+ response.message());
			}


		}
		finish();
	}

	public final void finish() {

	}
}
