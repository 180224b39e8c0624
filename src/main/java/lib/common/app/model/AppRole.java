package lib.common.app.model;

/** A role the user can take in the app, with the form it asks for (0 for none). */
public class AppRole {
    public long id, formId;
    public String name;
}
