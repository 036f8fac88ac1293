package network365.agora.api;

/**
 * Thrown when an account name or password is refused.
 */
public class AuthenticationException extends ConnectionException {

    public AuthenticationException(String msg) {
        super(msg);
    }
}
