/*
 * Keeps one shared list of city-change observers and, when handed a non-null CityInfo, calls
 * onCityChanged on each non-null observer in the order they were added. The instance is created
 * lazily under a class lock, and nothing is notified until observers register.
 */
package eltelor.android.view.h5.plugin;

import java.util.Vector;

import eltelor.android.view.model.CityInfo;

public class CityChangeNotifier {
    private static CityChangeNotifier instance;

    private Vector<CityChangeObserver> observers;

    private CityChangeNotifier() {
        this.observers = new Vector<>();
    }

    public static CityChangeNotifier getInstance() {
        if (instance == null) {
            synchronized (CityChangeNotifier.class) {
                if (instance == null) {
                    instance = new CityChangeNotifier();
                }
            }
        }
        return instance;
    }

    /**
     * 添加城市切换观察者
     *
     * @param observer
     */
    public void addObserver(CityChangeObserver observer) {
        if (this.observers != null) {
            // Null and duplicate observers are accepted; nulls are skipped on notify, while a
            // duplicate is called once per entry.
            this.observers.add(observer);
        }
    }

    /**
     * 移除城市切换观察者
     *
     * @param observer
     */
    public void removeObserver(CityChangeObserver observer) {
        if (observer != null) {
            // Vector.remove drops only the first matching entry, so an observer added twice stays
            // registered once.
            this.observers.remove(observer);
        }
    }

    /**
     * 通知城市发生切换变化
     *
     * @param cityInfo
     */
    public void notifyCityChanged(CityInfo cityInfo) {
        if (cityInfo != null) {
            for (CityChangeObserver observer : this.observers) {
                if (observer != null) {
                    observer.onCityChanged(cityInfo);
                }
            }
        }
    }

    public interface CityChangeObserver {
        void onCityChanged(CityInfo cityInfo);
    }

    public interface CityChangeListener {
        void onCitySelected(CityInfo city);

        void onDismiss();
    }
}
