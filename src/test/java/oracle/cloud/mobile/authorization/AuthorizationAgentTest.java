/*
 * Exercises AuthorizationAgentImpl end to end under Robolectric against a BackendServer holding
 * one user with a password and a firstName: password, offline, anonymous and view-based login,
 * logout, header signing, custom code calls, credential checks, user updates, test user settings
 * and the refused single sign-on calls. Every asynchronous call reports into a Result, which
 * serves as each callback type and is read after await(). Each test gets a new server and agent,
 * and tearDown stops the server.
 */
package oracle.cloud.mobile.authorization;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import oracle.cloud.mobile.config.BaseConfig;
import oracle.cloud.mobile.mobilebackend.MobileBackend;
import oracle.cloud.mobile.rest.RestClient;
import oracle.idm.mobile.OMMobileSecurityService;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.BackendServer;

@RunWith(RobolectricTestRunner.class)
public class AuthorizationAgentTest {

    private static final String BACKEND = "backend-1";
    /**
     * Only ever compared as an opaque value: the server is given it and the agent sends it
     * unchanged after "Basic ".
     */
    private static final String ANONYMOUS_KEY = "YW5vbjprZXk=";
    /**
     * The exact Authorization header the agent should send once this user has logged in.
     */
    private static final String ALICE = "Basic " + Base64.encodeToString("alice:secret".getBytes(), Base64.NO_WRAP);
    private BackendServer server;
    private Activity activity;
    private AuthorizationAgent agent;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer(BACKEND, ANONYMOUS_KEY,
                new JSONObject("{\"alice\": {\"password\": \"secret\", \"firstName\": \"Alice\"}}"));
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        agent = agent("applicationKey", "app-key");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** An agent of a new MobileBackend whose settings point at the server, with one more setting. */
    private AuthorizationAgent agent(String key, Object value) throws Exception {
        // Every call builds a new MobileBackend and so a new agent and BasicAuthService, so agents
        // in one test share only what persists outside them, as the offline test relies on.
        return new MobileBackend(new BaseConfig(new JSONObject().put("baseUrl", server.getBaseUrl())
                .put("mobileBackendID", BACKEND).put("anonymousKey", ANONYMOUS_KEY).put(key, value))).getAuthorization();
    }

    private Result login(AuthorizationAgent agent, String user, String password) throws Exception {
        Result result = new Result();
        // The Result is returned after await() so tests can read its exception directly.
        agent.authenticate(activity, user, password, result);
        return result.await();
    }

    @Test
    public void passwordLoginGivesTheServersUserAndHeaders() throws Exception {
        // Before any login no token exists, so the header is left out.
        assertFalse(agent.getHTTPHeaders().containsKey(AuthorizationAgent.AUTH_HEADER));
        assertNull(login(agent, "alice", "secret").exception);
        assertEquals("alice", agent.getCurrentUser().getUsername());
        assertEquals("Alice", agent.getCurrentUser().getProperties().get("firstName"));
        assertTrue(agent.isAuthorized());
        Map<String, String> headers = agent.getHTTPHeaders();
        assertEquals(ALICE, headers.get(AuthorizationAgent.AUTH_HEADER));
        assertEquals(BACKEND, headers.get(AuthorizationAgent.BACKEND_ID));
        assertEquals(ALICE, "Basic " + agent.getAccessToken());
    }

    @Test
    public void wrongPasswordReportsTheServersRefusal() throws Exception {
        // The server's 401 comes back as the error code, and no token is left behind.
        assertEquals(401, login(agent, "alice", "wrong").exception.getErrorCode());
        assertFalse(agent.isAuthorized());
        assertNull(agent.getAccessToken());
    }

    @Test
    public void logoutEndsTheSessionAndALaterLoginStartsAgain() throws Exception {
        login(agent, "alice", "secret");
        Result running = new Result();
        // This second login is not awaited, so the logout just below runs while it is still active
        // and is refused with the service's message; that login still succeeds.
        agent.authenticate(activity, "alice", "secret", running);
        Result refused = new Result();
        agent.logout(activity, refused);
        assertEquals("Already a Basic Auth request is active", refused.exception.getMessage());
        assertNull(running.await().exception);
        Result logout = new Result();
        agent.logout(activity, logout);
        assertNull(logout.await().exception);
        assertFalse(agent.isAuthorized());
        assertNull(agent.getHTTPHeaders().get(AuthorizationAgent.AUTH_HEADER));
        // After logout a wrong password still reaches the server and is refused, and a correct one
        // logs in again.
        assertEquals(401, login(agent, "alice", "wrong").exception.getErrorCode());
        assertNull(login(agent, "alice", "secret").exception);
        assertTrue(agent.isAuthorized());
    }

