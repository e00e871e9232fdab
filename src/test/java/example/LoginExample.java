/*
 * Each step waits on a Result before its exception is read, so the prints follow the asynchronous
 * callbacks in order, and the server is stopped at the end whether or not the login succeeded.
 */
package example;

import android.app.Activity;

import java.nio.file.Files;
import java.nio.file.Paths;

import oracle.cloud.mobile.authorization.AuthorizationAgent;
import oracle.cloud.mobile.authorization.Result;
import oracle.cloud.mobile.authorization.User;
import oracle.cloud.mobile.config.BaseConfig;
import oracle.cloud.mobile.mobilebackend.MobileBackend;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

/**
 * An app's part, outside the default test run: logs -Duser with -Dpassword in at the server
 * stand-in with the users of stubs/users.json, prints the user and the headers, and logs out.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginExample {

    @Test
    public void logInAndOut() throws Exception {
        // The backend ID and anonymous key given to the server are repeated in the settings below,
        // so requests signed by the agent match what the server expects.
        BackendServer server = new BackendServer("example-backend", "ZXhhbXBsZTprZXk=",
                new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/users.json")), "UTF-8")));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MobileBackend backend = new MobileBackend(new BaseConfig(new JSONObject()
                .put("baseUrl", server.getBaseUrl()).put("mobileBackendID", "example-backend")
                .put("anonymousKey", "ZXhhbXBsZTprZXk=").put("applicationKey", "example-app")));
        AuthorizationAgent agent = backend.getAuthorization();

        Result login = new Result();
        // authenticate returns at once; the outcome is read from login only after login.await()
        // returns.
        agent.authenticate(activity, System.getProperty("user"), System.getProperty("password"), login);
        // A failed login skips the logout, since logout refuses a user who is not logged in.
        if (login.await().exception != null) {
            System.out.println("Login failed: " + login.exception.getMessage());
        } else {
            User user = agent.getCurrentUser();
            System.out.println("Logged in: " + user.getUsername() + " " + user.getProperties());
            System.out.println("Headers: " + agent.getHTTPHeaders());
            Result logout = new Result();
            agent.logout(activity, logout);
            System.out.println(logout.await().exception == null ? "Logged out" : "Logout failed: " + logout.exception.getMessage());
        }
        server.stop();
    }
}
