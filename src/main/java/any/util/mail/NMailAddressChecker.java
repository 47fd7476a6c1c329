package any.util.mail;

import javax.mail.internet.AddressException;
import javax.mail.internet.InternetAddress;

/**
 * Checks one mail address with JavaMail's strict parser and keeps why the last check failed.
 */
public class NMailAddressChecker {

    private String lastMessage = "";

    /**
     * @return true when the address is a single well-formed bare address (the name part is given apart)
     */
    public boolean check(String address) {
        if (address == null || address.trim().equals("")) {
            lastMessage = "Mail Address is empty.";
            return false;
        }

        try {
            InternetAddress parsed = new InternetAddress(address, true);
            parsed.validate();

            if (!parsed.getAddress().equals(address.trim())) {
                lastMessage = "Mail Address [" + address + "] is not a bare address.";
                return false;
            }
        } catch (AddressException e) {
            lastMessage = "Mail Address [" + address + "] is not valid. " + e.getMessage();
            return false;
        }

        lastMessage = "";
        return true;
    }

    public String getLastMessage() {
        return lastMessage;
    }
}
