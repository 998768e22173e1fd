package app.net.callback;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

import java.util.Map;

import app.http.RequestBuilder;
import app.common2.ExceptionReporter;
import app.crypto.AesCipher;
import app.log.DebugLog;
import p.r_2;

public final class StringResponseCallback implements p.f_2<String> {
	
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
	public void a(p.d_2<String> call, final Throwable t) {
		DebugLog.logErrorTagged("FAILURE", "  Throwable.message() " + t.getMessage());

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
	public void b(p.d_2<String> call,final r_2<String> response) {
		if (response.d()) {
			if (call.F()) {
				if (dataCallback != null) {
					if(!"无网".equals(networkType)){
						new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (RequestBuilder.class) {
									try {
										String isok = "";
										String msg = "";
										if(TextUtils.equals("ffff-1681889630013-10195227226-0067",requestTag)){
											Map jsonObject = (Map) f.a.a.a.parse(AesCipher.decrypt(response.a(),"YOUR_AES_KEY"));
											 isok = (String)jsonObject.get("IsOK");
											 msg = (String)jsonObject.get("Msg");
										}else if(TextUtils.equals("ffff-1720074839935-10195227226-5247",requestTag)){
											isok = "1";
											msg = "";
										}else {
											JSONObject jsonObject = f.a.a.a.parseObject(AesCipher.decryptResponse(response.a()));
											 isok = jsonObject.getString("IsOK");
											 msg = jsonObject.getString("Msg");
										}
										String stringMsg = msg.replaceAll("系统异常","").replaceAll("请联系管理员","").replaceAll("异常代码","");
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
					dataCallback.onSuccess(response.a());
				}
			}
		}else{
			if(errorCallback!=null){
				if(408 == response.b()||504==response.b()){
					if(!"无网".equals(networkType)) {
						new Thread(new Runnable() {
							@Override
							public void run() {
								synchronized (RequestBuilder.class) {
									String s = String.format("%s|%s|%s|%s", "3", requestTag, response.b(),networkType);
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
									String s = String.format("%s|%s|%s|%s", "4", requestTag, response.b(),networkType);
									ExceptionReporter.cacheException(s);
								}

							}
						}).start();
					}
				}
				errorCallback.onError(response.b(), response.e());
				DebugLog.logErrorTagged("ERROR", "response.code--" + response.b() + "  response.message()"
						+ response.e());
			}


		}
		finish();
	}

	public final void finish() {

	}
}
