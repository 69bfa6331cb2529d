/*
 * Holds one chat message; published is a java.util.Date, while body, avatar URL and display name
 * are strings.
 */
package com.welralin.sparkhireapilib.models.chat;

import java.util.Date;

public class ChatMessageModel {
    public Date published;
    public String messageBody;
    public String avatarImageUrl;
    public String displayName;
}
