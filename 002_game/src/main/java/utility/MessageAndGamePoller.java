/*
 * Polls a remote status call every five seconds on one shared, low-priority background thread and
 * passes the resulting message and game-move counts to registered listeners. Each constructed
 * instance schedules a check. A check runs only while the user is logged in, stores both counts in
 * static fields, and then hands notification to the Swing event thread, which reads those fields
 * and calls every listener. Listeners register and unregister through static methods, and
 * notifyChange can replay the last counts on demand.
 */
package utility;

import aiai.core.utility.json.JSONUtilities;
import aiai.core.web.WebResponse;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import javax.swing.SwingUtilities;

import remote.Identity;
import remote.RemoteCalls;

/**
 * Poll for messages and updates of remote games that we are playing.
 */
public class MessageAndGamePoller 
{
    private static final int POLL_PERIOD = 5;   //in seconds 

    //Following makes 'service' a single daemon thread 
    //with the lowest priority.  

    private final static ScheduledExecutorService service = 
            Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {

                @Override
                public Thread newThread(Runnable r) {
                    Thread t = new Thread(r, "Remote message polling");
                    // Daemon status lets the program exit without shutting the service down.
                    t.setDaemon(true);
                    t.setPriority(Thread.MIN_PRIORITY);
                    return t;
                }

            });

    /**
     * -1 marks that no poll has succeeded yet.
     */
    static int gameMoveCount = -1;
    static int messageCount = -1;

    //This data structure holds the listeners keyed by their simple class names
    static Map<String, MessageOrGameListener> listeners = new HashMap<>();
    
    public MessageAndGamePoller() {
        // Every instance adds another periodic task to the one shared thread, and the first check
        // runs one period after construction.
        service.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                checkMessages();
            }
        }, POLL_PERIOD, POLL_PERIOD, TimeUnit.SECONDS);
    }
    
    /**
     * Poll for the number of messages and moves.  
     * Notify anyone who wants to know.
     */
    static void checkMessages() {
        
        // Catching everything keeps the fixed-rate task alive, since a thrown exception would
        // cancel its later runs.
        try {
            
            if (Identity.isLoggedIn()) {
                WebResponse response = RemoteCalls.loginAndGetStatus(
                        Identity.getUsername(), Identity.getPassword());
                if (response.isSuccess()) {

                    //We store the counts and let the GUI thread read them.

                    Map<String,Object> body = JSONUtilities.stringToMap(response.responseBody);

                    int mcount = JSONUtilities.findInt(body, "messageCount", -1);
                    int gcount = JSONUtilities.findInt(body, "gameCount", -1);

                    gameMoveCount = gcount;
                    messageCount = mcount;
                    
                    // The runnable reads the static fields when it runs rather than when it is
                    // queued, so it may report a later poll's counts.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            for(MessageOrGameListener listener : listeners.values()) {
                                listener.notifyChange(gameMoveCount, messageCount);
                            }
                        }
                    });

                    System.out.println("message count = " + messageCount + ", gameMoveCount = " + gameMoveCount);
                    
                }
            }
        }
        catch(Exception e) {
            System.out.append("Error polling for messages.");
        }
    }

    
    public static void addToListeners(MessageOrGameListener component) {
        // Keying by simple class name means a second listener of the same class replaces the
        // first, and removal drops whichever instance of that class is stored.
        listeners.put(component.getClass().getSimpleName(), component);
    }
    
    public static void removeFromListeners(MessageOrGameListener component) {
        listeners.remove(component.getClass().getSimpleName());
        System.out.println("MessageAndGamePoller: " + component.getClass().getSimpleName() + " stopped listening");
    }


    /**
     * Runs on the caller's thread and resends the last stored counts, or -1 for both before any
     * successful poll.
     */
    public static void notifyChange() {
        for(MessageOrGameListener listener : listeners.values()) {
            listener.notifyChange(gameMoveCount, messageCount);
        }
    }
}
