/*
 * Plain value pairing a number with its contact's id. ContactRepository writes both fields on
 * insert and rebuilds the object from each row it reads.
 */
package avalon.clockvault.clockvault.prefs;

/**
 * One number of a hidden contact, tied to the contact's vault id.
 */
public class PhoneNumber {
    private int contactId;
    private String number;

    public PhoneNumber(int contactId, String number) {
        this.contactId = contactId;
        this.number = number;
    }

    public int getContactId() {
        return contactId;
    }

    public String getNumber() {
        return number;
    }
}
