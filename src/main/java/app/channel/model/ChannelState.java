package app.channel.model;

/** The survey (poll) state of a kast: submitted, closed, and when it closes. */
public class ChannelState {
    public long surveyId;
    public boolean submitted, hasExpiry, closed;
    public String closedOn;
}
