// Stand-in for the Easemob chat SDK's message body base class (the local chat service carries text bodies).
package com.easemob.chat;

public abstract class MessageBody {
}
