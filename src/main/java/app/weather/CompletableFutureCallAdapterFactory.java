/*
 * Turns a Job into a CompletableFuture for methods declared to return one. get reads the declared
 * return type. CompletableFuture<HttpResponse<T>> gets an adapter whose future completes with the
 * whole response. Any other CompletableFuture<T> gets one that completes with the body, or fails
 * with HttpException when the response is unsuccessful. Both adapters enqueue the job with a
 * callback inside adapt. The CallFuture they return cancels the job when it is cancelled with
 * interruption allowed.
 */
package app.weather;

import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.concurrent.CompletableFuture;

import org.codehaus.mojo.animal_sniffer.IgnoreJRERequirement;

@IgnoreJRERequirement
final class CompletableFutureCallAdapterFactory extends CallAdapter.Factory {
  static final CallAdapter.Factory INSTANCE = new CompletableFutureCallAdapterFactory();

  @Override
  public CallAdapter get(Type returnType, Annotation[] annotations) {
    // Returning null declines the type, so any return type other than CompletableFuture is left to
    // other factories.
    if (TypeUtils.getRawType(returnType) != CompletableFuture.class) {
      return null;
    }
    if (!(returnType instanceof ParameterizedType)) {
      throw new IllegalStateException(
          "CompletableFuture return type must be parameterized"
              + " as CompletableFuture<Foo> or CompletableFuture<? extends Foo>");
    }
    // The upper bound is taken so a wildcard such as CompletableFuture<? extends Foo> resolves to
    // Foo.
    Type innerType = TypeUtils.getParameterUpperBound(0, (ParameterizedType) returnType);

    if (TypeUtils.getRawType(innerType) != HttpResponse.class) {
      // Generic type is not HttpResponse<T>. Use it for body-only adapter.
      return new BodyCallAdapter<>(innerType);
    }

    // Generic type is HttpResponse<T>. Extract T and create the HttpResponse version of the adapter.
    if (!(innerType instanceof ParameterizedType)) {
      throw new IllegalStateException(
          "Response must be parameterized"
              + " as Response<Foo> or Response<? extends Foo>");
    }
    // For CompletableFuture<HttpResponse<Foo>>, responseType() then reports Foo rather than
    // HttpResponse<Foo>.
    Type responseType = TypeUtils.getParameterUpperBound(0, (ParameterizedType) innerType);
    return new ResponseCallAdapter<>(responseType);
  }

  @IgnoreJRERequirement private static final class BodyCallAdapter<R> implements CallAdapter {
    private final Type responseType;

    BodyCallAdapter(Type responseType) {
      this.responseType = responseType;
    }

    @Override public Type responseType() {
      return responseType;
    }

    @Override public Object adapt(final Job job) {
      // The future is created before enqueueing so the callback can complete it, and it is handed
      // back to the caller right away.
      CompletableFuture<R> future = new CallFuture<>(job);
      ((HttpJob) job).enqueue(new BodyCallback(future));
      return future;
    }

    @IgnoreJRERequirement private final class BodyCallback implements ErrorListener<R> {
      private final CompletableFuture<R> future;

      public BodyCallback(CompletableFuture future) {
        this.future = future;
      }

      @Override public void onFailure(Job<R> call, Throwable t) {
        future.completeExceptionally(t);
      }

      @Override public void onResponse(Job<R> call, HttpResponse<R> response) {
        // An unsuccessful response fails the future with an HttpException wrapping that response,
        // so HTTP errors reach the caller through the future's exceptional path.
        if (response.isSuccessful()) {
          future.complete(response.body());
        } else {
          future.completeExceptionally(new HttpException(response));
        }
      }
    }
  }

  @IgnoreJRERequirement private static final class ResponseCallAdapter<R> implements CallAdapter {
    private final Type responseType;

    ResponseCallAdapter(Type responseType) {
      this.responseType = responseType;
    }

    @Override public Type responseType() {
      return responseType;
    }

    @Override public Object adapt(final Job call) {
      CompletableFuture<HttpResponse<R>> future = new CallFuture<>(call);
      ((HttpJob) call).enqueue(new ResponseCallback(future));
      return future;
    }

    @IgnoreJRERequirement private final class ResponseCallback implements ErrorListener<R> {
      private final CompletableFuture<HttpResponse<R>> future;

      public ResponseCallback(CompletableFuture future) {
        this.future = future;
      }

      @Override public void onFailure(Job<R> call, Throwable t) {
        future.completeExceptionally(t);
      }

      @Override public void onResponse(Job<R> call, HttpResponse<R> response) {
        // Unlike the body adapter, every response completes the future normally, whether
        // successful or not; only onFailure fails it.
        future.complete(response);
      }
    }
  }

  /**
   * Keeps its job so that cancelling the future can also cancel the request.
   */
  @IgnoreJRERequirement private static final class CallFuture<T> extends CompletableFuture<T> {
    private final Job<?> call;

    CallFuture(Job<?> call) {
      this.call = call;
    }

    @Override public boolean cancel(boolean mayInterruptIfRunning) {
      // With mayInterruptIfRunning false, the future is only marked cancelled and the job keeps
      // running; with true, the job is cancelled as well.
      if (mayInterruptIfRunning) {
        call.cancel();
      }
      return super.cancel(mayInterruptIfRunning);
    }
  }
}
