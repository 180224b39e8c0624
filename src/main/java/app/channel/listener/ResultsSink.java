package app.channel.listener;

import java.util.ArrayList;

import app.channel.model.ChannelInfo2;

/** Receives one more page of a channel search. */
public interface ResultsSink {
    void addResults(ArrayList<ChannelInfo2> results);
}
