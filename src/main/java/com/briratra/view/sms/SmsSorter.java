/*
 * Orders sender groups of SMS so the conversation with the newest message comes first.
 * sortSmsByDate sorts the map's entries by the timestamp of each list's first message and returns
 * only the keys. That ordering is correct only if each list is already newest-first, which is what
 * sortSmsForSender produces by sorting every list in place.
 */
package com.briratra.view.sms;

import com.briratra.model.sms.Sms;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class SmsSorter {

    /**
     * Descending by first timestamp, with empty lists placed last. Example: first messages at 1000
     * ms and 3000 ms give rhs minus lhs = 2000 for the 1000 entry, which returns 1, so the 3000
     * entry comes first.
     */
    private static Comparator<HashMap.Entry<String, ArrayList<Sms>>> createComparator(){


        return new Comparator<HashMap.Entry<String, ArrayList<Sms>>>() {
            @Override
            public int compare(HashMap.Entry<String, ArrayList<Sms>> lhs,
                               HashMap.Entry<String, ArrayList<Sms>> rhs) {
                if (lhs.getValue().size() == 0)
                    return 1;
                if (rhs.getValue().size() == 0)
                    return -1;
                Calendar leftTime = lhs.getValue().get(0).getTimestamp();
                Calendar rightTime = rhs.getValue().get(0).getTimestamp();
                return getCompareValue(rightTime.getTimeInMillis() - leftTime.getTimeInMillis());
            }
        };

    }

    /**
     * Reduces a long difference to -1, 0 or 1; casting the difference straight to int could flip
     * its sign for gaps above about 24.8 days in milliseconds.
     */
    private static int getCompareValue(long result){
        if (result == 0)
            return 0;
        if (result < 0)
            return -1;
        else
            return 1;
    }

    private HashMap<String, ArrayList<Sms>> sortSmsForSender
            (HashMap<String, ArrayList<Sms>> map){
        for (String key: map.keySet()){
            ArrayList<Sms> sms = map.get(key);

            // Newest first within each sender, using the same sign-clamping as the group
            // comparator.
            Collections.sort(sms, new Comparator<Sms>() {
                @Override
                public int compare(Sms lhs, Sms rhs) {

                    return getCompareValue(rhs.getTimestamp().getTimeInMillis() -
                            lhs.getTimestamp().getTimeInMillis());
                }
            });
            map.put(key, sms);
        }
        return map;
    }



    /**
     * The map's own order is discarded; Collections.sort is stable, so entries with equal first
     * timestamps keep their entrySet order.
     */
    public List<String> sortSmsByDate(HashMap<String, ArrayList<Sms>> map){

        Set<HashMap.Entry<String, ArrayList<Sms>>> set = map.entrySet();
        List<HashMap.Entry<String, ArrayList<Sms>>> list = new ArrayList<>(set);
        Collections.sort(list, SmsSorter.createComparator());
        List<String> keyList = new ArrayList<>();
        for (HashMap.Entry<String, ArrayList<Sms>> entry: list){
            keyList.add(entry.getKey());
        }

        return(keyList);

    }



}
