package app.net.callback;

import l.e0;

import p.r_2;

public final class BodyResponseCallback implements p.f_2<e0> {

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
	public void a(p.d_2<e0> arg0, Throwable t) {
		app.log.DebugLog.logErrorTagged("FAILURE", "  Throwable.message() " + t.getMessage());
		
		if (failureCallback != null) {
			failureCallback.onComplete();
		}
		if (lifecycleCallback != null) {
			lifecycleCallback.onRequestFinished();
		}
		finish();
		
	}

	@Override
	public void b(p.d_2<e0> call, r_2<e0> response) {
		if (response.d()) {
			if (call.F()) {
				if (bodyCallback != null) {
					bodyCallback.onBodyReceived(response.a());
				}
			}
		}else{
			if(errorCallback!=null){
				errorCallback.onError(response.b(), response.e());
				app.log.DebugLog.logErrorTagged("ERROR", "response.code--" + response.b() + "  response.message()"
							+ response.e());
			}
		
		}
		finish();
	}

	public final void finish() {
	
	}
}
