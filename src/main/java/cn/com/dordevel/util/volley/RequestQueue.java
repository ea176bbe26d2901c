/*
 * Runs network requests on a shared pool of four daemon threads and hands each result back on the
 * main thread. add records the request in a set and queues perform on the pool. perform calls the
 * Network, turns the raw response or any thrown exception into a Response, and passes it to
 * MainThreadDelivery together with a finish step. On the main thread the delivery calls
 * deliverResponse or deliverError unless the request was canceled, then runs finish, which drops
 * the request from the set. cancelAll marks requests in that set by tag, so a request canceled any
 * time before delivery runs receives no callback.
 */
package cn.com.dordevel.util.volley;

import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 请求队列：在后台线程执行请求，在主线程分发结果
 */
public class RequestQueue {
    /** 所有队列共用的工作线程 */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(4, new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "volley-network");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Requests added but not yet finished. This set is locked on itself because add and cancelAll
     * run on the caller's thread while finish runs on a pool thread or the main thread.
     */
    private final Set<Request<?>> mCurrentRequests = new HashSet<Request<?>>();
    private final Network mNetwork;
    private final ResponseDelivery mDelivery;

    public RequestQueue(Network network) {
        mNetwork = network;
        mDelivery = new MainThreadDelivery();
    }

    /** 加入请求，立即在后台执行 */
    public <T> Request<T> add(final Request<T> request) {
        synchronized (mCurrentRequests) {
            mCurrentRequests.add(request);
        }
        // The request enters the set before its task is queued, so cancelAll can reach it even
        // before perform starts.
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                perform(request);
            }
        });
        return request;
    }

    /** 取消所有标记为tag的请求 */
    public void cancelAll(Object tag) {
        synchronized (mCurrentRequests) {
            for (Request<?> request : mCurrentRequests) {
                // A null tag matches nothing, and a request whose tag is null is never canceled
                // here.
                if (tag != null && tag.equals(request.getTag())) {
                    request.cancel();
                }
            }
        }
    }

    private void perform(final Request<?> request) {
        Runnable finish = new Runnable() {
            @Override
            public void run() {
                synchronized (mCurrentRequests) {
                    mCurrentRequests.remove(request);
                }
            }
        };
        if (request.isCanceled()) {
            finish.run();
            return;
        }
        Response<?> response;
        try {
            // Network failures and parse failures both land in these catches: a VolleyError passes
            // through as is and any other exception is wrapped.
            response = request.parseNetworkResponse(mNetwork.performRequest(request));
        } catch (VolleyError e) {
            response = Response.error(e);
        } catch (Exception e) {
            response = Response.error(new VolleyError(e));
        }
        mDelivery.postResponse(request, response, finish);
    }

    @SuppressWarnings("unchecked")
    private static <T> void deliver(Request<T> request, Response<?> response) {
        if (response.isSuccess()) {
            request.deliverResponse((T) response.result);
        } else {
            request.deliverError(response.error);
        }
    }

    /** 通过主线程的Handler分发，已取消的请求不分发 */
    private static class MainThreadDelivery implements ResponseDelivery {
        private final Handler mHandler = new Handler(Looper.getMainLooper());

        @Override
        public void postResponse(final Request<?> request, final Response<?> response, final Runnable runnable) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // The cancel check is made on the main thread just before delivery, so a
                    // cancel issued after the network call ended still suppresses the callbacks.
                    if (!request.isCanceled()) {
                        deliver(request, response);
                    }
                    if (runnable != null) {
                        runnable.run();
                    }
                }
            });
        }

        @Override
        public void postResponse(Request<?> request, Response<?> response) {
            postResponse(request, response, null);
        }

        @Override
        public void postError(Request<?> request, VolleyError error) {
            postResponse(request, Response.error(error), null);
        }
    }
}
