/*
 * Shared grouping and ranking for favorite operations. Subclasses turn each record into a header
 * key through convert and getHeader, and getStatistics groups recent records under equal headers.
 * getFavoriteOperations keeps groups of at least two records and writes each group's size onto its
 * key. It also writes the group's sums, most frequent first, then sorts the keys by size, largest
 * first. The recent period runs from 90 days before the call up to the call.
 */
package com.briratra.model.data.favorite;

import com.briratra.model.data.IDataFile;
import com.briratra.model.data.xlsx.sheet.recording.Record;
import com.briratra.model.data.xlsx.sheet.recording.accounting.DatesPeriod;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class FavoriteOperationsProvider
        <HeaderType extends OperationHeader, RecordType extends Record> {

    /**
     * Minimum number of records a header needs within the period to count as a favorite.
     */
    static final int FavoriteOperationsFrequency = 2;
    private static final int FavoriteOperationsPeriodInDays = 90;
    protected final IDataFile dataFile;

    /**
     * Returns null for records the subclass does not handle, and getStatistics skips them.
     */
    abstract RecordType convert(Record record);

    abstract HeaderType getHeader(RecordType accountingRecord);

    /**
     * Example: groups of sizes 5, 1 and 3 give the headers of size 5, then 3, and the single
     * record is dropped. The returned headers are the map's own keys, updated in place.
     */
    List<HeaderType> getFavoriteOperations(final Map<HeaderType, List<RecordType>> statistics) {
        List<HeaderType> favoriteHeaders = new ArrayList<>();

        for (Map.Entry<HeaderType, List<RecordType>> entry : statistics.entrySet()) {
            int frequency = entry.getValue().size();

            if (frequency >= FavoriteOperationsFrequency) {
                HeaderType header = entry.getKey();
                header.setFrequency(frequency);
                header.setFrequentSums(getFrequentSums(entry.getValue()));
                favoriteHeaders.add(header);
            }
        }

        Collections.sort(favoriteHeaders, new Comparator<HeaderType>() {
            @Override
            public int compare(HeaderType a, HeaderType b) {
                // Sizes are never negative, so the subtraction orders by descending frequency
                // without overflow. Ties keep HashMap iteration order, which is not defined.
                return b.getFrequency() - a.getFrequency();
            }
        });

        return favoriteHeaders;
    }

    /**
     * Counts identical sum strings: records with sums 50, 20 and 50 count 50 twice and 20 once,
     * returned as 50 then 20.
     */
    List<String> getFrequentSums(final List<RecordType> records) {
        final Map<String, Integer> sumStatistics = new HashMap<>();

        for (RecordType record : records) {
            String sum = record.getCorrectedSum();
            if (!sumStatistics.containsKey(sum)) {
                sumStatistics.put(sum, 0);
            }
            sumStatistics.put(sum, sumStatistics.get(sum) + 1);
        }

        return getFrequentValues(sumStatistics);
    }

    /**
     * Every distinct sum is returned, most frequent first, and none is cut off.
     */
    private List<String> getFrequentValues(final Map<String, Integer> sumStatistics) {
        List<String> sums = new ArrayList<>();
        sums.addAll(sumStatistics.keySet());

        Collections.sort(sums, new Comparator<String>() {
            @Override
            public int compare(String o1, String o2) {
                Integer i1 = sumStatistics.get(o1);
                Integer i2 = sumStatistics.get(o2);
                return i2 - i1;
            }
        });

        return sums;
    }

    DatesPeriod getRecentPeriod() {
        Calendar today = Calendar.getInstance();
        Calendar favoriteOperationsStartDate = Calendar.getInstance();
        favoriteOperationsStartDate.add(Calendar.DAY_OF_YEAR, -FavoriteOperationsPeriodInDays);
        return new DatesPeriod(favoriteOperationsStartDate, today);
    }

    FavoriteOperationsProvider(IDataFile dataFile) {
        this.dataFile = dataFile;
    }

    /**
     * Records with equal headers share one list; equality and hashing come from OperationHeader
     * and its subclass fields.
     */
    Map<HeaderType, List<RecordType>> getStatistics(List<? extends Record> lastOperations) {

        Map<HeaderType, List<RecordType>> statistics = new HashMap<>();

        for (Record iRecord : lastOperations) {
            RecordType record = convert(iRecord);
            if (record == null)
                continue;

            HeaderType key = getHeader(record);
            if (!statistics.containsKey(key)) {
                statistics.put(key, new ArrayList<>());
            }
            statistics.get(key).add(record);
        }

        return statistics;
    }
}
