/*
 * Routes the outcome of a Retrofit call that returns a raw body to separate listeners. A 2xx
 * response from an executed call passes its body to bodyCallback. Any other status goes to
 * errorCallback. A transport failure goes to failureCallback and then lifecycleCallback. Each
 * listener may be null and is then skipped.
 */
package app.net.callback;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class BodyResponseCallback implements Callback<ResponseBody> {

	public final RequestCallback lifecycleCallback;
	
	public final BodyCallback bodyCallback;
	
	public final CompleteCallback failureCallback;
	
	public final ErrorCallback errorCallback;
	
	public BodyResponseCallback(
			RequestCallback lifecycleCallback, 
			BodyCallback bodyCallback,
			CompleteCallback failureCallback, 
			ErrorCallback errorCallback) {
		super();
		this.lifecycleCallback = lifecycleCallback;
		this.bodyCallback = bodyCallback;
		this.failureCallback = failureCallback;
		this.errorCallback = errorCallback;
	}

	@Override
	public void onFailure(Call<ResponseBody> call, Throwable t) {
		app.log.DebugLog.logErrorTagged("FAILURE", "  Throwable.message() " + t.getMessage());
		
		// failureCallback is notified before onRequestFinished; when both are null, only the log
		// line runs.
		if (failureCallback != null) {
			failureCallback.onComplete();
		}
		if (lifecycleCallback != null) {
			lifecycleCallback.onRequestFinished();
		}
		finish();
		
	}

	@Override
	public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
		// isSuccessful covers status codes 200 to 299, so a 404 takes the error branch and its
		// body is never read.
		if (response.isSuccessful()) {
			if (call.isExecuted()) {
				if (bodyCallback != null) {
					bodyCallback.onBodyReceived(response.body());
				}
			}
		}else{
			if(errorCallback!=null){
				errorCallback.onError(response.code(), response.message());
				app.log.DebugLog.logErrorTagged("ERROR", "response.code--" + response.code() + "  response.message()"
							+ response.message());
			}
		
		}
		finish();
	}

	public final void finish() {
	
	}
}
