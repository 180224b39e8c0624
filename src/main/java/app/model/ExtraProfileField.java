package app.model;

/** An extra profile field the server asks for at registration, and the value the user gave. */
public class ExtraProfileField {
    public long fieldId;
    public String label, value;
}
