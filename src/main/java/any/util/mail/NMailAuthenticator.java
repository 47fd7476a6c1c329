/*
 * Gives JavaMail a fixed username and password whenever a session asks for SMTP credentials; the
 * pair is built once in the constructor and returned on every call.
 */
package any.util.mail;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

public class NMailAuthenticator extends Authenticator {

    private final PasswordAuthentication passwordAuthentication;

    public NMailAuthenticator(String username, String password) {
        passwordAuthentication = new PasswordAuthentication(username, password);
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        return passwordAuthentication;
    }
}
