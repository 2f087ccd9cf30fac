// Stand-in for the statistics library, which is not served: it keeps the records in memory
// instead of reporting them.
package com.zentalia.statisticslibrary;

import com.zentalia.statisticslibrary.bean.BLEConnectModel;
import com.zentalia.statisticslibrary.bean.MusicServiceBean;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects the app's usage records: BLE setup events and play events.
 */
public class StatisticManager {

    private static final StatisticManager INSTANCE = new StatisticManager();

    private final List<Object> records = new ArrayList<>();

    public static StatisticManager getInstance() {
        return INSTANCE;
    }

    /** Records one BLE setup event. */
    public synchronized void AddModule(BLEConnectModel model) {
        records.add(model);
    }

    /** The records kept so far, oldest first. */
    public synchronized List<Object> getRecords() {
        return new ArrayList<>(records);
    }

    /** Records one play event. */
    public synchronized void startPlayMusic(MusicServiceBean bean) {
        records.add(bean);
    }
}