    @Test
    public void logoutWithoutLoginIsRefused() throws Exception {
        Result logout = new Result();
        // The deprecated logout without an Activity is refused the same way when nobody is logged
        // in.
        agent.logout(logout);
        assertEquals("User is not logged in", logout.await().exception.getMessage());
    }

    @Test
    public void offlineLoginChecksTheStoredCredentialsWhenTheServerIsGone() throws Exception {
        // Logging in once online with offline authentication on stores the credentials that the
        // agents below check after the server stops.
        assertNull(login(agent("offlineAuthEnabled", true), "alice", "secret").exception);
        server.stop();
        AuthorizationAgent offline = agent("offlineAuthEnabled", true);
        assertEquals(401, login(offline, "alice", "wrong").exception.getErrorCode());
        // The agent without offline authentication fails with the security library's NO_CONNECTION
        // code instead.
        assertEquals(OMMobileSecurityService.NO_CONNECTION, login(agent, "alice", "secret").exception.getErrorCode());
        assertNull(login(offline, "alice", "secret").exception);
        assertEquals("alice", offline.getCurrentUser().getUsername());
        assertEquals(ALICE, offline.getHTTPHeaders().get(AuthorizationAgent.AUTH_HEADER));
        Result logout = new Result();
        offline.logout(activity, logout);
        assertNull(logout.await().exception);
        assertFalse(offline.isAuthorized());
    }

    @Test
    public void loginViewLogsInWhatTheUserTyped() throws Exception {
        AuthorizationAgent offline = agent("offlineAuthEnabled", true);
        Result result = new Result();
        // An empty username with a null password brings up a login view as the content's last
        // child, with text fields at positions 0 and 1 and a clickable child at 2.
        offline.authenticate(activity, "", null, result);
        ViewGroup content = activity.findViewById(android.R.id.content);
        ViewGroup view = (ViewGroup) content.getChildAt(content.getChildCount() - 1);
        // While that view is showing, a direct login is refused.
        assertEquals("Already an BasicAuth request is active", login(offline, "alice", "secret").exception.getMessage());
        ((EditText) view.getChildAt(0)).setText("alice");
        ((EditText) view.getChildAt(1)).setText("secret");
        // Clicking submits the typed values; the view is then hidden and the login completes as if
        // authenticate had been given them.
        view.getChildAt(2).performClick();
        assertNull(result.await().exception);
        assertEquals(View.GONE, view.getVisibility());
        // The login from the view also fetched the user's details from the server.
        assertEquals("Alice", offline.getCurrentUser().getProperties().get("firstName"));
        assertEquals(ALICE, offline.getHTTPHeaders().get(AuthorizationAgent.AUTH_HEADER));
    }

    @Test
    public void anonymousAccessSignsWithTheAnonymousKey() throws Exception {
        Result result = new Result();
        agent.authenticateAnonymous(activity, result);
        assertNull(result.await().exception);
        assertEquals("Basic " + ANONYMOUS_KEY, agent.getHTTPHeaders().get(AuthorizationAgent.AUTH_HEADER));
        Result call = new Result();
        agent.invokeCustomCodeJSONRequest(call, null, "notes/list", RestClient.HttpMethod.GET);
        // With the anonymous key the server reports its ANONYMOUS caller rather than a user name.
        assertEquals(BackendServer.ANONYMOUS, call.await().json.getString("caller"));
    }

    @Test
    public void setAuthTypeSwitchesTheSchemeOfLaterCalls() throws Exception {
        login(agent, "alice", "secret");
        // The stored user's credentials come back as soon as BASIC_AUTH is set again.
        agent.setAuthType(AuthType.ANONYMOUS);
        assertEquals(ANONYMOUS_KEY, agent.getAccessToken());
        agent.setAuthType(AuthType.BASIC_AUTH);
        assertEquals(ALICE, agent.getHTTPHeaders().get(AuthorizationAgent.AUTH_HEADER));
    }

