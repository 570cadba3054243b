package utility;

/**
 * Told by MessageAndGamePoller how many games await the user's move and how many messages are
 * unread. A count of -1 means unknown.
 */
public interface MessageOrGameListener {
    void notifyChange(int gameMoveCount, int messageCount);
}
