package hostapp;

import global.sud.runtime.annotation.SUDASync;
import global.sud.runtime.annotation.SUDSync;

import java.util.ArrayList;
import java.util.List;

/**
 * An extended client as a host app writes one (GameHandleTest). It lives outside the instrumented
 * packages, as a host app's classes do.
 */
public class Calculator {
    public interface Promise {
        void resolve(Object value);

        void reject(Object reason);
    }

    public interface Callback {
        void invoke(Object[] args);

        void release();
    }

    @SUDSync
    public int add(int a, int b) {
        return a + b;
    }

    @SUDASync(name = "divide")
    public void div(int a, int b, Promise promise) {
        if (b == 0) {
            promise.reject("division by zero");
        } else {
            promise.resolve(a / b);
        }
    }

    @SUDSync
    public List<Integer> range(int n) {
        List<Integer> values = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            values.add(i);
        }
        return values;
    }

    @SUDSync
    public void each(int n, Callback callback) {
        callback.invoke(new Object[] {n});
        callback.release();
    }
}
