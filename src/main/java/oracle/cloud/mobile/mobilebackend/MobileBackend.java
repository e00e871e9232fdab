package oracle.cloud.mobile.mobilebackend;

import java.util.Collections;
import java.util.Map;
import java.util.UUID;

import oracle.cloud.mobile.authorization.AuthorizationAgent;
import oracle.cloud.mobile.authorization.AuthorizationAgentImpl;
import oracle.cloud.mobile.config.BaseConfig;

/**
 * A mobile backend built from its settings; it holds one authorization agent and the diagnostics
 * of this session.
 */
public class MobileBackend {

    private final BaseConfig config;
    private final Diagnostics diagnostics = new Diagnostics();
    private final AuthorizationAgent authorization;

    public MobileBackend(BaseConfig config) {
        this.config = config;
        // Passes this before construction ends. The agent calls getConfig in its constructor, so
        // config must be assigned first.
        this.authorization = new AuthorizationAgentImpl(this);
    }

    public BaseConfig getConfig() {
        return config;
    }

    public AuthorizationAgent getAuthorization() {
        return authorization;
    }

    public Diagnostics getDiagnostics() {
        return diagnostics;
    }

    /**
     * Names this client session in every request, so the server's logs can be traced back to it.
     */
    public static class Diagnostics {

        static final String SESSION_ID_HEADER = "Oracle-Mobile-Diagnostic-Session-ID";
        /**
         * Fixed for this backend object's lifetime; a new MobileBackend gets a new id.
         */
        private final String sessionId = UUID.randomUUID().toString();

        public Map<String, String> getHTTPHeaders() {
            // Immutable single-entry map, so callers must copy it before adding headers.
            return Collections.singletonMap(SESSION_ID_HEADER, sessionId);
        }
    }
}
