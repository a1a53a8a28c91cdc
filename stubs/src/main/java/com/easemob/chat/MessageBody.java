// Stand-in for the Easemob IM SDK's message body base class.
package com.easemob.chat;

public abstract class MessageBody {
}
