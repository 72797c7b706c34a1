/*
 * Contact record with no setters. ContactRepository builds it with an id when reading rows; new
 * contacts use the name-only constructor before they are inserted.
 */
package avalon.clockvault.clockvault.model;

/**
 * A hidden contact: its vault id (0 until stored) and display name.
 */
public class Contact {
    private int id;
    private String name;

    public Contact(String name) {
        this.name = name;
    }

    public Contact(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
