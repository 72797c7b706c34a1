package velvonor.applist;

import java.util.Comparator;

class LabelComparator implements Comparator<AppListItem> {

    @Override
    public int compare(AppListItem a, AppListItem b) {
        return a.label.compareToIgnoreCase(b.label);
    }
}
