package app.common.core.model;

/** One delivery-info row of a kast: who, and the state and time. */
public class MessageInfo {
    public String name, status, time;
}
