/*
 * Detects repeated postings of the same notification content. wasHandled records each package,
 * title and text with the time it was handled, and reports a duplicate when the same triple comes
 * again within two seconds. All access goes through one lock, and entries older than a minute are
 * dropped on each call.
 */
package com.briratra.model.notification;

import com.briratra.model.utils.FileLogger;

import java.util.ArrayList;
import java.util.List;

public class NotificationsCache {

    static class HandledNotification{
        String pkg;
        String title;
        String msg;
        long handlingTime;
        HandledNotification(String pkg, String title, String msg, long handlingTime){
            this.pkg = pkg;
            this.handlingTime = handlingTime;
            this.title = title;
            this.msg = msg;
        }
    }

    private List<HandledNotification> notifications;
    private final Object lock = new Object();

    /**
     * Returns a new list holding only the entries handled within the last minute; a null or empty
     * cache gives an empty list.
     */
    private List<HandledNotification> actualizeCache(List<HandledNotification> cache){
        List<HandledNotification> newCache  = new ArrayList<>();
        long curTime = System.currentTimeMillis();
        long actualTime = curTime - 60 * 1000; //Минута в милисекундах
        try{
            if(cache == null || cache.size() == 0)
                return newCache;

            for(int i = 0; i < cache.size(); i++){
                if(cache.get(i).handlingTime >= actualTime)
                    newCache.add(cache.get(i));
            }
        }catch (NullPointerException e){
            FileLogger.log(e);
        }

        return newCache;
    }

    /**
     * A match refreshes its time, so a steady run of repeats stays suppressed. Example: postings
     * at 0 s, 1.5 s and 3 s; the second is 1.5 s after the first and counts as a duplicate, which
     * moves the stored time to 1.5 s, so the third is also only 1.5 s later and counts as a
     * duplicate too.
     */
    boolean wasHandled(String pkg, String title, String msg){
        long curTime = System.currentTimeMillis();
        FileLogger.logMessage("pkg: " + pkg + ", t: " + title + ", msg: " + msg);

        synchronized (lock){
            notifications = actualizeCache(notifications);
            for(HandledNotification hn: notifications){
                if(hn.pkg.equals(pkg) && hn.title.equals(title) && hn.msg.equals(msg) && (curTime - hn.handlingTime) < 2000){
                    hn.handlingTime = curTime;
                    FileLogger.logMessage("Duplicate found!!!");
                    return true;
                }
            }
            notifications.add(new HandledNotification(pkg, title, msg, System.currentTimeMillis()));
            return false;
        }
    }
}
