package com.telbeto.edusports.activities;

import java.util.ArrayList;
import java.util.List;

/** The conversation with the bot, kept while the app runs so reopening the screen shows it again. */
class ChatBotCache {
    static List<ChatBotMessage> messages = new ArrayList<>();
}
