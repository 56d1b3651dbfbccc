/*
 * A stand-in for the Facebook Android SDK's Request, not the SDK. Requests go to AccountGraph
 * instead of the network; each answer is handed to its callback in a task posted on the main
 * looper, so the calls stay asynchronous.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.facebook.model.GraphObject;
import com.facebook.model.GraphUser;

public class Request {

	public interface Callback {
		void onCompleted(Response response);
	}

	public interface GraphUserCallback {
		void onCompleted(GraphUser user, Response response);
	}

	private final Session session;
	private final String graphPath;
	private final Bundle parameters;
	private final HttpMethod httpMethod;
	private final Callback callback;

	public Request(Session session, String graphPath, Bundle parameters, HttpMethod httpMethod, Callback callback) {
		this.session = session;
		this.graphPath = graphPath;
		this.parameters = parameters;
		this.httpMethod = httpMethod;
		this.callback = callback;
	}

	public static Request newGraphPathRequest(Session session, String graphPath, Callback callback) {
		return new Request(session, graphPath, null, HttpMethod.GET, callback);
	}

	public static Request newMeRequest(Session session, final GraphUserCallback callback) {
		return new Request(session, "me", null, HttpMethod.GET, new Callback() {
			@Override
			public void onCompleted(Response response) {
				if (callback != null) {
					GraphObject graph = response.getGraphObject();
					callback.onCompleted(graph == null ? null
							: GraphObject.Factory.create(graph.getInnerJSONObject(), GraphUser.class), response);
				}
			}
		});
	}

	public final void executeAsync() {
		executeBatchAsync(this);
	}

	/**
	 * The SDK sends the batch from a background task and returns its RequestAsyncTask. This stub
	 * instead answers each request on the main looper and returns nothing.
	 */
	public static void executeBatchAsync(final Request... requests) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				for (Request request : requests) {
					Response response = AccountGraph.answer(request.session, request.graphPath,
							request.parameters, request.httpMethod);
					if (request.callback != null) {
						request.callback.onCompleted(response);
					}
				}
			}
		});
	}
}