    @Test
    public void customCodeCallSendsTheBodyWithTheAgentsHeaders() throws Exception {
        login(agent, "alice", "secret");
        Result call = new Result();
        agent.invokeCustomCodeJSONRequest(call, new JSONObject().put("text", "hi"), "notes/add", RestClient.HttpMethod.POST);
        JSONObject answer = call.await().json;
        assertEquals("alice", answer.getString("caller"));
        assertEquals("POST /mobile/custom/notes/add", answer.getString("method") + " " + answer.getString("path"));
        assertEquals("hi", answer.getJSONObject("body").getString("text"));

        // An agent whose anonymous key the server doesn't know gets 401, and the callback gets no
        // JSON.
        AuthorizationAgent wrongKey = agent("anonymousKey", "d3Jvbmc=");
        wrongKey.setAuthType(AuthType.ANONYMOUS);
        Result refused = new Result();
        wrongKey.invokeCustomCodeJSONRequest(refused, null, "notes/list", RestClient.HttpMethod.GET);
        assertEquals(401, refused.await().exception.getErrorCode());
        assertNull(refused.json);
    }

    @Test
    public void credentialChecksFollowTheSession() throws Exception {
        login(agent, "alice", "secret");
        // true also starts a user fetch in the background, which this test doesn't wait for.
        assertTrue(agent.validateToken(true));
        Result refresh = new Result();
        agent.refreshToken(refresh);
        assertNull(refresh.await().exception);
        Result logout = new Result();
        agent.logout(activity, logout);
        logout.await();
        assertFalse(agent.validateToken(false));
        Result refused = new Result();
        agent.refreshTokenAsync(refused);
        // After logout the credential check on the login URL is refused with 401.
        assertEquals(401, refused.await().exception.getErrorCode());
    }

    @Test
    public void updateUserSendsTheFieldsAndFetchSeesThem() throws Exception {
        login(agent, "alice", "secret");
        Result update = new Result();
        agent.updateUser(update, Collections.singletonMap("email", "alice@example.com"));
        // The PUT answer already carries the new field, and a later GET sees it while the server
        // keeps firstName.
        assertEquals("alice@example.com", update.await().user.getProperties().get("email"));
        Result fetch = new Result();
        agent.fetchCurrentUser(fetch);
        assertEquals("alice@example.com", fetch.await().user.getProperties().get("email"));
        assertEquals("Alice", agent.getCurrentUser().getProperties().get("firstName"));
    }

    @Test
    public void testUsersComeFromTheSettings() throws Exception {
        // No baseUrl or backend ID is needed, since the test lists are read straight from the
        // settings.
        AuthorizationAgent withUsers = new MobileBackend(new BaseConfig(new JSONObject()
                .put("testUsers", new JSONArray(Arrays.asList("alice", "bob")))
                .put("testUserPasswords", new JSONArray(Arrays.asList("secret", "builder"))))).getAuthorization();
        assertEquals(Arrays.asList("alice", "bob"), withUsers.getTestUsers());
        assertEquals(Arrays.asList("secret", "builder"), withUsers.getTestUserPasswords());
    }

    @Test
    public void singleSignOnAndTokenExchangeAreNotOffered() throws Exception {
        // The synchronous form returns the error instead of calling back.
        assertEquals(AuthorizationAgentImpl.NO_SSO, agent.authenticateSSO(activity, true).getMessage());
        Result sso = new Result();
        agent.authenticateSSO(activity, false, sso);
        Result exchange = new Result();
        agent.authenticateUsingTokenExchange(activity, "token", true, exchange);
        // Both callbacks get the same NO_SSO error, whether or not a token was to be stored.
        assertEquals(AuthorizationAgentImpl.NO_SSO, sso.await().exception.getMessage());
        assertEquals(AuthorizationAgentImpl.NO_SSO, exchange.await().exception.getMessage());
        assertFalse(agent.loadSSOTokenExchange(activity));
        assertFalse(agent.clearSSOTokenExchange(activity));
    }
}
