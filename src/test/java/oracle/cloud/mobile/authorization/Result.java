/*
 * Every callback stores its payload, then goes through onCompletion, which records the exception
 * and raises done; await polls done while running the main looper, and fails after ten seconds.
 */
package oracle.cloud.mobile.authorization;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import oracle.cloud.mobile.customcode.GenericCustomCodeClientCallBack;
import oracle.cloud.mobile.exception.ServiceProxyException;
import oracle.cloud.mobile.rest.RestResponse;

import org.json.JSONObject;

/**
 * Records the one answer of a callback; await runs the main looper until it has arrived.
 */
public class Result implements AuthorizationCallback, RefreshTokenCallback, UserRegistrationCallback,
        GenericCustomCodeClientCallBack {

    public boolean done;
    public ServiceProxyException exception;
    public User user;
    public JSONObject json;

    @Override
    public void onCompletion(ServiceProxyException exception) {
        this.exception = exception;
        done = true;
    }

    @Override
    public void onComplete(ServiceProxyException exception, User user) {
        // The user is stored before onCompletion raises done, so a caller that sees done also
        // finds the user.
        this.user = user;
        onCompletion(exception);
    }

    @Override
    public void requestCompleted(RestResponse response, JSONObject json, ServiceProxyException exception) {
        this.json = json;
        onCompletion(exception);
    }

    public Result await() throws InterruptedException {
        // The deadline is ten seconds ahead; past it the assertion fails the test instead of
        // looping forever.
        long end = System.currentTimeMillis() + 10000;
        while (!done) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            // Runs the tasks queued on the main looper, which is where answers posted to the main
            // thread are delivered.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return this;
    }
}
