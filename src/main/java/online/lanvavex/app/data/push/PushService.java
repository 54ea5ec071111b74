/*
 * Declares four push-token operations that take tokens as strings.
 */
package online.lanvavex.app.data.push;

public interface PushService {

    void resetFirst();

    void registerToken(final String token);

    void sendTokenIfNeeded(final String storedToken);

    void unregisterToken();
}
